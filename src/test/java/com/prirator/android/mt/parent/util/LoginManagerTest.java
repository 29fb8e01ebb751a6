package com.prirator.android.mt.parent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.setting.SettingActivity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import backend.Data;
import backend.Parent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Session ends that LoginManager handles: logout, kick-out, a password changed on another device. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Data data;
    private ShadowApplication app;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
        MTApplication application = (MTApplication) RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        application.initPermissionData();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        StandIn.stop();
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        String token = loginToMain();
        SettingActivity settings = open(SettingActivity.class, null).get();
        settings.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();

        assertTrue(StandIn.started(LoginActivity.class).getBooleanExtra("is_logout", false));
        assertTrue(GeneralUtils.isNullOrEmpty(UserSession.getInstance().getEduToken()));
        StandIn.await("token revoked", () -> data.parentByToken(token) == null);
    }

    @Test
    public void loginOnAnotherDeviceKicksOut() throws Exception {
        loginToMain();
        try (Socket other = new Socket("127.0.0.1", StandIn.tcp().getPort())) {
            byte[] login = Messages.Packet.newBuilder().setCommand(Messages.Command.LOGIN).setRequestId("other")
                    .setLogin(Messages.LoginRequest.newBuilder().setUsername("13800000001").setPassword("Abc12345"))
                    .build().toByteArray();
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeInt(login.length);
            out.write(login);
            out.flush();

            Dialog alert = awaitAlert(R.string.you_user_had_other_use);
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
        Method setPassword = Parent.class.getDeclaredMethod("setPassword", String.class);
        setPassword.setAccessible(true);
        setPassword.invoke(data.findParentByPhone("13800000001"), "Changed99");
        data.revokeToken(token);
        assertEquals(10005, call(token));

        awaitAlert(R.string.psd_changed_login_again).findViewById(R.id.vw_alert_single).performClick();
        assertTrue(StandIn.started(LoginActivity.class).getBooleanExtra("is_logout", false));
    }

    /** Logs in on the login screen as the user does and opens the main screen it starts; returns the eduToken. */
    private String loginToMain() throws Exception {
        ActivityController<LoginActivity> login = open(LoginActivity.class, null);
        ((EditText) login.get().findViewById(R.id.username_et)).setText("13800000001");
        ((EditText) login.get().findViewById(R.id.psd_et)).setText("Abc12345");
        login.get().findViewById(R.id.login_btn).performClick();
        open(MainActivity.class, StandIn.started(MainActivity.class));
        screens.remove(login);
        login.pause().stop().destroy();
        return UserSession.getInstance().getEduToken();
    }

    /** A call through the app's HTTP bridge with the token; returns the code it ends with. */
    private int call(String token) throws Exception {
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
        final String text = RuntimeEnvironment.getApplication().getString(message);
        StandIn.await("alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SFAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_content)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller;
    }
}
