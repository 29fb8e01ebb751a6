/*
 * Drives LoginPresenter directly with Screen, a view that only records what it is shown, against
 * StandIn. setUp grants two permissions, initialises the app's permission data, and waits until
 * the SDK service exists and accepts a heartbeat before attaching the view. Each login goes
 * through login(), which waits for one more toast, so the tests read the presenter's answer from
 * view.lastToast(). The captcha counters and the main bundle record the other outcomes, and
 * reflection into Data ages a captcha or removes a pupil's record.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login failure branches: what the presenter shows for each code the long connection answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private Data data;
    private final Screen view = new Screen();
    private final LoginPresenter presenter = new LoginPresenter(true);

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
        MTApplication app = (MTApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.initPermissionData();
        // A login sent before the SDK's long connection is up fails at once (-1), as with no network.
        final Messages.Packet probe = Messages.Packet.newBuilder().setCommand(Messages.Command.HEARTBEAT).build();
        // send returns false while the long connection is down, so the probe heartbeat is resent
        // until one goes out.
        StandIn.await("the SDK's connection", () -> MtSdkServiceManager.getSdkService() != null
                && MtSdkServiceManager.getSdkService().send(probe));
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        presenter.detachView();
        StandIn.stop();
    }

    @Test
    public void threeWrongPasswordsAskForACaptchaWhichIsChecked() throws Exception {
        // Each of the three wrong passwords gets its own no_or_password_error toast. After the
        // third, the presenter shows the captcha row once and loads one image.
        for (int i = 1; i <= 3; i++) {
            login("Wrong1234", "", false);
            assertEquals(R.string.no_or_password_error, view.lastToast());
        }
        StandIn.await("captcha", () -> view.captchas == 1);
        assertEquals(1, view.captchaRows);

        // A wrong captcha with needIdentify true gives login_identify_code_error, and a new image
        // is loaded, making the count 2.
        login("Abc12345", "x", true);
        assertEquals(R.string.login_identify_code_error, view.lastToast());
        StandIn.await("new captcha", () -> view.captchas == 2);

        // The right captcha, aged on the server, gives login_identify_code_expire and a third
        // image.
        makeCaptchaStale(view.user);
        login("Abc12345", data.lastCaptcha(view.user), true);
        assertEquals(R.string.login_identify_code_expire, view.lastToast());
        StandIn.await("new captcha", () -> view.captchas == 3);

        // Called without login() because success shows no toast to wait on; jump2Main setting main
        // is the sign instead.
        presenter.login(view.user, "Abc12345", data.lastCaptcha(view.user), true);
        StandIn.await("main screen", () -> view.main != null);
    }

    @Test
    public void removedPupilAndNoConnection() throws Exception {
        view.user = "13800000004";
        // call("child", "st6") fetches the pupil's record, and call("remove", "children", record)
        // takes it out of the server's list, leaving this parent with none.
        call("remove", "children", call("child", "st6"));   // the school removes his only child's record
        login("Abc12345", "", false);
        assertEquals(R.string.student_info_delete, view.lastToast());

        // After the TCP side stops, the probe waits until the SDK's send fails; a login then
        // answers connect_service_fail.
        StandIn.tcp().stop();
        final Messages.Packet probe = Messages.Packet.newBuilder().setCommand(Messages.Command.HEARTBEAT).build();
        StandIn.await("the SDK to see the connection drop", () -> !MtSdkServiceManager.getSdkService().send(probe));
        login("Abc12345", "", false);
        assertEquals(R.string.connect_service_fail, view.lastToast());
    }

    /** Logs in through the presenter and waits for its answer (a toast). */
    private void login(String password, String captcha, boolean needIdentify) throws Exception {
        // The count is taken before the call so an earlier toast cannot satisfy the await.
        final int before = view.toasts.size();
        presenter.login(view.user, password, captcha, needIdentify);
        StandIn.await("login answer", () -> view.toasts.size() > before);
    }

    /** The stand-in's data beyond its calls: a captcha grown stale, a pupil's record removed. */
    @SuppressWarnings("unchecked")
    private void makeCaptchaStale(String user) throws Exception {
        // Reads Data's private captchas map, keyed by user, and writes 0L into slot 1 of that
        // user's entry; the next check with that captcha then answers expired.
        Field captchas = Data.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        ((Map<String, Object[]>) captchas.get(data)).get(user)[1] = 0L;
    }

    private Object call(String method, Object... args) throws Exception {
        // Matches only by name and argument count and returns the first such method
        // getDeclaredMethods lists. When none matches it throws NoSuchMethodException.
        for (Method m : Data.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(data, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Records outcomes instead of showing them: message ids and texts go into toasts, and
     * loginFail adds the text "loginFail", so login() also returns on it.
     */
    private static class Screen implements IUserLoginView {
        String user = "13800000001";
        final List<Object> toasts = new ArrayList<Object>();
        int captchaRows;
        int captchas;
        Bundle main;

        Object lastToast() {
            return toasts.get(toasts.size() - 1);
        }

        @Override public void showToast(int type, int messageId) { toasts.add(messageId); }
        @Override public void showToast(int type, String message) { toasts.add(message); }
        @Override public void showIdentifyCodeView() { captchaRows++; }
        /**
         * Fails the test when a captcha image is null, so each counted captcha is a real image.
         */
        @Override public void refreshCodeView(Bitmap codePic) { assertNotNull(codePic); captchas++; }
        /**
         * Any failure to load a captcha fails the test at once.
         */
        @Override public void showFailureCodeView() { throw new AssertionError("no captcha"); }
        @Override public void jump2Main(Bundle bundle) { main = bundle; }
        @Override public void loginFail() { toasts.add("loginFail"); }
        @Override public String getLoginUsername() { return user; }
        /**
         * The password the view reports is always Abc12345, whatever a test passes to login.
         */
        @Override public String getLoginPsd() { return "Abc12345"; }
        @Override public void hideHistoryLoginIv() { }
        @Override public void showHistoryLoginIv() { }
        @Override public void setLoginUsername(String username) { }
        @Override public void showLoading(int messageId) { }
        @Override public void hideLoading() { }
        @Override public void afterDelHasMoreAccount(HistoryLoginInfo info) { }
        @Override public void afterDelHasNoAccount() { }
    }
}
