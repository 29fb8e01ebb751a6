/*
 * Tests joining a class by its code and binding a child, including empty, unknown, already bound,
 * shared and contested names, then the class list, the children list with unbinding and face photo
 * upload, and the welcome dialog. Each test starts a fresh backend and logs a parent in through
 * the login screen. Helpers chain: joinClass opens the class screen from More, bindScreen types a
 * code and opens the bind screen with the intent the app started, bind types a name and taps.
 * bindScreen keeps that intent in bindIntent so a test can hand the bind result back to the class
 * screen. Results are checked by toasts, dialogs and the parent's child ids in backend.Data.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.view.ChooseChildToBindView;
import com.prirator.android.mt.parent.activity.children.signup.FreshmanSignUpActivity;
import com.prirator.android.mt.parent.activity.feedback.FeedbackActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.activity.personprofile.UploadHeadPhotoActivity;
import com.prirator.android.mt.parent.view.dialog.SFActionListDialog;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.WelcomeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Children and classes: join a class, bind a child, my classes, children and their photos, welcome. */
@RunWith(RobolectricTestRunner.class)
public class ClazzAndChildrenTest {
    /**
     * Used both to log in and to look the parent up in backend.Data.
     */
    private static final String PARENT = "13800000001";
    private backend.Data data;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    private ClazzManageActivity joinClass() throws Exception {
        // Logs in as PARENT and opens ClazzManageActivity from the More page's class row.
        return Screens.openFromMore(Screens.logInOnLoginScreen(PARENT, "Abc12345"), R.id.class_manage_rl, ClazzManageActivity.class);
    }

    /** The intent that opened the bind screen, to hand its result back. */
    private Intent bindIntent;

    private BindChildActivity bindScreen(ClazzManageActivity manage, String code) throws Exception {
        ((EditText) manage.findViewById(R.id.clazz_code_et)).setText(code);
        manage.findViewById(R.id.join_class_btn).performClick();
        // The next started activity must be the bind screen, carrying the typed code as its
        // clazzCode extra.
        bindIntent = Screens.nextIntent(BindChildActivity.class);
        assertEquals(code, bindIntent.getStringExtra("clazzCode"));
        return Screens.open(BindChildActivity.class, bindIntent);
    }

    private void bind(BindChildActivity bind, String name) {
        ((EditText) bind.findViewById(R.id.child_name_et)).setText(name);
        // Taps the bind button; the result shows up later as a toast or dialog, which callers
        // await.
        Screens.tap(bind.findViewById(R.id.bind_child_btn));
    }

    @Test
    public void joinClassByCodeAndBindAChild() throws Exception {
        ClazzManageActivity manage = joinClass();
        BindChildActivity bind = bindScreen(manage, "100001");
        bind(bind, "李华");
        Screens.awaitToast(R.string.focus_success);
        // Binding finishes the bind screen, and the child ids now include st3.
        assertTrue(bind.isFinishing());
        assertTrue(data.findParentByPhone(PARENT).getChildIds().contains("st3"));
        // Handing RESULT_OK back through the same intent makes the class screen finish as well.
        shadowOf(manage).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void classCodeEmptyOrUnknown() throws Exception {
        ClazzManageActivity manage = joinClass();
        // An empty code only gives a toast.
        manage.findViewById(R.id.join_class_btn).performClick();
        Screens.awaitToast(R.string.input_clazz_code);
        ((EditText) manage.findViewById(R.id.clazz_code_et)).setText("999999");
        manage.findViewById(R.id.join_class_btn).performClick();
        Screens.awaitToast(R.string.clazz_code_no_exist);
        // Neither the empty nor the unknown code started any activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void childNameEmptyUnknownBoundAlreadyOrTwoPupilsOfThatName() throws Exception {
        // One bind screen takes every case in turn; each rejected name leaves it open for the
        // next: empty, unknown, then a child this parent already has.
        BindChildActivity bind = bindScreen(joinClass(), "100001");
        bind(bind, "");
        Screens.awaitToast(R.string.toast_input_child_name);
        bind(bind, "无此人");
        Screens.awaitToast(R.string.name_no_exist);
        bind(bind, "王小明");
        Screens.awaitToast(R.string.not_bind_again);

        bind(bind, "张伟");
        // A name shared by two pupils: confirming the alert opens a chooser listing both, and
        // clicking position 1 binds the second pupil, st5.
        Screens.awaitDialog(SFAlertDialog.class).findViewById(R.id.vw_alert_ok).performClick();
        Dialog chooser = Screens.awaitDialog(ChooseChildToBindView.class);
        ListView pupils = chooser.findViewById(R.id.same_student_lv);
        assertEquals(2, pupils.getAdapter().getCount());
        pupils.performItemClick(null, 1, 1);
        Screens.awaitToast(R.string.focus_success);
        assertTrue(data.findParentByPhone(PARENT).getChildIds().contains("st5"));
    }

    @Test
    public void childBoundByAnotherParentAppealsThenBindsAnyway() throws Exception {
        BindChildActivity bind = bindScreen(joinClass(), "100002");
        bind(bind, "赵强");
        Dialog notice = Screens.awaitDialog(SFActionListDialog.class);
        // The notice names the other parent by a masked phone number.
        assertTrue(StandIn.texts(notice.getWindow().getDecorView()).toString().contains("138****0004"));
        ListView actions = notice.findViewById(R.id.lv_action_port);
        // The appeal action opens FeedbackActivity with the contested pupil's id, st6, and sending
        // the feedback finishes it.
        Screens.tapRow(actions, bind.getString(R.string.feedback_immediately));
        Intent appeal = Screens.nextIntent(FeedbackActivity.class);
        assertEquals("st6", appeal.getStringExtra("studentId"));
        FeedbackActivity feedback = Screens.open(FeedbackActivity.class, appeal);
        Screens.tap(feedback.findViewById(R.id.tv_feedback));
        StandIn.await("the appeal sent", feedback::isFinishing);

        // Shows the same notice again to take its other action, continuing the bind, which then
        // succeeds.
        notice.show();
        Screens.tapRow(actions, bind.getString(R.string.continue_bind));
        Screens.awaitToast(R.string.focus_success);
        assertTrue(data.findParentByPhone(PARENT).getChildIds().contains("st6"));
    }

    @Test
    public void myClassesAndClassInfo() throws Exception {
        ClazzManageActivity manage = joinClass();
        // The header's right button opens the list of this parent's classes, which fills after
        // loading, hence the wait for two rows.
        manage.findViewById(R.id.vw_action_right_ll).performClick();
        ClazzsListActivity list = Screens.next(ClazzsListActivity.class);
        ListView clazzs = list.findViewById(R.id.clazz_lv);
        StandIn.await("the classes", () -> clazzs.getAdapter().getCount() == 2);
        Screens.tapRow(clazzs, "三年级(2)班");
        ClazzInfoActivity info = Screens.next(ClazzInfoActivity.class);
        // The class info screen must show the school, the class name and its code.
        assertTrue(StandIn.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("实验小学", "三年级(2)班",
                "100002")));
    }

    private ChildrenListActivity children() throws Exception {
        ChildrenListActivity list = Screens.openFromMore(Screens.logInOnLoginScreen(PARENT, "Abc12345"), R.id.child_and_class_rl, ChildrenListActivity.class);
        ListView rows = list.findViewById(R.id.lv_children);
        // Waits for an adapter and two rows, since the list is filled only after its data arrives.
        StandIn.await("the children", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void childrenListAndUnbind() throws Exception {
        ChildrenListActivity list = children();
        ListView rows = list.findViewById(R.id.lv_children);
        // Builds row 1's view from the adapter, taps its unbind link and confirms the latest
        // dialog; only st1 is left bound.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_unbind_child).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("one child left", () -> rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("st1"), data.findParentByPhone(PARENT).getChildIds());
    }

    @Test
    public void childFacePhotoGoesToReview() throws Exception {
        ChildrenListActivity list = children();
        ListView rows = list.findViewById(R.id.lv_children);
        // The first child's row shows the upload prompt "请上传" before any photo exists.
        assertTrue(Screens.shows(rows.getAdapter().getView(0, null, rows), "请上传"));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.stu_pic_rl).performClick();
        UploadHeadPhotoActivity upload = Screens.next(UploadHeadPhotoActivity.class);
        upload.findViewById(R.id.click_upload_tv).performClick();
        Intent picker = Screens.nextIntent(PhotoPicker.class);
        File photo = Screens.picture("face.png");
        Intent picked = new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS,
                new ArrayList<String>(Arrays.asList(photo.getPath())));
        // Answers the picker intent with one picture path under KEY_SELECTED_PHOTOS, as the picker
        // would return it.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, picked);
        Screens.awaitToast(R.string.commit_success);
        // After the upload the row shows "待审核" instead of the prompt.
        StandIn.await("the review state in the list", () -> Screens.shows(rows.getAdapter().getView(0, null, rows),
                "待审核"));
    }

    private Dialog welcome() throws Exception {
        // Logs in as a different parent, whose login is followed by WelcomeDialog.
        Screens.logInOnLoginScreen("13800000003", "Abc12345");
        return Screens.awaitDialog(WelcomeDialog.class);
    }

    @Test
    public void welcomeDialogJoinsAClass() throws Exception {
        welcome().findViewById(R.id.activity_welcome_join_class).performClick();
        Screens.next(ClazzManageActivity.class);
    }

    @Test
    public void welcomeDialogOpensEnrolment() throws Exception {
        Dialog welcome = welcome();
        welcome.findViewById(R.id.activity_welcome_freshman_regist).performClick();
        // The enrolment button closes the dialog before the sign-up screen opens.
        assertFalse(welcome.isShowing());
        Screens.next(FreshmanSignUpActivity.class);
    }
}
