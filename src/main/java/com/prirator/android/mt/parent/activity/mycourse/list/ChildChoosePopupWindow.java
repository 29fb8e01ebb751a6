/*
 * Drop-down list of the user's children, used to switch which child's courses are shown. The
 * constructor stores the current child and the list, then init builds the list view and the popup.
 * A row tap reports that child's id and name to ChildChooseListener and hides the popup. A tap on
 * the surrounding area dismisses the popup.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.mycourse.list.ChooseChildCourseAdapter;
import com.prirator.android.mt.parent.view.BaseListPopupWindow;

import java.util.List;

public class ChildChoosePopupWindow extends BaseListPopupWindow implements AdapterView.OnItemClickListener {
    private List<UserExt.Child> mChildren;
    //孩子选择的监听
    private ChildChooseListener mChildChooseListener;
    //数据适配器
    private ChooseChildCourseAdapter mChooseChildCourseAdapter;
    //当前的孩子id
    private String currentChildId;
    //当前的孩子姓名
    private String currentChildName;

    public ChildChoosePopupWindow(Context context, View chooseIv, View parent, String currentChildId, String currentChildName, ChildChooseListener childChooseListener, List<UserExt.Child> children) {
        super(context, chooseIv, parent);
        // The fields are assigned before init() because init builds the adapter from mChildren and
        // currentChildId.
        this.currentChildId = currentChildId;
        this.currentChildName = currentChildName;
        mChildChooseListener = childChooseListener;
        mChildren = children;
        init();
    }

    @Override
    protected void init() {
        View menuView = LayoutInflater.from(mContext).inflate(R.layout.choose_child_course_lv, null);
        mListView = (ListView) menuView.findViewById(R.id.common_lv);
        mChooseChildCourseAdapter = new ChooseChildCourseAdapter(mChildren, mContext, currentChildId);
        mListView.setAdapter(mChooseChildCourseAdapter);
        mListView.setOnItemClickListener(this);
        initPopupWindow(menuView,ViewGroup.LayoutParams.MATCH_PARENT);
        //点击阴影部分关闭
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralUtils.isNotNull(mPopupWindow) && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mChildren directly, which works because the adapter was built from the
        // same list.
        mChildChooseListener.chooseChild(mChildren.get(position).getId(), mChildren.get(position).getName());
        hide();
    }

    /**
     * 孩子选择监听
     */
    public interface ChildChooseListener {
        void chooseChild(String childId, String childName);
    }
}
