/*
 * Group member list that fills a SlideListView with five fixed sample members and lets rows slide
 * open to reveal delete holders. The caller's "userStatus" extra, defaulting to 3, goes to
 * GroupMemberAdapter together with the list and this activity as callback. resetSlide turns
 * sliding behaviour on or off. onSlide keeps at most one row open by shrinking the previous one,
 * and onItemClick reacts only when no row is open. Tapping a row's left or right holder asks for
 * confirmation before removing that member.
 */
package com.prirator.android.mt.parent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.GroupMemberAdapter;
import com.prirator.android.mt.parent.model.GroupMember;
import com.prirator.android.mt.parent.view.slidelistview.SlideListView;
import com.prirator.android.mt.parent.view.slidelistview.SlideView;

import java.util.ArrayList;

/**
 * 群员管理-界面
 *
 */
public class GroupMemberActivity extends AbstractBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
    GroupMemberAdapter.GMCallBack,SlideView.OnSlideListener{

    private SlideListView lv_group_members;
    private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
    private GroupMemberAdapter adapter = null;

    /**
     * The last row reported as fully opened (status 2). It is collapsed when another row slides,
     * and it blocks item clicks while it is still open.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Set by resetSlide; while it is false, onItemClick and onSlide ignore every event.
     */
    private boolean mSlideVisible = false;

    // 当前我的类型 1= 管理员 2= 文理员 3= 客人
    private int mUserStatus = 3;

    @Override
    public void createInit(Bundle savedInstanceState) {
        this.lv_group_members = (SlideListView) findViewById(R.id.lv_group_members);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // init userStatus
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but lack this key, Bundle.getInt returns 0, which replaces the
            // default 3 with a value that matches no role.
            this.mUserStatus = bundle.getInt("userStatus");
        }
        // Cleared first so that a second call would not duplicate the five sample members.
        this.list.clear();
        GroupMember member1 = new GroupMember();
        member1.setMemberIcon(R.mipmap.launcher_logo);
        member1.setMemberName("第一个测试成员");
        member1.setMemberType(1);
        this.list.add(member1);

        GroupMember member2 = new GroupMember();
        member2.setMemberIcon(R.mipmap.launcher_logo);
        member2.setMemberName("第二个测试成员");
        member2.setMemberType(2);
        this.list.add(member2);

        GroupMember member3 = new GroupMember();
        member3.setMemberIcon(R.mipmap.ic_launcher);
        member3.setMemberName("第三个测试成员");
        member3.setMemberType(3);
        this.list.add(member3);

        GroupMember member4 = new GroupMember();
        member4.setMemberIcon(R.mipmap.ic_launcher);
        member4.setMemberName("第四个测试成员");
        member4.setMemberType(3);
        this.list.add(member4);

        GroupMember member5 = new GroupMember();
        member5.setMemberIcon(R.mipmap.ic_launcher);
        member5.setMemberName("第五个测试成员");
        member5.setMemberType(3);
        this.list.add(member5);

        // The adapter gets the same list instance, so removals in onClick appear after
        // notifyDataSetChanged.
        this.adapter = new GroupMemberAdapter(this,this.mUserStatus,this.list,this);
        this.lv_group_members.setAdapter(this.adapter);
        this.lv_group_members.setOnItemClickListener(this);
    }

    /**
     * 侧滑条目点击默认事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is never handled. A click on any other row counts only if all of these hold:
        // it was not a drag, close() reports true, the row is back at scrollX 0, and the last
        // opened row is also closed. Then a toast shows the position.
        if (mSlideVisible && position != 0) {
            SlideView slideView = (SlideView) (list.get(position)).slideView;
            if (!slideView.ismIsMoveClick()) {
                if (slideView.close()) {
                    if (slideView.getScrollX() == 0) {
                        if (mLastSlideViewWithStatusOn == null
                                || mLastSlideViewWithStatusOn.getScrollX() == 0) {
                            Toast.makeText(GroupMemberActivity.this, "onItemClick position=" + position,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSlide(View view, int status) {
        if (mSlideVisible) {
            // Shrinking the previously opened row before recording the new one keeps at most one
            // row expanded at a time.
            if (mLastSlideViewWithStatusOn != null
                    && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            // 2 = 侧滑展开
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlideView) view;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 删除操作
        if (v.getId() == R.id.left_holder){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("确定删此条目？").setNegativeButton("取消", null);
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The index is read from the list view's current position when the user
                    // confirms, not when the dialog opened. It must be a valid list index, or
                    // remove throws IndexOutOfBoundsException.
                    list.remove(lv_group_members.getPosition());
                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }else if(v.getId() == R.id.right_holder){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setIcon(R.drawable.ic_launcher).setMessage("确定删此条目？").setNegativeButton("取消", null);
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    list.remove(lv_group_members.getPosition());
                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();
        }
    }

    /**
     * 设置侧滑是否可用
     * @param visible
     */
    @Override
    public void resetSlide(boolean visible) {
        // Toggles the gate checked by onItemClick and onSlide.
        this.mSlideVisible = visible;
    }

    @Override
    public String getName() {
        return "群成员";
    }
}
