/*
 * Shows a centered, full-width dialog with a title, a justified body text and a list of action
 * strings. Tapping an action reports its text and position to a callback and then closes the
 * dialog. The views and the adapter are bound only in onCreate, so setTitileText, setmContentTv
 * and setActionListText must be called after the dialog is created, for example after show(). The
 * inner ListDialogAdapter keeps its own copy of the actions and draws a divider between rows but
 * not after the last one.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.MyListView;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：全局 列表选择对话框
 */
public class SFActionListDialog extends Dialog implements AdapterView.OnItemClickListener{
    private Context mContext;
    private TextView mTitleTv;
    private JustifiedTextView mContentTv;
    private ClickPortActionDialogCallBack mCallBack;
    private ListDialogAdapter mAdapter;
    private MyListView myListView;

    public SFActionListDialog(Context context) {
        super(context, R.style.welcomeDialogStyle);
        // The context is cast to Activity, so any other Context type throws ClassCastException.
        setOwnerActivity((Activity) context);
        mContext = context;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 去除为对话框设置的默认边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // MATCH_PARENT width combined with the zeroed decor padding makes the dialog span the
        // screen width, while the height follows its content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Touching outside does not close the dialog; picking an item closes it in onItemClick.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_action_list_port_dialog);

        // The order matters because initData and initListener both use myListView, which initView
        // binds.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.dialog_confirm_title);
        mContentTv = (JustifiedTextView) findViewById(R.id.content_tv);
        myListView = (MyListView) findViewById(R.id.lv_action_port);
    }

    private void initData() {
        mAdapter = new ListDialogAdapter(mContext);
        myListView.setAdapter(mAdapter);
    }

    private void initListener() {
        myListView.setOnItemClickListener(this);
    }

    public void setTitileText(String text) {
        mTitleTv.setText(text);
    }

    public void setmContentTv(String text) {
        mContentTv.setText(text);
    }

    public void setActionListText(List<String> actionList, ClickPortActionDialogCallBack callBack) {
        // A null or empty list leaves the earlier items in place, but the callback is still
        // replaced, even by null.
        if (actionList != null && !actionList.isEmpty()) {
            mAdapter.setDataList(actionList);
        }
        this.mCallBack = callBack;
    }

    public interface ClickPortActionDialogCallBack {
        public void onClick(String action, int position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's String list, so the cast holds.
        String action = (String) parent.getItemAtPosition(position);
        if (mCallBack != null) {
            mCallBack.onClick(action,position);
        }
        // Dismissal runs after the callback and happens even when no callback is set.
        this.dismiss();
    }

    public class ListDialogAdapter extends BaseAdapter {
        private Context mCxt;
        private List<String> mList;
        private LayoutInflater mInflater;

        public ListDialogAdapter(Context cxt) {
            mCxt = cxt;
            mList = new ArrayList<String>();
            mInflater = LayoutInflater.from(mCxt);
        }

        /**
         * addAll copies the elements into mList, so later changes to the caller's list are not
         * shown until this method is called again.
         */
        public void setDataList(List<String> actionList) {
            if (actionList != null && !actionList.isEmpty()) {
                mList.clear();
                mList.addAll(actionList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // New rows are inflated only when there is no view to recycle, and a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                itemView = mInflater.inflate(R.layout.item_select_action_port, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) itemView.findViewById(R.id.dialog_action);
                holder.divider = itemView.findViewById(R.id.dialog_action_diver);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            holder.textView.setText(getItem(position));
            // With 3 items, positions 0 and 1 show the divider and position 2 hides it, and a
            // single item hides it. Visibility is set on every call because a recycled row keeps
            // its old state.
            if (getCount() == 1) {
                holder.divider.setVisibility(View.GONE);
            } else if (position < getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            return itemView;
        }

        class ViewHolder {
            TextView textView;
            View divider;
        }
    }
}
