/*
 * Tests of how a logged-in parent's session ends: logout from the settings screen, a second login
 * of the same account over the TCP server, and a password changed after the token was revoked.
 * Each test runs between Screens.start and Screens.close, first logs in through loginToMain, then
 * triggers the end and checks the alert the app shows, that LoginActivity is started with
 * is_logout true, and that the eduToken is cleared or revoked. loginToMain returns only once the
 * HTTP dispatcher is idle, so no request of the main screen is still pending when the session
 * ends.
 */
package com.prirator.android.mt.parent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.setting.SettingActivity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Dispatcher;

import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;

import backend.Data;
import backend.Parent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Session ends that LoginManager handles: logout, kick-out, a password changed on another device. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Backend data from Screens.start; the tests read it (parentByToken) and change it
     * (revokeToken, the parent's password).
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        String token = loginToMain();
        SettingActivity settings = Screens.open(SettingActivity.class, null);
        settings.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();

        assertTrue(StandIn.started(LoginActivity.class).getBooleanExtra("is_logout", false));
        assertTrue(GeneralUtils.isNullOrEmpty(UserSession.getInstance().getEduToken()));
        // Awaited rather than asserted: the server side may revoke the token only after the click
        // has returned.
        StandIn.await("token revoked", () -> data.parentByToken(token) == null);
    }

    @Test
    public void loginOnAnotherDeviceKicksOut() throws Exception {
        loginToMain();
        // A second raw connection to the TCP server logs in with the same account, which is what
        // the app must answer by kicking itself out.
        try (Socket other = new Socket("127.0.0.1", StandIn.tcp().getPort())) {
            byte[] login = Messages.Packet.newBuilder().setCommand(Messages.Command.LOGIN).setRequestId("other")
                    .setLogin(Messages.LoginRequest.newBuilder().setUsername("13800000001").setPassword("Abc12345"))
                    .build().toByteArray();
            // Each packet is framed as a four-byte big-endian length from writeInt followed by the
            // protobuf bytes.
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeInt(login.length);
            out.write(login);
            out.flush();

            Dialog alert = awaitAlert(R.string.you_user_had_other_use);
            // The token is already cleared while the alert is still showing, before the user taps
            // it.
            assertTrue(GeneralUtils.isNullOrEmpty(UserSession.getInstance().getEduToken()));
            alert.findViewById(R.id.vw_alert_single).performClick();
            assertTrue(StandIn.started(LoginActivity.class).getBooleanExtra("is_logout", false));
        }
    }

    /**
     * 10005 after the password was changed on another device: LoginManager's background login with the stored
     * password fails (10001) and it sends the user to log in again. (The re-login that works: OkHttpManagerTest.)
     */
    @Test
    public void passwordChangedElsewhereAsksToLogInAgain() throws Exception {
        String token = loginToMain();
        // setPassword is not accessible, so reflection changes the stored password; the app's
        // background login with the old password then fails with 10001.
        Method setPassword = Parent.class.getDeclaredMethod("setPassword", String.class);
        setPassword.setAccessible(true);
        setPassword.invoke(data.findParentByPhone("13800000001"), "Changed99");
        // With the token revoked the next request answers 10005, which starts LoginManager's
        // background login.
        data.revokeToken(token);
        assertEquals(10005, call(token));

        awaitAlert(R.string.psd_changed_login_again).findViewById(R.id.vw_alert_single).performClick();
        assertTrue(StandIn.started(LoginActivity.class).getBooleanExtra("is_logout", false));
    }

    /**
     * Logs in on the login screen as the user does and opens the main screen it starts, until its first requests are
     * answered (one still on the way when the session ends elsewhere would log in again); returns the eduToken.
     */
    private String loginToMain() throws Exception {
        Screens.logInOnLoginScreen("13800000001", "Abc12345");
        Dispatcher calls = OkHttpClientHelper.getInstance().getOkHttpClient().getDispatcher();
        // Running and queued calls are both counted, since a queued call has not yet reached the
        // running count but would still go out.
        StandIn.await("the main screen loaded", () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        return UserSession.getInstance().getEduToken();
    }

    /** A call through the app's HTTP bridge with the token; returns the code it ends with. */
    private int call(String token) throws Exception {
        // A one-element array lets the anonymous callback pass the code back; null means no answer
        // yet, 0 success, else the code onFailure received.
        final Integer[] code = new Integer[1];
        OkHttpManager http = (OkHttpManager) BridgeFactory.getBridge(BridgeFactory.HTTP, RuntimeEnvironment.getApplication());
        http.requestAsyncGet(APPConfiguration.getPersonalInfoURL(), new ITRequestResult<UserExt>() {
            @Override
            public void onSuccessful(UserExt userExt) {
                code[0] = 0;
            }

            @Override
            public void onFailure(String msg, int c, UserExt userExt) {
                code[0] = c;
            }

            @Override
            public void onCompleted() {
            }
        }, UserExt.class, new Param("token", token));
        StandIn.await("the call", () -> code[0] != null);
        return code[0];
    }

    private Dialog awaitAlert(int message) throws Exception {
        // The dialog is found by its message text, resolved from the string resource.
        return Screens.awaitDialog(RuntimeEnvironment.getApplication().getString(message));
    }
}
