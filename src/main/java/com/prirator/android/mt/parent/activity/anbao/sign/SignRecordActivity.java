/*
 * Shows sign records for one child by hosting a SignRecordFragment in fl_sign_list_container, with
 * SignRecordPresenter deciding which child to show. initData attaches the presenter, then either
 * opens the child named in the intent extras or calls checkHasNewSignErr. The ISignRecordView
 * callbacks then set the header title and add the fragment for a child, or show an empty view
 * instead. Later date picks from SignCalendarFragment and child picks from ChildChoosePopupWindow
 * are forwarded to the current fragment.
 */
package com.prirator.android.mt.parent.activity.anbao.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.mycourse.list.ChildChoosePopupWindow;
import com.prirator.android.mt.parent.biz.anbao.sign.ISignRecordView;
import com.prirator.android.mt.parent.biz.anbao.sign.SignRecordPresenter;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.Date;

public class SignRecordActivity extends BaseActivity<SignRecordPresenter> implements View.OnClickListener,
        SignActivityListener, ChildChoosePopupWindow.ChildChooseListener, ISignRecordView {

    /**
     * Holds the fragment added by the latest showSignRecord call. onDateSelected and chooseChild
     * dereference it, so they rely on showSignRecord having run first.
     */
    private SignRecordFragment signRecordFragment;
    private String studentId;
    /**
     * Set only from the "isFromNotification" extra and passed on to every fragment created by
     * showSignRecord.
     */
    private boolean ntfTag = false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_record;
    }

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isFragmentActivity() {
        return true;
    }

    @Override
    public void chooseIvClick(View v) {
        super.chooseIvClick(v);
        // The presenter is asked on every tap; when it returns false, no popup is built.
        if(!presenter.checkIsCanSelect()) {
            return;
        }
        ChildChoosePopupWindow popupWindow = new ChildChoosePopupWindow(this, v, mHeader.getAction_container(),
                presenter.getCurrentStuId(), presenter.getCurrentStuName(), this, presenter.getAnbaoChildren());
        // Skips showing the popup while the activity is finishing, since its window is going away.
        if(!this.isFinishing()) {
            popupWindow.show();
        }
    }

    @Override
    public void initData() {
        presenter = new SignRecordPresenter(true);
        presenter.attachView(this);
        presenter.checkIsCanSelect();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Extras present means a child id was supplied, so checkHasNewSignErr is skipped and
            // the fragment opens directly with that id.
            studentId = bundle.getString("accessId");
            ntfTag = bundle.getBoolean("isFromNotification");
            showSignRecord(studentId);
        } else {
            presenter.checkHasNewSignErr();
        }
    }

    @Override
    public String getName() {
        return getString(R.string.sign_record);
    }

    public void onDateSelected(String studentId, Date date) {
        signRecordFragment.requestSignRecByDate(studentId, date);
    }

    @Override
    public void setDefaultChild(String accessId, String childName) {
        // Does the same work as hasNewSignError: set the title from the child name and add a
        // fragment for that id.
        mHeader.setActionTitle(getString(R.string.sign_title_name, childName));
        showSignRecord(accessId);
    }

    @Override
    public void setNoAnbaoChild(int resId) {
        mHeader.setActionTitle(getString(resId));
        // mark account has no anbao child
        showNoChildSignRecord();
    }

    /**
     * Puts an empty-state SFLoadingView into the same container that otherwise holds the fragment.
     */
    private void showNoChildSignRecord() {
        SFLoadingView loadingView = new SFLoadingView(this);
        loadingView.showEmpty(R.string.sign_no_record);
        FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_sign_list_container);
        flContainer.addView(loadingView);
    }

    @Override
    public void checkShowMoreIcon(boolean isShow) {
        if(isShow) {
            mHeader.setChooseIvStatus(true);
        } else {
            mHeader.setChooseIvStatus(false);
        }
    }

    @Override
    public void hasNewSignError(String accessId, String childName) {
        mHeader.setActionTitle(getString(R.string.sign_title_name, childName));
        showSignRecord(accessId);
    }

    @Override
    public void noNewSignError() {
        // With no new sign error reported, the presenter is asked to set a default child.
        presenter.setDefaultChild();
    }


    @Override
    public void setTitleChildName(String name) {
        mHeader.setActionTitle(getString(R.string.sign_title_name, name));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Uses add, not replace, so each call places a new fragment in the container over any earlier
     * one. The arguments carry the child id and the notification flag.
     */
    private void showSignRecord(String accessId) {
        Bundle bundle = new Bundle();
        bundle.putString("accessId", accessId);
        bundle.putBoolean("isFromNotification", ntfTag);
        signRecordFragment = new SignRecordFragment();
        signRecordFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_sign_list_container,
                signRecordFragment).commit();
    }

    @Override
    public void chooseChild(String id, String childName) {
        setTitleChildName(childName);
        // Presenter state is updated before the reload, so later getCurrentStuId calls, such as
        // the next popup, see the chosen child.
        presenter.setCurrentStuId(id);
        presenter.setCurrentStuName(childName);
        signRecordFragment.requestSignRecByStuId(id);
    }
}
