/*
 * Backs the login-history dropdown with a list of saved accounts, showing each username with a
 * delete icon and dividers chosen by position. Deletion is not done here: tapping the icon passes
 * the row's item to the supplied listener. A new list is installed through setDatas, which
 * refreshes the view.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.login.LoginHistoryPopupWindow;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;

import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<HistoryLoginInfo> mHistoryLoginInfos;
    /**
     * Receives the row's HistoryLoginInfo when its delete icon is tapped; getView calls it without
     * a null check, so it must be supplied.
     */
    private LoginHistoryPopupWindow.LoginHistoryClickListener mLoginHistoryClickListener;

    public LoginHistoryAdapter(Context mContext, List<HistoryLoginInfo> mUserAccounts,
                               LoginHistoryPopupWindow.LoginHistoryClickListener mLoginHistoryClickListener) {
        this.mContext = mContext;
        this.mHistoryLoginInfos = mUserAccounts;
        this.mLoginHistoryClickListener = mLoginHistoryClickListener;
    }

    /**
     * Replaces the backing list by reference and redraws; getCount reads size() directly, so the
     * list must not be null.
     */
    public void setDatas(List<HistoryLoginInfo> mUserAccounts) {
        this.mHistoryLoginInfos = mUserAccounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHistoryLoginInfos.size();
    }

    @Override
    public HistoryLoginInfo getItem(int position) {
        return mHistoryLoginInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so no recycled view
        // carries visibility or listeners over from another position.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.login_history_item, parent, false);
        TextView usernameTv = (TextView) itemView.findViewById(R.id.username_tv);
        ImageView delIv = (ImageView) itemView.findViewById(R.id.del_iv);
        ImageView itemLine = (ImageView) itemView.findViewById(R.id.item_line);
        ImageView firstItemLine = (ImageView) itemView.findViewById(R.id.first_item_line);
        ImageView lastItemLine = (ImageView) itemView.findViewById(R.id.last_item_line);

        usernameTv.setText(mHistoryLoginInfos.get(position).getUsername());

        // The list is read at click time with the captured position, so the item comes from
        // whatever list setDatas last installed.
        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginHistoryClickListener.delLoginHistory(mHistoryLoginInfos.get(position));
            }
        });

        setLine(itemLine, lastItemLine, firstItemLine, position);

        return itemView;
    }

    /**
     * The top line shows only on the first row, and the last row swaps the normal line for the
     * closing line. With three items, row 0 shows the top and normal lines, row 1 only the normal
     * line, and row 2 only the closing line; a single item shows the top and closing lines.
     */
    private void setLine(ImageView itemLine, ImageView lastItemLine, ImageView firstItemLine,
                           int position) {

        if (position == 0) {
            firstItemLine.setVisibility(View.VISIBLE);
        } else {
            firstItemLine.setVisibility(View.GONE);
        }

        if (position == (mHistoryLoginInfos.size() - 1)) {
            itemLine.setVisibility(View.GONE);
            lastItemLine.setVisibility(View.VISIBLE);
        } else {
            itemLine.setVisibility(View.VISIBLE);
            lastItemLine.setVisibility(View.GONE);
        }
    }

}
