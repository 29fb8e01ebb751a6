/*
 * Lists ten generated test members with checkboxes and keeps a strip of their icons along the
 * bottom in step with the checked rows. createInit binds the views, then initData fills the list
 * and sets the adapter, initIconViews inflates one icon view per member, and initListener wires
 * the search box and the confirm button. The adapter reports checkbox changes through the click
 * callback. Its position indexes both the member list and iconViews, so both must hold the same
 * members in the same order. The bottom bar is shown on a check and hidden when the last icon is
 * removed from the strip.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.AddGroupMemberAdapter;
import com.prirator.android.mt.parent.model.GroupMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 描述：添加群成员界面
 **/
public class AddGroupMemberActivity extends AbstractBaseActivity implements View.OnClickListener,AddGroupMemberAdapter.Callback {

    /**
     * Backing data for the adapter; initData clears it before refilling, so a second call does not
     * double the rows.
     */
    private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
    private EditText et_addgroupmember_search;
    private ListView lv_addgroupmember_list;
    private RelativeLayout layout_selector;
    private LinearLayout layout_selector_contain;
    //点击确认按钮
    private Button btn_selector_commit;
    //测试数据，图标id数组
    int[] arrayImg = new int[]{
            R.mipmap.ic_launcher,
            R.mipmap.launcher_logo,
            R.mipmap.ic_launcher,
            R.mipmap.launcher_logo,
            R.mipmap.ic_launcher,
            R.mipmap.launcher_logo,
            R.mipmap.ic_launcher,
            R.mipmap.launcher_logo,
            R.mipmap.ic_launcher,
            R.mipmap.launcher_logo};

    //测试，添加群成员是的列表项 view集合
    ArrayList<View> iconViews = new ArrayList<View>();
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addgroupmember);
        et_addgroupmember_search = (EditText) findViewById(R.id.et_addgroupmember_search);
        // Keeps the search text on one line, scrolling sideways instead of wrapping.
        et_addgroupmember_search.setHorizontallyScrolling(true);
        lv_addgroupmember_list = (ListView) findViewById(R.id.lv_addgroupmember_list);
        layout_selector = (RelativeLayout) findViewById(R.id.layout_selector);
        layout_selector_contain = (LinearLayout) findViewById(R.id.layout_selector_contain);
        btn_selector_commit = (Button) findViewById(R.id.btn_selector_commit);
        initData();
        initIconViews();
        initListener();
    }

    /**
     * 设置数据
     */
    private void initData() {
        list.clear();
        for(int i=0;i<10;i++)
        {
            GroupMember member = new GroupMember();
            member.setMemberIcon(arrayImg[i]);
            // Names are numbered from 1, so i = 0 gives "第1个测试成员" and i = 9 gives "第10个测试成员".
            member.setMemberName("第"+(i+1)+"个测试成员");
            // Every test member gets type 0.
            member.setMemberType(0);
            list.add(member);
        }

        AddGroupMemberAdapter adapter = new AddGroupMemberAdapter(AddGroupMemberActivity.this,list,this);
        lv_addgroupmember_list.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        et_addgroupmember_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_selector_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_selector_commit:
                showProgressDialogMessage();
                //TODO:底部点击确认按钮
                break;
            default:
                break;
        }
    }

    @Override
    public void click(View v,int position,boolean isChecked) {
        switch (v.getId())
        {
            case R.id.cb_addgroupmember:
                // A check appends the icon at the end of the strip, so icons appear in the order
                // rows were checked, not in list order.
                if (isChecked)
                {
                    layout_selector.setVisibility(View.VISIBLE);
                    layout_selector_contain.addView(iconViews.get(position));
                }
                else
                {
                    // Unchecking removes that exact view object, wherever it sits in the strip.
                    layout_selector_contain.removeView(iconViews.get(position));
                    //根据child数量判断底部布局的显示与隐藏
                    if(layout_selector_contain.getChildCount()<1)
                        layout_selector.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 测试，添加成员滑动添加到底部
     */
    private void initIconViews()
    {
        for(int i=0;i<10;i++)
        {
            // Inflated against the strip for its layout params but with attachToRoot false, so
            // each view stays detached until its row is checked.
            View view = LayoutInflater.from(this).inflate(R.layout.view_group_addphoto,layout_selector_contain,false);
            CircleImageView imgView = (CircleImageView) view.findViewById(R.id.iv_addphoto);
            imgView.setImageResource(arrayImg[i]);
            iconViews.add(view);
        }
    }

    @Override
    public String getName()
    {
        return "添加群成员";
    }
}
