/*
 * Lets a parent send an invitation over WeChat, SMS or QQ. Clicks on the three rows are passed to
 * InviteParentsPresenter. Through the IInviteParentsView methods, this activity gets a child list
 * and a channel flag. With one child the invitation goes out at once; otherwise a selection dialog
 * picks the child. sendInviteInfo builds the text from the child's name and class id and either
 * starts a share intent or calls the Tencent SDK for QQ. The SDK's result comes back through
 * onActivityResult to the one MyIUListener kept in a field.
 */
package com.prirator.android.mt.parent.activity.invite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.invite.IInviteParentsView;
import com.prirator.android.mt.parent.biz.invite.InviteParentsPresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFSelectListDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Arrays;
import java.util.List;

/**
 * 邀请家长
 */
public class InviteParentsActivity extends BaseActivity<InviteParentsPresenter> implements View.OnClickListener, IInviteParentsView {

    private LinearLayout mWechatInviteLl;
    private LinearLayout mQQInviteLl;
    private LinearLayout mSmsInviteLl;
    private MyIUListener mListener;
    private Tencent mTencent;
    private TextView mTxtTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_parents;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mWechatInviteLl = (LinearLayout) findViewById(R.id.wechat_invite_ll);
        mQQInviteLl = (LinearLayout) findViewById(R.id.qq_invite_ll);
        mSmsInviteLl = (LinearLayout) findViewById(R.id.sms_invite_ll);
        mTxtTv = (TextView) findViewById(R.id.txt_tv);
    }

    @Override
    public void initListeners() {
        mWechatInviteLl.setOnClickListener(this);
        mSmsInviteLl.setOnClickListener(this);
        mQQInviteLl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Attaching this activity as the presenter's view is what routes presenter results back
        // into showToast and showChildren.
        presenter = new InviteParentsPresenter();
        presenter.attachView(this);
        // The Tencent instance and listener are kept in fields because shareToQQ and
        // onActivityResult must use the same listener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        mListener = new MyIUListener();
        mHeader.setActionTitle(getName());
        SpannableString ss = new SpannableString(getString(R.string.invite_info_txt));
        // The offsets are fixed: characters 5–9 and 11–16 of the string resource are drawn at
        // 14dp. If the text changes these offsets must follow it, and a string shorter than 17
        // characters makes setSpan throw.
        ss.setSpan(new AbsoluteSizeSpan(14, true), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtTv.setText(ss);
    }

    @Override
    public String getName() {
        return getString(R.string.invite_parents);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wechat_invite_ll) {
            presenter.sendWithWechat();
        } else if (v.getId() == R.id.sms_invite_ll) {
            presenter.sendWithSms();
        } else if (v.getId() == R.id.qq_invite_ll) {
            presenter.sendWithQQ();
        }
    }

    public void hideMessage() {

    }

    @Override
    public void showMessage(String msg) {
        
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showFocusToast(this, msg);
    }

    @Override
    public void showToast(@StringRes int rid) {
        // Resolves the resource text and delegates to the String overload.
        showToast(getString(rid));
    }

    @Override
    public void showChildren(List<UserExt.Child> childList, final int flag) {
        // These are parallel arrays: index i holds the same child's name and class id, so one
        // dialog position selects both. An empty list falls through to a dialog with no items.
        final String[] childNames = new String[childList.size()];
        final String[] childClassCodes = new String[childList.size()];
        for (int i = 0; i < childList.size(); i++) {
            childNames[i] = childList.get(i).getName();
            childClassCodes[i] = childList.get(i).getClazzId();
        }
        if (childList.size() == 1) {
            // 只有一个小孩时，就不显示选择列表了
            sendInviteInfo(childNames[0], childClassCodes[0], flag);
        } else {
            List<String> dataList = Arrays.asList(childNames);
            final SFSelectListDialog mSelectListDialog = new SFSelectListDialog(this, dataList);
            mSelectListDialog.setOnItemSelectedListener(new SFSelectListDialog.SFSelectListDialogItemSelected() {
                @Override
                public void onItemSelected(int position) {
                    sendInviteInfo(childNames[position], childClassCodes[position], flag);
                }
            });
            mSelectListDialog.show();
        }
    }

    private void sendInviteInfo(String childName, String clazzId, int flag) {
        // The format receives the child name first, then the class id.
        String inviteContent = String.format(getString(R.string.invite_other), childName, clazzId);
        if (flag == 256) {
            // 微信分享
            Intent intent = new Intent();
            // The explicit component opens the share screen inside the com.tencent.mm package
            // directly; if it is not installed, startActivity throws ActivityNotFoundException.
            ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(cop);
            intent.setAction("android.intent.action.SEND");
            // 纯文字的型别为text/plain。图片的型别为image/png
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, inviteContent);

            startActivity(intent);
        } else if (flag == 257) {
            // 短信分享
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", inviteContent);
            startActivity(intent);
        } else if (flag == 258) {
            // QQ分享
            shareToQQ(childName, clazzId);
        }
    }

    private void shareToQQ(String childName, String clazzId) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // The title carries the child's name and the summary the class id; the image url is the
        // configured base URL plus a fixed asset path.
        params.putString("title", getString(R.string.invite_qq_title, childName));
        params.putString("summary", getString(R.string.invite_qq_content, clazzId));
        params.putString("targetUrl", "http://download.example/app/f");
        params.putString("imageUrl", APPConfiguration.getFocusteachURL() + "/assets/image/app/launcher_logo_parent.png");
        mTencent.shareToQQ(this, params, mListener);
    }

    //主要用如下代码处理返回值：
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to the SDK with mListener; results with request code 10100
        // and one of the three listed result codes are also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, mListener);
            }
        }
    }

    /**
     * As a static nested class it holds no reference to the activity, so the SDK keeping the
     * listener does not keep the activity alive.
     */
    static class MyIUListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }
}
