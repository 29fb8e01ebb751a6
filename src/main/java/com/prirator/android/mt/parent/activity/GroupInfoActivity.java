/*
 * Group information screen where the current user's role decides which rows can be edited, and
 * where each tapped row opens another screen. createInit finds the views, then initData rebuilds
 * the member icon row and calls initView with a role, and only after that does initListener attach
 * this activity as the single click handler. The role is kept in mUserStatus and passed on to the
 * member list screen. Tapping the group icon switches between role 1 and role 3 by rebuilding the
 * row again. Edits go to EdittingActivity with a label and a numeric editTag, and the
 * clear-history row opens PopupActivity.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 群信息-界面
 */
public class GroupInfoActivity extends AbstractBaseActivity implements View.OnClickListener {

    private LinearLayout layout_group_nickname; //群昵称
    private LinearLayout layout_group_remark; //群备注
    private LinearLayout layout_member_icons; //群成员
    private LinearLayout layout_group_intro; //群简介
    private RelativeLayout layout_group_key; //关键字
    private RelativeLayout layout_group_name_edit; //群名字
    private RelativeLayout layout_group_checkhistory; // 查看聊天记录
    private RelativeLayout layout_group_cleanhistory; // 清空聊天记录
    private Button btn_group_exit; //退出群按钮
    private ImageButton ib_group_msgtop;
    private ImageButton ib_group_msgdnd;
    private CircleImageView iv_group_icon;
    private ImageView ib_group_intro_icon; // 简介图标
    private ImageView iv_group_edit; // 群名字编辑图标
    /**
     * A 0/1 toggle flipped on each tap of the do-not-disturb button. Starting at 0, the first tap
     * shows the "reminder" toast and sets it to 1, and the second shows the "do not disturb" toast
     * and resets it to 0.
     */
    private int indexDnd = 0; // 群消息免打扰主动重置标识
    /**
     * The same 0/1 toggle for the pin-to-top button: the first tap from 0 shows the "not pinned"
     * toast, and the next one shows "pinned".
     */
    private int indexTop = 0; // 群消息置顶主动重置标识
    private final int POPUP_GROUPINFO = 0x0; // 群编辑弹出

    /**
     * Role codes read by initView: 1 and 2 unlock editing and add the add-member entry, and 3
     * locks editing. The value is also sent as the "userStatus" extra when the member list opens.
     */
    private int mUserStatus = 1; // 当前我的类型 1= 管理员 2= 文理员 3= 客人
    /**
     * Flip state for the group icon: 0 means the next tap switches to role 1, and 1 means the next
     * tap switches back to role 3. This is separate from the tag parameter of initData.
     */
    private int tag = 0; // 点击群头像时切换用户类型的标识

    /**
     * Reused for every navigation. Each branch creates a fresh Intent and Bundle before starting
     * the next screen, so no extras carry over between taps.
     */
    private Intent mIntent;
    private Bundle mBundle;

    @Override
    public void createInit(Bundle savedInstanceState) {
        // Every lookup below needs the layout set first. initData must run after the lookups
        // because it fills layout_member_icons and adjusts the other views.
        setContentView(R.layout.activity_groupinfo);
        iv_group_icon = (CircleImageView) findViewById(R.id.iv_group_icon);
        layout_group_name_edit = (RelativeLayout) findViewById(R.id.layout_group_name_edit);
        iv_group_edit = (ImageView) findViewById(R.id.iv_group_edit);
        layout_group_nickname = (LinearLayout) findViewById(R.id.layout_group_nickname);
        layout_group_remark = (LinearLayout) findViewById(R.id.layout_group_remark);
        layout_member_icons = (LinearLayout) findViewById(R.id.layout_member_icons);
        ib_group_intro_icon = (ImageView) findViewById(R.id.ib_group_intro_icon);
        layout_group_intro = (LinearLayout) findViewById(R.id.layout_group_intro);
        layout_group_key = (RelativeLayout) findViewById(R.id.layout_group_key);
        ib_group_msgtop = (ImageButton) findViewById(R.id.ib_group_msgtop);
        ib_group_msgdnd = (ImageButton) findViewById(R.id.ib_group_msgdnd);
        layout_group_checkhistory = (RelativeLayout) findViewById(R.id.layout_group_checkhistory);
        layout_group_cleanhistory = (RelativeLayout) findViewById(R.id.layout_group_cleanhistory);
        btn_group_exit = (Button) findViewById(R.id.btn_group_exit);
        // Starts in role 3, so editing stays locked until the group icon is tapped.
        initData(3);
        initListener();
    }

    /**
     * 当前用户操作限制
     * @param type 用户类型
     */
    private void initView(int type){
        // Stored before the switch, so any value becomes the status sent to the member list, even
        // one with no case. A value with no case changes nothing else on screen.
        this.mUserStatus = type;
        switch (type){
            case 1:
                this.iv_group_edit.setVisibility(View.VISIBLE); //编辑图标开启
                this.layout_group_name_edit.setClickable(true); //群名字
                this.layout_group_name_edit.setFocusable(true);
                this.ib_group_intro_icon.setVisibility(View.VISIBLE); // 群简介开启
                this.layout_group_intro.setClickable(true);
                this.layout_group_intro.setEnabled(true);
                this.layout_group_intro.setFocusable(true);
                // Inflated with attachToRoot false and added by hand below, so it lands after the
                // member icons that initData has already placed, as the last entry of the row.
                View mAddView = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                        this.layout_member_icons, false);
                CircleImageView mAddImage = (CircleImageView) mAddView.findViewById(R.id.iv_addphoto);
                mAddImage.setImageDrawable(getResources().getDrawable(R.drawable.selector_iv_groupinfo_addmember));
                // 添加图标
                mAddImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIntent = new Intent();
                        mIntent.setClass(GroupInfoActivity.this, AddGroupMemberActivity.class);
                        startActivity(mIntent);
                    }
                });
                // Appends without removing anything. Calling initView again without initData first
                // clearing the row would add a second add-member entry.
                this.layout_member_icons.addView(mAddView);
                this.layout_group_key.setClickable(true); //群关键字
                this.layout_group_key.setFocusable(true);
                // This is the only difference between roles 1 and 2: the bottom button gets
                // group_info_break for role 1 and group_info_exit for roles 2 and 3.
                this.btn_group_exit.setText(getResources().getString(R.string.group_info_break));
                break;
            case 2:
                this.iv_group_edit.setVisibility(View.VISIBLE);
                this.layout_group_name_edit.setClickable(true);
                this.layout_group_name_edit.setFocusable(true);
                this.ib_group_intro_icon.setVisibility(View.VISIBLE);
                this.layout_group_intro.setClickable(true);
                this.layout_group_intro.setEnabled(true);
                this.layout_group_intro.setFocusable(true);
                View mAddView1 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                        this.layout_member_icons, false);
                CircleImageView mAddImage1 = (CircleImageView) mAddView1.findViewById(R.id.iv_addphoto);
                mAddImage1.setImageDrawable(getResources().getDrawable(R.drawable.selector_iv_groupinfo_addmember));
                mAddImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIntent = new Intent();
                        mIntent.setClass(GroupInfoActivity.this, AddGroupMemberActivity.class);
                        startActivity(mIntent);
                    }
                });
                this.layout_member_icons.addView(mAddView1);
                this.layout_group_key.setClickable(true);
                this.layout_group_key.setFocusable(true);
                this.btn_group_exit.setText(getResources().getString(R.string.group_info_exit));
                break;
            // Role 3 hides both edit icons, turns off clicking and focus on the name, intro and
            // keyword rows, and adds no add-member entry.
            case 3:
                this.iv_group_edit.setVisibility(View.GONE);
                this.layout_group_name_edit.setClickable(false);
                this.layout_group_name_edit.setFocusable(false);
                this.ib_group_intro_icon.setVisibility(View.GONE);
                this.layout_group_intro.setClickable(false);
                this.layout_group_intro.setEnabled(false);
                this.layout_group_intro.setFocusable(false);
                this.layout_group_key.setClickable(false);
                this.layout_group_key.setFocusable(false);
                this.btn_group_exit.setText(getResources().getString(R.string.group_info_exit));
                break;
        }
    }

    /**
     * 初始化群头像
     */
    private void initData(int tag){
        // Clearing first stops repeated calls from the icon toggle from stacking icons. Each call
        // ends with five member icons, plus one add entry for roles 1 and 2.
        this.layout_member_icons.removeAllViews();
        View mMemberView = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                this.layout_member_icons, false);
        // Each member slot reuses the add-photo layout with a launcher image, so the row always
        // shows five fixed placeholder icons rather than members from any data.
        CircleImageView mMemberImage = (CircleImageView) mMemberView.findViewById(R.id.iv_addphoto);
        mMemberImage.setImageResource(R.drawable.ic_launcher);
        this.layout_member_icons.addView(mMemberView);

        View mMemberView2 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                this.layout_member_icons, false);
        CircleImageView mMemberImage2 = (CircleImageView) mMemberView2.findViewById(R.id.iv_addphoto);
        mMemberImage2.setImageResource(R.drawable.ic_launcher);
        this.layout_member_icons.addView(mMemberView2);

        View mMemberView3 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                this.layout_member_icons, false);
        CircleImageView mMemberImage3 = (CircleImageView) mMemberView3.findViewById(R.id.iv_addphoto);
        mMemberImage3.setImageResource(R.mipmap.ic_launcher);
        this.layout_member_icons.addView(mMemberView3);

        View mMemberView4 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                this.layout_member_icons, false);
        CircleImageView mMemberImage4 = (CircleImageView) mMemberView4.findViewById(R.id.iv_addphoto);
        mMemberImage4.setImageResource(R.mipmap.ic_launcher);
        this.layout_member_icons.addView(mMemberView4);

        View mMemberView5 = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,
                this.layout_member_icons, false);
        CircleImageView mMemberImage5 = (CircleImageView) mMemberView5.findViewById(R.id.iv_addphoto);
        mMemberImage5.setImageResource(R.mipmap.ic_launcher);
        this.layout_member_icons.addView(mMemberView5);
        // Applies the role after the icons exist, which is what puts the add-member entry at the
        // end of the row.
        initView(tag);
    }

    private void initListener() {
        // One listener serves all these views, and onClick tells them apart by view id.
        // btn_group_exit is registered but has no case in onClick, so its taps do nothing here.
        iv_group_icon.setOnClickListener(this);
        layout_group_name_edit.setOnClickListener(this);
        layout_group_nickname.setOnClickListener(this);
        layout_group_remark.setOnClickListener(this);
        layout_member_icons.setOnClickListener(this);
        layout_group_intro.setOnClickListener(this);
        layout_group_key.setOnClickListener(this);
        ib_group_msgtop.setOnClickListener(this);
        ib_group_msgdnd.setOnClickListener(this);
        layout_group_checkhistory.setOnClickListener(this);
        layout_group_cleanhistory.setOnClickListener(this);
        btn_group_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Edit rows send "editContent" (the label shown) and "editTag" to EdittingActivity: name
        // 0, intro 2, keyword 3, remark 4, nickname 5.
        switch (v.getId()){
            case R.id.iv_group_icon: //群头像-编辑
                // Example: the first tap sees tag 0, sets it to 1 and rebuilds as role 1. The
                // second tap sees 1, sets it to 0 and rebuilds as role 3. Role 2 is never reached
                // from here.
                if(this.tag == 0){
                    this.tag = 1;
                    initData(1);
                }else{
                    this.tag = 0;
                    initData(3);
                }
                break;
            case R.id.layout_group_name_edit: //编辑群名字
                Toast.makeText(this,"修改群名字",Toast.LENGTH_SHORT).show();
                this.mBundle = new Bundle();
                this.mBundle.putString("editContent", "群名字");
                this.mBundle.putInt("editTag", 0);
                this.mIntent = new Intent();
                this.mIntent.setClass(this,EdittingActivity.class);
                this.mIntent.putExtras(mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.layout_group_nickname:
                Toast.makeText(this,"修改群昵称",Toast.LENGTH_SHORT).show();
                this.mBundle = new Bundle();
                this.mBundle.putString("editContent", "群昵称");
                this.mBundle.putInt("editTag", 5);
                this.mIntent = new Intent();
                this.mIntent.setClass(this,EdittingActivity.class);
                this.mIntent.putExtras(mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.layout_group_remark:
                Toast.makeText(this,"修改群备注",Toast.LENGTH_SHORT).show();
                this.mBundle = new Bundle();
                this.mBundle.putString("editContent", "群备注");
                this.mBundle.putInt("editTag", 4);
                this.mIntent = new Intent();
                this.mIntent.setClass(this,EdittingActivity.class);
                this.mIntent.putExtras(mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.layout_member_icons: //群成员
                this.mBundle = new Bundle();
                // Passes the role current at tap time, so after the icon toggle the member list
                // opens with role 1 instead of 3.
                this.mBundle.putInt("userStatus",this.mUserStatus);
                this.mIntent = new Intent();
                this.mIntent.setClass(this, GroupMemberActivity.class);
                this.mIntent.putExtras(this.mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.layout_group_intro: //群简介
                Toast.makeText(this,"修改群简介",Toast.LENGTH_SHORT).show();
                this.mBundle = new Bundle();
                this.mBundle.putString("editContent", "群简介");
                this.mBundle.putInt("editTag", 2);
                this.mIntent = new Intent();
                this.mIntent.setClass(this,EdittingActivity.class);
                this.mIntent.putExtras(mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.layout_group_key:
                Toast.makeText(this,"修改群关键字",Toast.LENGTH_SHORT).show();
                this.mBundle = new Bundle();
                this.mBundle.putString("editContent", "群关键字");
                this.mBundle.putInt("editTag", 3);
                this.mIntent = new Intent();
                this.mIntent.setClass(this,EdittingActivity.class);
                this.mIntent.putExtras(mBundle);
                startActivity(this.mIntent);
                break;
            case R.id.ib_group_msgtop: //群消息置顶
                if(this.indexTop == 1){
                    Toast.makeText(this,"群消息置顶",Toast.LENGTH_SHORT).show();
                    this.indexTop = 0;
                }else{
                    Toast.makeText(this,"群消息不置顶",Toast.LENGTH_SHORT).show();
                    this.indexTop = 1;
                }
                break;
            case R.id.ib_group_msgdnd: //群消息免打扰
                if(this.indexDnd == 1){
                    Toast.makeText(this,"群消息免打扰",Toast.LENGTH_SHORT).show();
                    this.indexDnd = 0;
                }else{
                    Toast.makeText(this,"群消息提醒",Toast.LENGTH_SHORT).show();
                    this.indexDnd = 1;
                }
                break;

            case R.id.layout_group_checkhistory: //查看聊天记录
                // Only shows a toast; no screen is opened for viewing history.
                Toast.makeText(this,"查看群聊天记录",Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_group_cleanhistory: //清空聊天记录
                this.mBundle = new Bundle();
                // Nothing is cleared here; this screen only opens PopupActivity with tag 0 in its
                // extras.
                this.mBundle.putInt("tag", 0);
                this.mIntent = new Intent();
                this.mIntent.setClass(this, PopupActivity.class);
                this.mIntent.putExtras(this.mBundle);
                startActivity(this.mIntent);
                break;

        }
        
    }

    @Override
    public String getName() {
        return "群信息";
    }
}
