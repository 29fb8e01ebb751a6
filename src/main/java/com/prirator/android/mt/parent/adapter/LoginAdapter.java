/*
 * Shows past logins in a drop-down, newest first, and links each row to the login screen's fields.
 * Choosing a name fills the Activity's username field, clears the password, switches the clear and
 * pop icons, then tells the listener. The delete area tells the listener, asks for confirmation,
 * and on OK deletes the stored login and posts Event.ACCOUNT_DELETE on the EventBus for
 * subscribers to react. The context must be the Activity that contains the username, password,
 * clear and pop views.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.LoginAnimationService;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.LoginInfo;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.ManagerLoginInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 登陆下拉历史记录
 */
public class LoginAdapter extends BaseAdapter {

    public interface OnClickListener {
        void onClickUserName(View v);

        void onClickDelete(View v);
    }

    /**
     * Replaced as a whole by refreshData; getView reads it from the end backwards.
     */
    private List<LoginInfo> loginInfos;
    private LayoutInflater inflater;
    private EditText etUserName;
    private EditText etPasswrod;
    private ImageView ivClear;
    private ImageView ivPop;
    private OnClickListener listener;
    private Context context;
    private LoginAnimationService anim;

    public LoginAdapter(Context context, List<LoginInfo> loginInfos, OnClickListener listener,
            LoginAnimationService anim) {
        this.inflater = LayoutInflater.from(context);
        this.loginInfos = loginInfos;
        this.listener = listener;
        this.context = context;
        this.anim = anim;
    }

    /**
     * A null list is ignored and causes no refresh.
     */
    public void refreshData(List<LoginInfo> loginInfos) {
        if (loginInfos != null) {
            this.loginInfos = loginInfos;
            notifyDataSetChanged();
        }
    }

    public void releaseListener() {
        if (listener != null)
            listener = null;
    }

    @Override
    public int getCount() {
        return loginInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return loginInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View view = inflater.inflate(R.layout.item_login_listview, null);
        // Reverses the order so the last stored login shows first; with three logins, position 0
        // reads index 2 and position 2 reads index 0.
        final LoginInfo loginInfo = loginInfos.get(loginInfos.size() - 1 - position);
        final TextView tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvUserName.setText(loginInfo.getUserName());
        // The login screen's views are looked up again on each call and kept in fields that every
        // row's click handler shares.
        etUserName = (EditText) ((Activity) context).findViewById(R.id.et_usermame);
        etPasswrod = (EditText) ((Activity) context).findViewById(R.id.et_password);
        ivClear = (ImageView) ((Activity) context).findViewById(R.id.iv_clear);
        ivPop = (ImageView) ((Activity) context).findViewById(R.id.iv_pop);
        tvUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etUserName.setText(tvUserName.getText().toString());
                etPasswrod.setText("");
                ivClear.setVisibility(View.INVISIBLE);
                ivPop.setImageResource(R.drawable.login_account_open_normal);
                // The "open" tag records which image the pop icon is showing.
                ivPop.setTag("open");
                listener.onClickUserName(v);
            }
        });

        LinearLayout llDeleteUserName = (LinearLayout) view.findViewById(R.id.ll_delete_username);
        llDeleteUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener hears about the delete before the confirmation dialog appears,
                // whatever the user then chooses.
                listener.onClickDelete(v);
                AlertUtil.alertOKAndCancel(context, context.getString(R.string.if_delete_no),
                        context.getString(R.string.login_tv_dialog_right_delete),
                        context.getString(R.string.dialog_text_cancel), true, new AlertUtil.AlertCallback() {

                            @Override
                            public void onOKClicked() {
                                // Deletes by the user id of the login this row shows; the adapter
                                // does not refresh itself, so updating the list is left to whoever
                                // receives the posted event.
                                ManagerLoginInfo.deleteLoginInfo((Activity) context,
                                        loginInfo.getUserId());
                                EventBus.getDefault().post(Event.ACCOUNT_DELETE);
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }, null);
            }
        });

        return view;
    }
}
