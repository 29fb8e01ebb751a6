/*
 * Lets a parent bind a child, by typed name, to the class whose code arrives in the "clazzCode"
 * extra, leaving the server work to BindChildPresenter and reacting to its view callbacks. A bind
 * tap sends a first attempt with both flags false. If the presenter reports the child bound
 * elsewhere, an action list offers to continue, which retries with the first flag true, to open
 * feedback, or to cancel. If it reports same-name children in the class, an alert leads to a
 * chooser whose pick sets the presenter's number and retries with both flags true. Success returns
 * RESULT_OK and closes with a slide animation.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.feedback.FeedbackActivity;
import com.prirator.android.mt.parent.bean.children.clazz.Child;
import com.prirator.android.mt.parent.biz.children.clazz.BindChildPresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IBindChildView;
import com.prirator.android.mt.parent.model.Student;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.view.ChooseChildToBindView;
import com.prirator.android.mt.parent.view.dialog.SFActionListDialog;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BindChildActivity extends BaseActivity<BindChildPresenter> implements View.OnClickListener,
        IBindChildView, ChooseChildToBindView.ChildChoosedCallBack, SFActionListDialog.ClickPortActionDialogCallBack {

    private ChooseChildToBindView mChooseView;

    private EditText mChildNameEt;

    private Button mBindChildBtn;

    /**
     * Starts empty and is overwritten in initData with the extra, or with an empty string when the
     * extra is absent; every bind call sends this value.
     */
    private String mClazzCode = "";

    private SFActionListDialog mActionListDialog;

    private SFAlertDialog mAlertDialog;

    /**
     * Same-name students in the class, as the older BindChildBiz lists them.
     */
    private List<Student> students = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_child;
    }

    @Override
    public void initViews(Context context, View container, Bundle saveInstanse) {
        mChildNameEt = (EditText) findViewById(R.id.child_name_et);
        mBindChildBtn = (Button) findViewById(R.id.bind_child_btn);
    }

    @Override
    public void initListeners() {
        mBindChildBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        mClazzCode = bundle.getString("clazzCode", "");
        mHeader.setActionTitle(getName());
        // The presenter exists only from here on, so the click and dialog handlers below depend on
        // initData having run.
        presenter = new BindChildPresenter(true);
        presenter.attachView(this);
    }

    @Override
    public String getName() {
        return getString(R.string.focus_child);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bind_child_btn:
            // Taps that ActivityUtil.isFastClick flags are dropped, so a quick double tap does not
            // send two bind requests.
            if (!ActivityUtil.isFastClick()) {
                String childName = mChildNameEt.getText().toString();
                // Both flags false mark the first attempt; the retries below pass true for the
                // first flag after a bound-elsewhere prompt, and true for both after a same-name
                // child is chosen.
                presenter.bindChildToClazz(mClazzCode, childName, false, false);
            }
            break;
        default:
            break;
        }
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.fk_slide_in_from_left, R.anim.fk_slide_out_to_right);
    }

    /**
     * Copies the string array into a list for the dialog. onClick(String, int) compares the chosen
     * text with the continue_bind, feedback_immediately and cancel strings, so array entries that
     * differ from those strings trigger nothing.
     */
    private List<String> getActionList() {
        List<String> actionList = new ArrayList<String>();
        String[] items = getResources().getStringArray(R.array.child_bind_other_action_list);
        for (int i = 0; i < items.length; i++) {
            actionList.add(items[i]);
        }
        return actionList;
    }

    /**
     * 处理孩子被其他班级绑定的情况
     */
    private void dealHadBindOther(String childName, String clazzName, List<String> teacherNames,
            String clazzCode) {
        // The dialog is built once and reused; title, presenter-supplied content and action items
        // are reset on every call, so a repeat prompt shows current text.
        if (null == mActionListDialog) {
            mActionListDialog = new SFActionListDialog(this);
        }
        mActionListDialog.show();
        mActionListDialog.setTitileText(getString(R.string.please_notice));
        mActionListDialog.setmContentTv(presenter.getShowContent());
        mActionListDialog.setActionListText(getActionList(), this);
    }

    @Override
    public void onClick(String action, int position) {
        // Actions are matched by their displayed text, not by position; the name is reread from
        // the edit text, so edits made meanwhile are what get sent.
        if (action.equals(getString(R.string.continue_bind))) {
            presenter.bindChildToClazz(mClazzCode, mChildNameEt.getText().toString(), true, false);
        }
        else if (action.equals(getString(R.string.feedback_immediately))) {
            feedback();
        }
        else if (action.equals(getString(R.string.cancel))) {

        }
    }

    /**
     * 进入反馈界面
     */
    private void feedback() {
        // The suggestion text and student id come from the presenter's state after the failed bind
        // attempt.
        Bundle bundle = new Bundle();
        // 反馈明细
        bundle.putString("suggestion", presenter.getSuggestion());
        bundle.putBoolean("isFromNotice", false);
        bundle.putString("studentId", presenter.getmStudentId());
        // Request code 24 is not handled in onActivityResult, so returning from feedback leaves
        // the binding state unchanged.
        startActivityForResult(FeedbackActivity.class, 24, bundle);
    }

    private void setResultOkAndfinish() {
        setResult(RESULT_OK);
        finish();
    }

    private void dealSameNameInClazz(final List<Child> childrenList, final String childName) {
        // A new chooser is built for every prompt; its inline callback, not this activity's
        // chooseChild, handles the pick.
        mChooseView = new ChooseChildToBindView(this, childrenList);
        mChooseView.setCallBack(new ChooseChildToBindView.ChildChoosedCallBack() {

            @Override
            public void chooseChild(Child child) {
                // The chosen number is stored on the presenter before the retry with both flags
                // true, then the chooser is dismissed.
                presenter.setmNumber(child.getNumber());
                presenter.bindChildToClazz(mClazzCode, mChildNameEt.getText().toString(), true,
                        true);
                mChooseView.dismiss();
            }
        });
        mChooseView.show();
    }

    @Override
    public void chooseChild(Child child) {
        String childName = mChildNameEt.getText().toString();
        presenter.chooseNumberChildBindToServer(child.getNumber(),
                mClazzCode, childName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 22, -1 (RESULT_OK) continues the bind with the current name and 0
        // (RESULT_CANCELED) clears the presenter's number; other codes are ignored.
        if (requestCode == 22) {
            switch (resultCode) {
            case -1:
                String childName = mChildNameEt.getText().toString();
                presenter.continueBindChildToServer(mClazzCode, childName);
                break;

            case 0:
                presenter.setmNumber("");
                break;

            default:
                break;
            }

        }
    }

    @Override
    public void leftBtnClick() {
        // The header's back button closes an open action dialog first and only leaves the screen
        // when none is showing.
        if (mActionListDialog != null && mActionListDialog.isShowing()) {
            mActionListDialog.dismiss();
        }
        else {
            super.leftBtnClick();
        }
    }

    @Override
    public void showNetNullToast(int netstatus) {
        mLayerHelper.showToastFail(netstatus);
    }

    @Override
    public void showErrorMsg(int msgId) {
        // The spinner from showConfirmingChildName is hidden before the toast; each outcome
        // callback below does the same.
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(msgId);
    }

    @Override
    public void showConfirmingChildName(int status) {
        mLayerHelper.showTurningView(status);
    }

    @Override
    public void childHasBindOther(String childName, String vClassName,
            List<String> vClassTeachers, String vClassCode) {
        mLayerHelper.hideTurningView();
        dealHadBindOther(childName, vClassName, vClassTeachers, vClassCode);
    }

    @Override
    public void bindSuccess(int status) {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastOk(status);
        // ClazzManageActivity starts this screen with request 21 and closes itself when it sees
        // this RESULT_OK.
        setResult(RESULT_OK);
        back();
    }

    /**
     * 班级中已绑定同名学生
     * @param children
     */
    @Override
    public void clazzHasSameNameChild(final List<Child> children, final String studentName) {
        mLayerHelper.hideTurningView();
        // 配置相关提示对话框
        String mDialogTitle = getString(R.string.please_notice);
        // The message takes the number of same-name children and the typed name, for example 2 and
        // the name, as its two format arguments.
        String mContent = String.format(Locale.getDefault(),
                getString(R.string.choose_one_from_children_of_same_names), children.size(), studentName);
        String mOkText = getString(R.string.choose_child);
        String mCancelText = getString(R.string.cancel);
        // The first call builds the dialog with title and content; later calls reset theme, title
        // and content on the same instance. Button texts and listener are applied after show on
        // every call.
        if (null == mAlertDialog) {
            mAlertDialog = new SFAlertDialog(this, mDialogTitle, mContent);
        }
        else {
            mAlertDialog.setTitle(mDialogTitle);
            mAlertDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mAlertDialog.setContent(mContent);
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
        mAlertDialog.setOKText(mOkText);
        mAlertDialog.setCancelText(mCancelText);

        // The listener is replaced on each call, so OK always opens the chooser with the children
        // list from the latest report; cancel and single-OK do nothing.
        mAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {

            @Override
            public void clickOk(String inputText, int num) {
                dealSameNameInClazz(children, studentName);
            }

            @Override
            public void clickCancel(int num) {

            }

            @Override
            public void singleOk(String inputText, int num) {

            }
        });
    }

    public List<Student> getStudents() {
        return students;
    }

    /**
     * Replaces the stored reference rather than copying the list's contents.
     */
    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public String getClazzCode() {
        return mClazzCode;
    }

    public EditText getmChildNameEt() {
        return mChildNameEt;
    }
}
