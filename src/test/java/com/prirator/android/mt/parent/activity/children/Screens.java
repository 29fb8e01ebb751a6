package com.prirator.android.mt.parent.activity.children;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import backend.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper for the children, class, invite and enrolment screens: the stand-in, a login on the login screen,
 * the More tab of the main screen, and the screens a tap starts (closed again at the end).
 */
public class Screens {
    public final ShadowApplication app;
    public final Data data;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    public Screens() throws Exception {
        data = StandIn.start();
        MTApplication application = (MTApplication) RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        application.initPermissionData();
    }

    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        StandIn.stop();
    }

    /** Logs in as the user does and opens the main screen the login starts. */
    public MainActivity login(String phone) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.psd_et)).setText("Abc12345");
        login.findViewById(R.id.login_btn).performClick();
        return open(MainActivity.class, next(MainActivity.class));
    }

    /** Logs in and taps a row of the More tab; returns the screen that row opens. */
    public <T extends Activity> T fromMore(String phone, int row, Class<T> type) throws Exception {
        MainActivity main = login(phone);
        ((ViewGroup) main.findViewById(R.id.activity_main_tab)).getChildAt(3).performClick();
        StandIn.await("the More tab", () -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return open(type, next(type));
    }

    /** The next screen started, which must be of that type. */
    public Intent next(Class<?> type) throws Exception {
        StandIn.await(type.getSimpleName(), () -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return intent;
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Waits for the latest toast to say that string. */
    public static void awaitToast(Activity screen, int text) throws Exception {
        String expected = screen.getString(text);
        StandIn.await("toast " + expected, () -> expected.equals(StandIn.latestToastText()));
    }

    /** Taps the row of a list that shows that text, as the list reports a tap. */
    public static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A picture file as the album holds one. */
    public static java.io.File picture() throws Exception {
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", file);
        return file;
    }

    /** Waits for a dialog of that type to show. */
    public static <T extends android.app.Dialog> T awaitDialog(Class<T> type) throws Exception {
        StandIn.await(type.getSimpleName(), () -> type.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog())
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return type.cast(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** A tap a while after the last one (ActivityUtil.isFastClick drops quick second taps). */
    public static void tap(View view) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        view.performClick();
    }
}
