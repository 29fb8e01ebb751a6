/*
 * Calls the HTTP helper through presenters and through OkHttpManager itself, against StandIn, and
 * checks what each answer becomes for the caller. A code-0 value is parsed into beans, another
 * code is passed on as it is, and a network failure becomes code -1 with MSG_NET_ERROR. A revoked
 * token sets off LoginManager's background login, an altered signed answer is rejected, and an old
 * user agent raises MUST_TO_UPGRADE. Most tests first log in on a real LoginActivity so the
 * session holds a live eduToken, and then record what the presenter's view is shown in a list
 * polled by StandIn.await.
 */
package com.prirator.android.mt.parent.bridge.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.prirator.android.lib.BaseConstant;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.children.clazz.ClazzManagePresenter;
import com.prirator.android.mt.parent.biz.children.clazz.ClazzsListPresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IClazzListView;
import com.prirator.android.mt.parent.biz.children.clazz.IClazzManageView;
import com.prirator.android.mt.parent.biz.setting.ISettingView;
import com.prirator.android.mt.parent.biz.setting.SettingPresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.LoginManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import backend.Data;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTTP helper against the stand-in, as the presenters call it: the {code, value} envelope, the global
 * codes, network failure and the signed answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {

    /**
     * The server's data, used to revoke a token and to map a token back to its parent.
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
        MTApplication app = (MTApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission data is set up so the helpers that read the device, such as the user agent,
        // can run.
        app.initPermissionData();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** Logs in on the login screen over the long connection; returns the eduToken. */
    private static String login(String user, String password) throws Exception {
        // The session is cleared first so the token returned belongs to this login, not the one
        // before.
        UserSession.getInstance().clear();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username_et)).setText(user);
        ((EditText) screen.findViewById(R.id.psd_et)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
        // the login ends when the login screen has kept the account and opens the main screen
        StandIn.started(MainActivity.class);
        return UserSession.getInstance().getEduToken();
    }

    private static String storedPassword() {
        // Reads the stored encrypt_password from the user-info preferences, mode 0, private.
        return RuntimeEnvironment.getApplication().getSharedPreferences(FTSharedPrefManager.getPrefNameUserinfo(), 0)
                .getString("encrypt_password", null);
    }

    /** Code 0: the value text is parsed into the caller's bean; another code reaches the caller as it is. */
    @Test
    public void envelopeValueAndCodeReachThePresenter() throws Exception {
        login("13800000001", "Abc12345");
        final List<Object> shown = new ArrayList<Object>();
        ClazzsListPresenter list = new ClazzsListPresenter(false);
        list.attachView(clazzListView(shown));
        list.getChildClazzs();
        StandIn.await("classes", () -> !shown.isEmpty());
        // The list answer holds two classes, parsed into Clazz beans in server order.
        assertEquals(2, shown.size());
        assertEquals("一年级(1)班", ((Clazz) shown.get(0)).getClassName());
        assertEquals("三年级(2)班", ((Clazz) shown.get(1)).getClassName());

        shown.clear();
        ClazzManagePresenter code = new ClazzManagePresenter(false);
        code.attachView(new IClazzManageView() {
            public void showHasClazz(boolean isHasClazz) { }
            public void showNetErrorToast(int netStatus) { shown.add("net"); }
            public void showConfirmingCode(int status) { }
            public void confirmSuccess(String clazzCode) { shown.add("ok " + clazzCode); }
            public void clazzCodeNotExist(int status) { shown.add(status); }
            public void confirmFail(int errorCode) { shown.add("fail"); }
        });
        // 999999 is a class code the server does not know; the presenter passes
        // clazz_code_no_exist as the status to clazzCodeNotExist.
        code.confirmClazzCode("999999");
        StandIn.await("code check", () -> !shown.isEmpty());
        assertEquals(R.string.clazz_code_no_exist, shown.get(0));
    }

    /**
     * 10005 (token invalid): the presenter fails, TOKEN_INVALID goes out, and LoginManager finds the token
     * dead and logs in again in the background with the stored account, which gives a live token. The stored
     * password reads differently after each login with it.
     */
    @Test
    public void invalidTokenMakesLoginManagerLogInAgain() throws Exception {
        login("13800000001", "Abc12345");
        String firstSaved = storedPassword();
        // A second login with the same password stores a different value, and its token is the one
        // revoked below.
        final String old = login("13800000001", "Abc12345");
        assertNotEquals(firstSaved, storedPassword());
        // Without enable, LoginManager would not react to TOKEN_INVALID, and the background login
        // would never come.
        LoginManager.getInstance().enable(); // as MainActivity does
        // Revoking makes the server answer this token with 10005, so the next call fails with the
        // presenter's generic load-failure string.
        data.revokeToken(old);

        final List<Object> shown = new ArrayList<Object>();
        ClazzsListPresenter list = new ClazzsListPresenter(false);
        list.attachView(clazzListView(shown));
        list.getChildClazzs();
        StandIn.await("failure", () -> !shown.isEmpty());
        assertEquals("fail " + R.string.common_toast_load_fail_try_again, shown.get(0));

        // Waits for a token that is non-null and differs from the revoked one; the server must map
        // it to the same parent.
        StandIn.await("background login", () -> UserSession.getInstance().getEduToken() != null
                && !old.equals(UserSession.getInstance().getEduToken()));
        assertEquals("13800000001", data.parentByToken(UserSession.getInstance().getEduToken()).getMobile());
    }

    /** A non-2xx answer or a stopped server: code -1 with the network message. */
    @Test
    public void networkFailureIsMinusOne() throws Exception {
        // Gets the shared OkHttpManager through BridgeFactory, the same instance the presenters
        // use.
        OkHttpManager http = (OkHttpManager) BridgeFactory.getBridge(BridgeFactory.HTTP, RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<String>();
        // An unknown path answers non-2xx, recorded as "-1 " plus MSG_NET_ERROR.
        http.requestAsyncGet(MTApplication.getServer().getAppUrl() + "/services/no-such-call", recorder(answers),
                String.class);
        StandIn.await("404", () -> !answers.isEmpty());
        // After StandIn.stop the second request cannot connect and gives the same -1 answer, so
        // both entries match.
        StandIn.stop();
        http.requestAsyncGet(APPConfiguration.getChildClazzsListUrl(), recorder(answers), String.class);
        StandIn.await("stopped server", () -> answers.size() == 2);
        assertEquals("-1 " + OkHttpManager.MSG_NET_ERROR, answers.get(0));
        assertEquals("-1 " + OkHttpManager.MSG_NET_ERROR, answers.get(1));
    }

    /**
     * Signed call (verify-password): a correctly signed answer is accepted, a server code is a wrong
     * password, and an answer altered on the way fails the signature check.
     */
    @Test
    public void signedAnswerIsChecked() throws Exception {
        login("13800000001", "Abc12345");
        final List<Object> shown = new ArrayList<Object>();
        SettingPresenter presenter = new SettingPresenter(false);
        presenter.attachView(settingView(shown));

        // The right password is accepted, and passwordConfirmed receives it back.
        presenter.modifyPwd("Abc12345");
        StandIn.await("accepted", () -> !shown.isEmpty());
        assertEquals("confirmed Abc12345", shown.get(0));

        shown.clear();
        // A wrong password comes back as a server code, shown as password_error.
        presenter.modifyPwd("Wrong999");
        StandIn.await("wrong password", () -> !shown.isEmpty());
        assertEquals(R.string.password_error, shown.get(0));

        shown.clear();
        // Reads the body, which can be read only once, swaps an empty value for "x", and rebuilds
        // the response with the same content type. The signature no longer matches, and the
        // presenter shows connect_service_fail.
        Interceptor tamper = chain -> {
            Response response = chain.proceed(chain.request());
            String body = response.body().string().replace("\"value\":\"\"", "\"value\":\"x\"");
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        };
        // The interceptor goes on the shared client, so it is removed in finally, even on failure,
        // to keep later calls untouched.
        OkHttpClientHelper.getInstance().getOkHttpClient().interceptors().add(tamper);
        try {
            presenter.modifyPwd("Abc12345");
            StandIn.await("tampered", () -> !shown.isEmpty());
        } finally {
            OkHttpClientHelper.getInstance().getOkHttpClient().interceptors().remove(tamper);
        }
        assertEquals(R.string.connect_service_fail, shown.get(0));
    }

    /** 60000 (an app older than the server accepts, on a signed call): MUST_TO_UPGRADE goes out. */
    @Test
    public void oldAppMustUpgrade() throws Exception {
        login("13800000001", "Abc12345");
        UpgradeEvents events = new UpgradeEvents();
        EventBus.getDefault().register(events);
        String agent = Device.getInstance().getUserAgent();
        Device.getInstance().setUserAgent("ANDROID_MOBILE_PARENT_robolectric_2.8.0.1");
        final List<Object> shown = new ArrayList<Object>();
        try {
            SettingPresenter presenter = new SettingPresenter(false);
            presenter.attachView(settingView(shown));
            presenter.modifyPwd("Abc12345");
            StandIn.await("answer", () -> !shown.isEmpty());
        } finally {
            Device.getInstance().setUserAgent(agent);
            EventBus.getDefault().unregister(events);
        }
        // The view still gets password_error, so the upgrade shows only as the event.
        assertEquals(R.string.password_error, shown.get(0));
        assertTrue(events.mustUpgrade);
    }

    /**
     * Registered on EventBus, which delivers BaseEvent posts to onEvent. mustUpgrade is volatile
     * because delivery may happen on another thread, and |= keeps it true once the upgrade event
     * has come.
     */
    public static class UpgradeEvents {
        volatile boolean mustUpgrade;

        public void onEvent(BaseConstant.BaseEvent event) {
            mustUpgrade |= event == BaseConstant.BaseEvent.MUST_TO_UPGRADE;
        }
    }

    /** Records "code message" of each answer. */
    private static ITRequestResult<String> recorder(final List<String> answers) {
        // Records "0" for success and "code message" for failure, so an answer's path can be read
        // as one string.
        return new ITRequestResult<String>() {
            public void onSuccessful(String value) { answers.add("0"); }
            public void onFailure(String msg, int code, String value) { answers.add(code + " " + msg); }
            public void onCompleted() { }
        };
    }

    private static IClazzListView clazzListView(final List<Object> shown) {
        // Adds each parsed Clazz on success and a tagged string for every other outcome, so one
        // list shows which callback ran.
        return new IClazzListView() {
            public void showNetNull(int netStatus) { shown.add("net " + netStatus); }
            public void showGettingClazzs() { }
            public void showGetClazzsSuccess(List<Clazz> clazzs) { shown.addAll(clazzs); }
            public void showGetFailMsg(int fail) { shown.add("fail " + fail); }
            public void showNoDataContent(int noData) { shown.add("none " + noData); }
        };
    }

    private static ISettingView settingView(final List<Object> shown) {
        // Records only errors, network toasts and the confirmed password; all other settings
        // callbacks are ignored.
        return new ISettingView() {
            public void showReceiveSmsNotification(boolean isChecked) { }
            public void showSoundNotice(boolean isChecked) { }
            public void showViberationNotice(boolean isChecked) { }
            public void showHandsetMode(boolean isChecked) { }
            public void showCacheSize(String cacheSize) { }
            public void showError(int errorStringId) { shown.add(errorStringId); }
            public void showLoading() { }
            public void passwordConfirmed(String oldPassword) { shown.add("confirmed " + oldPassword); }
            public void hideLoading() { }
            public void cleanCacheBegin() { }
            public void cleanCachePercent(int percent) { }
            public void cleanCacheEnd() { }
            public void showNetErrorToast(int strId) { shown.add("net " + strId); }
            public void showSmsSettingProcess() { }
        };
    }
}
