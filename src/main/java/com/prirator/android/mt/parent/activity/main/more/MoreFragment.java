/*
 * Provides the "me" tab, a list of rows that each open another screen; some are opened for a
 * result. A MorePresenter, created and attached in initData, fills the header through the
 * IMoreView setters: masked phone number, remark text or a hidden remark, and avatar. Coming back
 * from the personal info screen with an OK result asks the presenter to refresh its local data.
 */
package com.prirator.android.mt.parent.activity.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.children.clazz.ChildrenListActivity;
import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.children.signup.FreshmanSignUpActivity;
import com.prirator.android.mt.parent.activity.feedback.FeedbackProblemActivity;
import com.prirator.android.mt.parent.activity.invite.InviteParentsActivity;
import com.prirator.android.mt.parent.activity.personprofile.PersonalInfoActivity;
import com.prirator.android.mt.parent.activity.setting.AboutActivity;
import com.prirator.android.mt.parent.activity.setting.SettingActivity;
import com.prirator.android.mt.parent.biz.main.more.IMoreView;
import com.prirator.android.mt.parent.biz.main.more.MorePresenter;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.SecurityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 更多
 *
 */
public class MoreFragment extends BaseFragment<MorePresenter> implements IMoreView {
    private RelativeLayout mProfileRl; // 个人简介
    private RelativeLayout mFreshmanRegRl; // 新生注册
    private RelativeLayout mClassManageRl; // 班级管理
    private RelativeLayout mSettingRl; // 设置
    private RelativeLayout mAboutRl; // 关于
    private RelativeLayout mInviteParentRl; // 邀请家长
    private RelativeLayout mFeedbackRl; // 意见反馈
    private RelativeLayout mChildAndClassRl; // 成员管理

    /**
     * Header widgets, filled only through the presenter callbacks below.
     */
    private RoundedImageView mRoundedImageView;
    private TextView mUserPhoneTv;
    private TextView mRemarkTv;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initViews(Context mContext, View rootView, Bundle savedInstanceState) {
        mProfileRl = (RelativeLayout) rootView.findViewById(R.id.setting_my_profile_rl);
        mFreshmanRegRl = (RelativeLayout) rootView.findViewById(R.id.freshman_registration_rl);
        mClassManageRl = (RelativeLayout) rootView.findViewById(R.id.class_manage_rl);
        mChildAndClassRl = (RelativeLayout) rootView.findViewById(R.id.child_and_class_rl);
        mSettingRl = (RelativeLayout) rootView.findViewById(R.id.setting_setting_rl);
        mAboutRl = (RelativeLayout) rootView.findViewById(R.id.setting_about_rl);
        mFeedbackRl = (RelativeLayout) rootView.findViewById(R.id.setting_feedback_rl);
        mInviteParentRl = (RelativeLayout) rootView.findViewById(R.id.invite_parent_rl);

        mRoundedImageView = (RoundedImageView) rootView.findViewById(R.id.profile_image);
        mUserPhoneTv = (TextView) rootView.findViewById(R.id.setting_my_name);
        mRemarkTv = (TextView) rootView.findViewById(R.id.setting_my_remark);
    }

    @Override
    public void initListeners() {
        // The fragment is itself the listener for every row, and onClick tells them apart by view
        // id.
        mProfileRl.setOnClickListener(this);
        mFreshmanRegRl.setOnClickListener(this);
        mClassManageRl.setOnClickListener(this);
        mChildAndClassRl.setOnClickListener(this);
        mSettingRl.setOnClickListener(this);
        mAboutRl.setOnClickListener(this);
        mInviteParentRl.setOnClickListener(this);
        mFeedbackRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        presenter = new MorePresenter(true);
        // The presenter is attached before its initData, so it has a view to call back into.
        presenter.attachView(this);
        presenter.initData();
    }

    @Override
    public void setHeader() {
        super.setHeader();
        // The left header action is hidden because this is a top-level tab.
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionTitle(getString(R.string.me));
    }

    @Override
    public void onClick(View v) {
        // A fast repeated tap returns before super.onClick and opens nothing.
        if (ActivityUtil.isFastClick()) {//双击问题
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_my_profile_rl:
                // Request code 26 is handled in this fragment's onActivityResult.
                startActivityForResult(PersonalInfoActivity.class, 26, null);
                break;
            case R.id.freshman_registration_rl:
                // Codes 20, 19 and 18 are started through startActForResultBackToAct.
                // MainActivity.onActivityResult has cases for 19 and 18.
                startActForResultBackToAct(FreshmanSignUpActivity.class, 20, null);
                break;
            case R.id.class_manage_rl:
                startActForResultBackToAct(ClazzManageActivity.class, 19, null);
                break;
            case R.id.child_and_class_rl: //成员管理
                // Members, about, invite and feedback are opened without expecting a result.
                startActivity(ChildrenListActivity.class, null);
                break;
            case R.id.setting_setting_rl:
                startActForResultBackToAct(SettingActivity.class, 18, null);
                break;
            case R.id.setting_about_rl:
                startActivity(AboutActivity.class, null);
                break;
            case R.id.invite_parent_rl: //邀请家长
                startActivity(InviteParentsActivity.class, null);
                break;
            case R.id.setting_feedback_rl: //意见反馈
                startActivity(FeedbackProblemActivity.class, null);
                break;
        }
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.more_fragment);
    }

    @Override
    public void setUserPhone(String str) {
        String mUserPhone = str;
        // The number is masked by SecurityUtil before display, and only the masked form reaches
        // the view.
        mUserPhone = SecurityUtil.hideSomeNumbersOf(mUserPhone);
        mUserPhoneTv.setText(mUserPhone);
    }

    @Override
    public void setRemark(String str) {
        String mRemark = str;
        // Each call makes the remark visible again, undoing any earlier setRemarkGone.
        mRemarkTv.setVisibility(View.VISIBLE);
        mRemarkTv.setText(mRemark);
    }

    /**
     * This overload sets the bitmap directly, without Glide.
     */
    public void setHeadSculpture(Bitmap bitmap) {
        mRoundedImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setHeadSculpture(String str) {
        // Loads the avatar as a centre-cropped bitmap, caches it on disk with
        // DiskCacheStrategy.ALL, and shows the default head image while loading.
        mGlideManager.load(str).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.common_default_head_sculpture_students).into(mRoundedImageView);
    }

    @Override
    public void showToast(int msgCode) {
        ToastUtil.showFocusToast(getContext(), msgCode);
    }

    @Override
    public void setRemarkGone() {
        mRemarkTv.setVisibility(View.GONE);
    }

    /**
     * 从个人信息界面返回后刷新个性化数据
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 26:
                //获取个人信息
                if (getActivity() == null) return;
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result refreshes the data; a cancelled return leaves the header
                    // as it was.
                    presenter.refreshLocalData();
                }
                break;
        }
    }
}
