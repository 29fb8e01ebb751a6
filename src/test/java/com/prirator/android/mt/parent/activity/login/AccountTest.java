/*
 * Runs the phone-number account flows against the backend data returned by StandIn.start:
 * registering, a number that is already taken, forgot password, and the forced reset after logging
 * in with a password the app warns is too simple. checkPhone fills the verification page, asks for
 * an SMS code, waits until the backend records one, then submits either that code or a given wrong
 * one. Only with the real code does it return the opened password page. setPassword completes that
 * page, and back() steps down to the page below to check what it shows. Assertions read the
 * backend data directly, so a changed password is checked with checkPassword rather than through
 * the screens.
 */
package com.prirator.android.mt.parent.activity.login;

import static com.prirator.android.mt.parent.Screens.awaitDialog;
import static com.prirator.android.mt.parent.Screens.awaitToast;
import static com.prirator.android.mt.parent.Screens.back;
import static com.prirator.android.mt.parent.Screens.next;
import static com.prirator.android.mt.parent.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.view.dialog.WelcomeDialog;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Data;

/** Register by phone, forgot password and the forced reset: the phone check, then the password page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Data data;

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** Number and SMS code on the verification page; the next step opens the password page. */
    private SetPasswordActivity checkPhone(VerifyPhoneNumberActivity verify, String phone, String code) throws Exception {
        type(verify, R.id.fill_phonenumber_et, phone);
        verify.findViewById(R.id.gain_sms_code_tv).performClick();
        // The code is known only once the backend has stored it, which happens after the request,
        // so the test polls for it.
        StandIn.await("the SMS code", () -> data.lastSmsCode(phone) != null);
        // A null code means type the real recorded code; any other value is typed as given, to
        // test a mismatch.
        type(verify, R.id.fill_sms_code_et, code == null ? data.lastSmsCode(phone) : code);
        verify.findViewById(R.id.go_next_step_tv).performClick();
        // A given code is expected to fail, so no password page is awaited and null is returned.
        return code == null ? next(SetPasswordActivity.class) : null;
    }

    private void setPassword(SetPasswordActivity page, String password) throws Exception {
        type(page, R.id.et_password_input, password);
        page.findViewById(R.id.tv_set_pwd_accomplish).performClick();
        // Waiting for the page to finish is how the test knows the password request has completed.
        StandIn.await("the password set", page::isFinishing);
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        LoginActivity login = Screens.loginScreen();
        login.findViewById(R.id.register_tv).performClick();
        VerifyPhoneNumberActivity verify = next(VerifyPhoneNumberActivity.class);
        SetPasswordActivity page = checkPhone(verify, "13900000009", null);
        setPassword(page, "Reg12345");
        // Stepping back page by page checks that the registered number is handed back into the
        // login field.
        back(page, verify);
        back(verify, login);
        assertEquals("13900000009", Screens.text(login, R.id.username_et));

        // The new account's login ends on the welcome dialog; it shows only after the login
        // request, so it is polled.
        Screens.logIn(login, "13900000009", "Reg12345");
        StandIn.await("the welcome dialog", () -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeringATakenNumberOffersLogin() throws Exception {
        LoginActivity login = Screens.loginScreen();
        login.findViewById(R.id.register_tv).performClick();
        VerifyPhoneNumberActivity verify = next(VerifyPhoneNumberActivity.class);
        type(verify, R.id.fill_phonenumber_et, "13800000001");
        verify.findViewById(R.id.gain_sms_code_tv).performClick();
        // For a taken number, the registered-number dialog appears instead of a code being sent.
        awaitDialog(verify.getString(R.string.phone_num_registered));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_cancel).performClick();
        assertTrue(verify.isFinishing());
        // No SMS code was ever recorded for the taken number.
        assertEquals(null, data.lastSmsCode("13800000001"));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        LoginActivity login = Screens.loginScreen();
        login.findViewById(R.id.login_problem_tv).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.vw_select_list_lv);
        // The first item of the login-problem list opens the forgot-password path.
        items.performItemClick(items.getChildAt(0), 0, 0);
        VerifyPhoneNumberActivity verify = next(VerifyPhoneNumberActivity.class);
        // A wrong code goes in first; the page stays open and shows the mismatch toast.
        checkPhone(verify, "13800000001", "135790");
        awaitToast(R.string.mobile_sms_code_no_matching);

        // The real code was recorded by the request made inside checkPhone, and the same
        // verification page is reused.
        type(verify, R.id.fill_sms_code_et, data.lastSmsCode("13800000001"));
        verify.findViewById(R.id.go_next_step_tv).performClick();
        SetPasswordActivity page = next(SetPasswordActivity.class);
        setPassword(page, "New12345");
        awaitToast(R.string.get_back_password_success);
        back(page, verify);
        assertTrue(verify.isFinishing());
        // The old password no longer matches in the backend.
        assertFalse(data.checkPassword(data.findParentByPhone("13800000001"), "Abc12345"));
        Screens.logIn(login, "13800000001", "New12345");
    }

    @Test
    public void unsafePasswordIsResetBeforeTheWelcomeDialog() throws Exception {
        // Data.child is private, so reflection reaches child record st1 to clear its class code
        // before the login.
        Method child = Data.class.getDeclaredMethod("child", String.class);
        child.setAccessible(true);
        ((JSONObject) child.invoke(data, "st1")).put("clazzCode", "");   // his child has left its class
        // This parent's stored password triggers the too-simple warning dialog after login.
        MainActivity main = Screens.logIn("13800000002", "123456");
        awaitDialog(main.getString(R.string.warning_password_too_simple));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_single).performClick();
        VerifyPhoneNumberActivity verify = next(VerifyPhoneNumberActivity.class);
        // The back action is hidden on this path, so the reset cannot be skipped.
        assertFalse(verify.findViewById(R.id.vw_action_left_ll).isShown());
        SetPasswordActivity page = checkPhone(verify, "13800000002", null);
        Screens.loggingInAgain(() -> {
            setPassword(page, "Safe12345");
            awaitToast(R.string.force_update_password_success);
        });
        back(page, verify);
        back(verify, main);
        // The backend now holds the new password for this parent.
        assertTrue(data.checkPassword(data.findParentByPhone("13800000002"), "Safe12345"));
        // checkNoBindChild: no child in a class, so the welcome dialog follows the reset
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }
}
