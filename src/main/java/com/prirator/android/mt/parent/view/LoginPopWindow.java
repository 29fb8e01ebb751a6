/*
 * Wraps a drop-down popup that lists saved login entries through an adapter supplied by the
 * caller. The constructor builds the list and sizes the popup to the screen width minus 16 dp on
 * each side, with wrap-content height. show anchors it below a view with a half-dp vertical gap.
 * release unhooks the adapter's listener and then drops the adapter, so refreshData must not be
 * called afterwards.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.LoginAdapter;
import com.prirator.android.mt.parent.model.LoginInfo;
import com.prirator.android.mt.parent.util.ActivityUtil;

import java.util.List;

/**
 * 登陆
 */

public class LoginPopWindow {
    private PopupWindow popWindow;
    private ListView listView;
    private LoginAdapter adapter;
    private ImageView ivPop;
    private Context context;
    private int yoffset;


    public LoginPopWindow(Context context, ImageView ivPop, LoginAdapter adapter) {
        this.context = context;
        this.ivPop = ivPop;
        this.adapter = adapter;
        View view = LayoutInflater.from(context).inflate(R.layout.item_loginname_listview, null);
        listView = (ListView) view.findViewById(R.id.lv_login_name);
        listView.setAdapter(this.adapter);
        // The popup is built from the inflated view alone; its width and height are set on the
        // next lines.
        popWindow = new PopupWindow(view);
        int dp16 = (int) ActivityUtil.dip2px(context, 16);
        popWindow.setWidth(ActivityUtil.getScreenWidth(context) - dp16 * 2);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        yoffset = (int) ActivityUtil.dip2px(context, 0.5f);
    }

    public void release() {
        if (adapter != null) {
            adapter.releaseListener();
            adapter = null;
        }
    }

    public void show(View v) {
        popWindow.showAsDropDown(v,0, yoffset);
    }

    public void dismiss() {
        popWindow.dismiss();
    }

    public void refreshData(List<LoginInfo> loginInfo) {
        // Calling notifyDataSetChanged after the adapter takes the new list makes the popup's list
        // redraw with the new entries.
        adapter.refreshData(loginInfo);
        adapter.notifyDataSetChanged();
    }

}
