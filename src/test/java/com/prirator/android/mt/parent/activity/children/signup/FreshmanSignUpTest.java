/*
 * Walks new-pupil enrolment in FreshmanSignUpActivity, whose pages are fragments swapped in
 * fragment_container: the school code check, the brochure, the batch list, the form, the records
 * and a record's detail. Helpers always act on the page currently on top: page waits until the top
 * fragment has the wanted type and is resumed, next taps that page's header right button, and
 * newForm chains code, brochure and batch to reach an empty form. Form helpers find rows by label
 * and drive text fields, selection dialogs and the photo picker's result. Checks read toasts and
 * the lists backend.Data holds, reached by reflection. Two tests host fragments directly and one
 * opens StudentSignUpActivity, each with the arguments it reads.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordGroup;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectDialog;
import com.prirator.android.mt.parent.view.signup.SignUpFormView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New-pupil enrolment: school code, brochure, batch, the form and its records. */
@RunWith(RobolectricTestRunner.class)
public class FreshmanSignUpTest {
    /**
     * An identity number the form accepts and that no record holds yet; the submit test expects it
     * stored on the new record.
     */
    private static final String VALID_ID = "110105201905060010";
    private backend.Data data;
    private FreshmanSignUpActivity signUp;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        // Logs in and opens the sign-up screen from the More page's enrolment row.
        signUp = Screens.openFromMore(Screens.logInOnLoginScreen("13800000001", "Abc12345"), R.id.freshman_registration_rl, FreshmanSignUpActivity.class);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) throws Exception {
        StandIn.await(type.getSimpleName(), () -> {
            Fragment top = signUp.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(top) && top.isResumed();
        });
        return (T) signUp.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void schoolCode(String code) throws Exception {
        // Waits for the code page on top, types the code and taps confirm.
        View verify = page(VerifySchoolCodeFragment.class).getView();
        ((EditText) verify.findViewById(R.id.et_school_code_input)).setText(code);
        verify.findViewById(R.id.ll_sure).performClick();
    }

    /** The right button in the header of the page on top. */
    private void next() {
        // Looks the top fragment up at call time, so the same helper serves the brochure, form and
        // detail pages.
        signUp.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.vw_action_right_ll).performClick();
    }

    private SignUpFormView newForm() throws Exception {
        // Code 310001 opens the brochure; its next button leads to a batch list that must show
        // exactly one batch, which is tapped to reach the form.
        schoolCode("310001");
        page(AdmissionBrochureFragment.class);
        next();
        ListView batches = page(ChooseEnrollListFragment.class).getView().findViewById(R.id.lv_enroll_list);
        StandIn.await("the batches", () -> batches.getAdapter().getCount() == 1);
        Screens.tapRow(batches, "2025年秋季一年级新生");
        return page(FillSignUpFormFragment.class).getView().findViewById(R.id.signup_form_view);
    }

    /** The form row with that label. */
    private static View row(SignUpFormView form, String label) {
        // Checks only direct children of the form and returns the first whose label contains the
        // text, so a label holding that text as part of a longer one can match too. Throws
        // AssertionError when none matches.
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            TextView name = row.findViewById(R.id.form_row_label_tv);
            if (name != null && name.getText().toString().contains(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Types into a row and moves on, as focus leaving the field does. */
    private static void type(SignUpFormView form, String label, String text) {
        EditText field = row(form, label).findViewById(R.id.form_row_input_et);
        // Fails with the label as message if the row is read-only.
        assertTrue(label, field.isEnabled());
        field.setText(text);
        // Calls the focus listener with hasFocus false by hand, since the form runs its field
        // checks when focus leaves and setText alone moves no focus.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static void choose(View tap, String item) throws Exception {
        tap.performClick();
        Screens.awaitDialog(SFSelectDialog.class);
        Screens.choose(item);
    }

    private void addPictures(SignUpFormView form, String label, int count) throws Exception {
        // Picks "图片" in the row's choose dialog, then answers the picker with count generated
        // files named label plus index, e.g. count 2 on "照片" gives "照片0.png" and "照片1.png".
        choose(row(form, label).findViewById(R.id.form_row_choose_action_rl), "图片");
        Intent picker = Screens.nextIntent(PhotoPicker.class);
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            paths.add(Screens.picture(label + i + ".png").getPath());
        }
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
    }

    /** A list the stand-in holds. */
    @SuppressWarnings("unchecked")
    private List<JSONObject> data(String name) throws Exception {
        // The method is looked up with getDeclaredMethod and made accessible, so the test can call
        // it whatever its access.
        java.lang.reflect.Method list = backend.Data.class.getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        return (List<JSONObject>) list.invoke(data, name);
    }

    private List<JSONObject> records() throws Exception {
        return data("enrollRecords");
    }

    @Test
    public void schoolCodeWrongNotStartedEndedOrWithoutForm() throws Exception {
        // Each row pairs a code with the toast text it must bring; after all four the code page is
        // still on top.
        String[][] cases = {{"99999", signUp.getString(R.string.school_code_error)},
                {"310002", signUp.getString(R.string.signup_hasnt_started)},
                {"310003", signUp.getString(R.string.signup_finished)},
                {"310004", signUp.getString(R.string.enroll_list_not_exist)}};
        for (String[] c : cases) {
            schoolCode(c[0]);
            Screens.awaitToast(c[1]);
        }
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof VerifySchoolCodeFragment);
    }

    @Test
    public void schoolCodeOpensTheBrochure() throws Exception {
        schoolCode("310001");
        View brochure = page(AdmissionBrochureFragment.class).getView();
        assertEquals("2025年秋季招生简章", ((TextView) brochure.findViewById(R.id.tv_brochure_title)).getText().toString());
        // The brochure body is loaded into the web view through loadDataWithBaseURL, so its data
        // is checked rather than a URL.
        assertTrue(shadowOf((android.webkit.WebView) brochure.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL()
                .data.contains("招生对象"));
    }

    @Test
    public void fillTheFormWithTwoPicturesAndSubmit() throws Exception {
        SignUpFormView form = newForm();
        type(form, "姓名", "李小华");
        choose(row(form, "性别").findViewById(R.id.option_tv), signUp.getString(R.string.woman));
        type(form, "身份证号", VALID_ID);
        type(form, "监护人电话", "13800000001");
        addPictures(form, "照片", 2);
        next();
        Screens.awaitToast(R.string.enroll_info_commit_success);
        assertTrue(signUp.isFinishing());
        // The newest record is the last one; picking woman stores userSex 1.
        JSONObject record = records().get(records().size() - 1);
        assertEquals(VALID_ID, record.getString("userIdNumber"));
        assertEquals(1, record.getIntValue("userSex"));
        // Entry 6 of values holds the picture field, whose value joins the two uploaded files with
        // ";", so splitting gives 2 parts.
        assertEquals(2, record.getJSONArray("values").getJSONObject(6).getString("fieldValue").split(";").length);
    }

    @Test
    public void formWithTheOptionalIdNumberLeftEmptyIsSent() throws Exception {
        // the school asks for the identity number without requiring it
        data("enrollSchools").get(0).getJSONArray("batches").getJSONObject(0).getJSONArray("groups").getJSONObject(0)
                .getJSONArray("data").getJSONObject(2).put("mustType", 0);
        SignUpFormView form = newForm();
        type(form, "姓名", "李小华");
        choose(row(form, "性别").findViewById(R.id.option_tv), signUp.getString(R.string.woman));
        type(form, "监护人电话", "13800000001");
        next();
        // The progress dialog shows that the form passed its own checks and was sent; the
        // rejection then comes back from the backend.
        Screens.awaitDialog(SFProgressDialog.class);
        // the stand-in wants a valid identity number with every sign-up, and says so
        Screens.awaitToast(R.string.identity_card_number_is_error);
    }

    @Test
    public void formRequiredFieldInvalidIdNumberOrSignedUpAlready() throws Exception {
        SignUpFormView form = newForm();
        // Submitting an empty form names the first missing required field, "姓名", through
        // please_input_s.
        next();
        Screens.awaitToast(signUp.getString(R.string.please_input_s, "姓名"));
        // Leaving the field with a number that fails the check gives id_number_error; one already
        // on a record gives id_number_has_sign_up.
        type(form, "身份证号", "110105201905060011");
        Screens.awaitToast(R.string.id_number_error);
        type(form, "身份证号", "110105201803150023");
        Screens.awaitToast(R.string.id_number_has_sign_up);
        type(form, "姓名", "王小明");
        choose(row(form, "性别").findViewById(R.id.option_tv), signUp.getString(R.string.man));
        type(form, "监护人电话", "13800000001");
        next();
        // A full form for an already registered child is refused, so no record is added.
        Screens.awaitToast(R.string.child_has_registered);
        assertEquals(1, records().size());
    }

    @Test
    public void recordDetailEditAndResubmit() throws Exception {
        // The records entry is enabled only once records have loaded; it is opened with an
        // ACTION_UP touch event, not a click.
        StandIn.await("the records", () -> page(VerifySchoolCodeFragment.class).getView()
                .findViewById(R.id.ll_show_registed_schools).isEnabled());
        View records = page(VerifySchoolCodeFragment.class).getView().findViewById(R.id.ll_show_registed_schools);
        long now = SystemClock.uptimeMillis();
        records.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ExpandableListView list = page(EntryRecordListFragment.class).getView().findViewById(R.id.entry_record_list);
        assertTrue(Screens.shows(list.getExpandableListAdapter().getGroupView(0, true, null, list), "王小明"));
        // Flat position 1 is the first child under group 0 while that group is expanded.
        list.performItemClick(null, 1, 0);

        View detail = page(EntryRecordDetailFragment.class).getView();
        StandIn.await("the form", () -> Screens.shows(detail, "110105201803150023"));
        // From the detail the header button opens the form filled with the record, and
        // resubmitting changes that record: the count stays 1 and its values hold the new phone.
        next();
        SignUpFormView form = page(FillSignUpFormFragment.class).getView().findViewById(R.id.signup_form_view);
        assertEquals("王小明", ((TextView) row(form, "姓名").findViewById(R.id.form_row_input_et)).getText().toString());
        type(form, "监护人电话", "13900000009");
        next();
        Screens.awaitToast(R.string.enroll_info_commit_success);
        assertEquals(1, records().size());
        assertTrue(records().get(0).getJSONArray("values").toString().contains("13900000009"));
    }

    // Screens that nothing opens but the manifest declares, opened with what they read.

    private <T extends Fragment> View host(T fragment) throws Exception {
        // Adds the fragment over the current page with a back stack entry, then waits until it is
        // on top and resumed.
        signUp.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
        return page(fragment.getClass()).getView();
    }

    @Test
    public void downloadSignUpFormMailsIt() throws Exception {
        EnrollRecordGroup record = new EnrollRecordGroup();
        record.setRecordId("er1");
        record.setUserName("王小明");
        // Builds the email variant for a record group with id er1; sending stores the typed
        // address in enrollEmails.
        View mail = host(DownloadSignUpFormFragment.newInstance(DownloadSignUpFormFragment.TYPE_SEND_TO_EMAIL, record));
        ((EditText) mail.findViewById(R.id.input_email)).setText("wang@example.com");
        mail.findViewById(R.id.action_btn).performClick();
        Screens.awaitToast(R.string.send_email_success);
        assertEquals("wang@example.com", data("enrollEmails").get(0).getString("address"));
    }

    @Test
    public void fillIdentityInfoFindsTheChildSignedUp() throws Exception {
        School school = new School();
        school.setSchoolId("es1");
        school.setSchoolName("实验小学");
        school.setCode(310001L);
        // The end time is one day, 86400000 ms, after now, written as a millisecond string.
        school.setEndTime(String.valueOf(System.currentTimeMillis() + 86400000L));
        View identity = host(FillIdentityInfoFragment.newInstance(school));
        ((EditText) identity.findViewById(R.id.child_identify_num_et)).setText("110105201803150023");
        ((EditText) identity.findViewById(R.id.child_name_et)).setText("王小明");
        identity.findViewById(R.id.next_btn).performClick();
        Screens.awaitToast(R.string.child_has_registered);
    }

    @Test
    public void studentSignUpPageGetsAPicturePicked() throws Exception {
        // Opened with no intent; the page builds its URL from configuration and the session token.
        StudentSignUpActivity page = Screens.open(StudentSignUpActivity.class, null);
        android.webkit.WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the sign-up address plus the session's edu token as a query; opening it must
        // return a page with the child's name.
        assertEquals(APPConfiguration.getNewSignUpUrl() + "?token=" + UserSession.getInstance().getEduToken(), url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("王小明"));
        }
        Object bridge = shadowOf(web).getJavascriptInterface("web_js_bridge");
        // Calls showSelectPicture(0, 3) on the registered JavaScript interface by reflection, as
        // the page's script would.
        java.lang.reflect.Method select = bridge.getClass().getMethod("showSelectPicture", int.class, int.class);
        select.setAccessible(true);
        select.invoke(bridge, 0, 3);
        Intent picker = Screens.nextIntent(PhotoPicker.class);
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(Screens.picture("picked.png").getPath());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        StandIn.await("the picture id handed to the page", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Takes the text between the first and last single quote of the last evaluated script as
        // the file id, which backend.Data must know, so the picture was uploaded before its id was
        // handed to the page.
        String fileId = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
        assertTrue(script, data.file(fileId) != null);
    }
}
