/*
 * Hosts the freshman sign-up flow as a stack of fragments in one container. It starts a presenter
 * that queries school enrollments and pushes the school-code page as the first entry. It exposes
 * open methods that the fragments call to push the brochure, enroll-list, form and record pages.
 * Every page is added on top with addToBackStack, so back navigation pops one page at a time and
 * closes the activity once only the first page is left. It also holds the shared loading dialog,
 * toasts and alert callbacks, and tracks the open alert in currentDialog so singleOk knows what to
 * do.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordForm;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.children.signup.FreshmanSignUpPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IFreshmanSignUpView;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新生报名activity
 */

public class FreshmanSignUpActivity extends BaseActivity<FreshmanSignUpPresenter> implements
        IFreshmanSignUpView, SFAlertDialog.SFAlertDialogListener {

    private FrameLayout mContainer;

    /**
     * Holds which of the two DIALOG_ constants was set last; it starts at 0, which matches
     * neither, so singleOk does nothing until a dialog method sets it.
     */
    public int currentDialog;
    public final int DIALOG_COMPLETE_SIGN_UP = 10;
    public final int DIALOG_ENSURE_COMMIT = 11;

    @Override
    public int getLayoutId() {
        return R.layout.activity_freshman_signup;
    }

    @Override
    public String getName() {
        return getString(R.string.freshman_registration);
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mContainer = (FrameLayout) findViewById(R.id.fragment_container);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // The presenter is created and attached before the query so its results have a view to
        // report to; the first page is pushed right after, without waiting for the query result.
        presenter = new FreshmanSignUpPresenter(true);
        presenter.attachView(this);
        presenter.querySchoolEnrollments();
        openHomePage();
    }

    /**
     * Package-private so the sign-up fragments in this package can share the activity's single
     * progress dialog, as VerifySchoolCodeFragment does through a cast.
     */
    void showLoading(int description) {
        mLayerHelper.showProgressDialog(description);
    }

    void hideLoading() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public boolean isFragmentActivity() {
        return true;
    }

    void hideKeyboard(View view) {
        mLayerHelper.hideSoftKeyboard(mContainer);
    }

    public void onActionBarUpdate(String text, String rightBtnText) {

    }

    public void openHomePage() {
        Fragment  verifySchoolCodeFragment = VerifySchoolCodeFragment.newInstance();
        // Like every later page, the first page goes on the back stack, so the back-stack count is
        // 1 while only this page is shown; back() relies on that count to finish the activity
        // instead of popping to an empty container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, verifySchoolCodeFragment).addToBackStack(null).commit();
    }

    public void openFillFormPage(String enrollListFormStr, String schoolName, String schoolId, int from
            , List<EnrollRecordForm> enrollRecordList) {
        Fragment fillSignUpFormFragment = new FillSignUpFormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("enrollListFormStr", enrollListFormStr);
        bundle.putString("schoolName", schoolName);
        bundle.putString("schoolId", schoolId);
        bundle.putInt("from", from);
        // The record list is passed only when from is 2 and the list has entries; the cast
        // requires the caller to hand in an ArrayList, otherwise it throws ClassCastException.
        if (from == 2 && GeneralUtils.isNotNullOrZeroSize(enrollRecordList)) {
            bundle.putSerializable("enrollList", (ArrayList<EnrollRecordForm>) enrollRecordList);
        }

        fillSignUpFormFragment.setArguments(bundle);
        // Pages are added, not replaced, so earlier fragments stay in the container beneath the
        // new one until it is popped.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fillSignUpFormFragment).addToBackStack(FillSignUpFormFragment.class.getSimpleName()).commit();
    }

    public void openEntryRecord() {
        Fragment  entryRecordListFragment = EntryRecordListFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, entryRecordListFragment)
                .addToBackStack(EntryRecordListFragment.class.getSimpleName())
                .commit();
    }

    public void openEntryRecordDetail(String schoolName, School school) {
        Fragment entryRecordDetailFragment = EntryRecordDetailFragment.newInstance(schoolName, school);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, entryRecordDetailFragment)
                .addToBackStack(EntryRecordDetailFragment.class.getSimpleName())
                .commit();
    }

    public void openAdmissionBrochurePage(String admissionContentTitle, String admissionContentsHtml, String
            schoolId, String schoolName) {
        Fragment admissionBrochureFragment  = new AdmissionBrochureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brochureTitle", admissionContentTitle);
        bundle.putString("brochureHtml", admissionContentsHtml);
        bundle.putString("schoolId", schoolId);
        bundle.putString("schoolName", schoolName);
        admissionBrochureFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                admissionBrochureFragment).addToBackStack(AdmissionBrochureFragment.class.getSimpleName()).commit();
    }

    public void openEnrollListPage(String enrollListsStr, String schoolName) {
        Fragment chooseEnrollListFragment = new ChooseEnrollListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schoolId", enrollListsStr);
        bundle.putString("schoolName", schoolName);
        chooseEnrollListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, chooseEnrollListFragment)
                .addToBackStack(ChooseEnrollListFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void leftBtnClick() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Example: with the code page and the brochure page open the count is 2, so back pops the
     * brochure; with only the code page open the count is 1 and the activity finishes.
     */
    private void back() {
        hideKeyboard(mContainer);
        if(getSupportFragmentManager().getBackStackEntryCount() > 1){
            getSupportFragmentManager().popBackStack();
        }else{
            finish();
        }
    }

    @Override
    public void clickOk(String theme, int from) {
        // The same event is posted for every confirm click, whatever currentDialog holds; the
        // subscribers decide what it confirms.
        EventBus.getDefault().post(Event.ON_CLICK_DIALOG_OK);
    }

    @Override
    public void clickCancel(int from) {
        // no implementation
    }

    @Override
    public void singleOk(String theme, int from) {
        // Only the complete-sign-up dialog has a single-button action here; any other value falls
        // through with no effect.
        switch (currentDialog) {
            case DIALOG_COMPLETE_SIGN_UP:
                finish();
                break;
        }
    }

    public void modifyFormSuccess() {
        ToastUtil.showOkToast(this, R.string.enroll_info_commit_success);
        finish();
    }

    public void showEnsureCommitDialog(String message) {
        // The marker is set before the alert is shown so the dialog callbacks can tell which alert
        // they belong to.
        currentDialog = DIALOG_ENSURE_COMMIT;
        mLayerHelper.showAlert(message, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
    }

    public void showErrorToast(String message) {
        ToastUtil.showFocusToast(this, message);
    }

    public void showEmailSignUpFormSuccess(String message) {
        ToastUtil.showOkToast(this, message);
    }

    public void showCompleteSignUpDialog() {
        // Sets the dialog marker, but then shows a toast and finishes at once instead of opening
        // an alert.
        currentDialog = DIALOG_COMPLETE_SIGN_UP;
        ToastUtil.showOkToast(this, R.string.enroll_info_commit_success);
        finish();
    }

}
