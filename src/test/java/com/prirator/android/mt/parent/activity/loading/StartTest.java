/*
 * Drives the launch flow by building real activities: the loading activity, the guide pager, login
 * and the main screen, plus the path taken when a permission is denied. The framework does not
 * chain the screens here. Each step waits in next() for the shadow application to record a started
 * activity, then open() checks the intent's target class and builds that activity from the intent.
 * firstStartToLogin grants both permissions up front so the loading screen moves straight on to
 * the guide. StandIn.start and StandIn.stop bracket every test.
 */
package com.prirator.android.mt.parent.activity.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The start as the launcher opens it: splash and permissions, guide, login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * These are granted in firstStartToLogin; the permission test grants none, so the rationale
     * dialog appears there.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private Intent next() throws Exception {
        // An activity may start only after background work, so this polls until one is queued
        // instead of reading the queue once; getNextStartedActivity then removes it, so the
        // following next() waits for a newer start.
        StandIn.await("next screen", () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the flow went to a screen other than the expected one, before anything
        // is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the given intent, so the activity comes up as
        // after a real start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginActivity firstStartToLogin() throws Exception {
        // Without this grant, the loading activity shows its permission dialog instead of moving
        // on.
        app.grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        GuideActivity guide = open(GuideActivity.class, next());
        guide.findViewById(R.id.btn_login).performClick();
        return open(LoginActivity.class, next());
    }

    private Intent logIn(LoginActivity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.psd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return next();
    }

    @Test
    public void firstStartGoesThroughTheGuideToLogin() throws Exception {
        assertTrue(firstStartToLogin().findViewById(R.id.login_btn).isShown());
    }

    /** A drag past the guide's last page goes on to login once, though the pager reports the drag again and again. */
    @Test
    public void draggingPastTheGuidesLastPageGoesToLoginOnce() throws Exception {
        app.grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        GuideActivity guide = open(GuideActivity.class, next());
        ViewPager pager = guide.findViewById(R.id.vp_guide_pager);
        // Index of the last page: with N pages in the adapter, N - 1.
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        // The guide's listener is driven directly instead of through touch events. The dragging
        // state comes first, then repeated scroll reports on the last page with zero offset, which
        // is the shape of a drag past the end.
        guide.listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // Three identical reports check that the move to login happens once, not once per report.
        for (int i = 0; i < 3; i++) {
            guide.listener.onPageScrolled(last, 0f, 0);
        }
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // A second queued start here would mean login had opened twice.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void loginOpensTheMainScreenWithTheWorkbench() throws Exception {
        Intent main = logIn(firstStartToLogin(), "13800000001", "Abc12345");
        // The main intent must carry login_into_main set to true.
        assertTrue(main.getBooleanExtra("login_into_main", false));
        MainActivity mainActivity = open(MainActivity.class, main);
        // The workbench cells fill in after the screen opens, so the test waits for a cell's text
        // instead of asserting at once.
        StandIn.await("workbench cells", () -> StandIn.texts(mainActivity.getWindow().getDecorView()).contains("通知"));
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        LoginActivity login = firstStartToLogin();
        ((EditText) login.findViewById(R.id.username_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.psd_et)).setText("wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        String expected = login.getString(R.string.no_or_password_error);
        // The toast comes only after the login request answers, so its text is polled.
        StandIn.await("the message", () -> expected.equals(StandIn.latestToastText()));
    }

    @Test
    public void laterStartWithSavedLoginGoesStraightToMain() throws Exception {
        // logIn consumes the main-screen intent, so next() below sees only the start made by the
        // second loading activity.
        logIn(firstStartToLogin(), "13800000001", "Abc12345");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsTheRationaleThatLeadsToSettings() throws Exception {
        // No permissions are granted here, so the loading activity opens its permission dialog on
        // setup.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_permission_next).performClick();
        // Phone state is expected at index 1 of the requested permissions array.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(loading).getLastRequestedPermission()
                .requestedPermissions[1]);
        // The result is fed by hand, listing the permissions in an order other than the request's,
        // with only storage denied; the rationale that follows must name storage.
        loading.onRequestPermissionsResult(102, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        Dialog alert = ShadowDialog.getLatestDialog();
        // The tip is the permission_tip_new format string, filled with the denied permission's
        // label and its purpose.
        assertTrue(StandIn.texts(alert.getWindow().getDecorView()).contains(
                String.format(loading.getString(R.string.permission_tip_new), "存储空间", "为您存储个人信息")));
        alert.findViewById(R.id.vw_alert_ok).performClick();
        // OK leads to this app's details page in Settings and finishes the loading activity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        assertTrue(loading.isFinishing());
    }
}
