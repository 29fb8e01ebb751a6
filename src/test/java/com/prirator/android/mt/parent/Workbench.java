package com.prirator.android.mt.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper: a parent logged in through the login screen and the stand-in, on the main screen's workbench; its
 * cells tapped as a person taps them, and the screens they start opened with the very intents started.
 */
public final class Workbench {
    private Workbench() {
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Logs in (13800000001: two children, every module) and opens the main screen once the workbench shows. */
    public static MainActivity logIn() throws Exception {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.android.controller.ActivityController<LoginActivity> screen =
                Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.username_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.psd_et)).setText("Abc12345");
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = open(MainActivity.class, next());
        // the finished login screen goes away, as the system destroys it
        screen.pause().stop().destroy();
        StandIn.await("workbench cells", () -> find(main.getWindow().getDecorView(), "通知") != null);
        return main;
    }

    /** Taps the workbench cell with this title and opens the screen it starts. */
    public static <T extends Activity> T openCell(MainActivity main, String title, Class<T> type) throws Exception {
        View cell = find(main.getWindow().getDecorView(), title);
        while (cell.findViewById(R.id.operate_iv) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.operate_iv).performClick();
        return open(type, next());
    }

    /** The next screen the app starts (waits for it). */
    public static Intent next() throws Exception {
        StandIn.await("next screen", () -> app().peekNextStartedActivity() != null);
        return app().getNextStartedActivity();
    }

    /** Opens the screen with the intent the app started; it must be of this type. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * What another device of a parent does meanwhile: a form POST to the stand-in with that parent's token
     * (key, value, ...); the answer's envelope code.
     */
    public static int postAs(backend.Data data, String phone, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("token=").append(data.issueToken(data.findParentByPhone(phone)));
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=')
                    .append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                MTApplication.getServer().getAppUrl() + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = post.getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                    .getIntValue("code");
        }
    }

    /** Taps the row of a ListView under root that shows this text (or holds it), as the list reports a tap. */
    public static void tapRow(View root, String text) {
        View row = find(root, text, true);
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The shown TextView under the view with exactly this text, or null. */
    public static TextView find(View view, String text) {
        return find(view, text, false);
    }

    /** The shown TextView under the view with exactly this text (or holding it), or null. */
    public static TextView find(View view, String text, boolean part) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            return (part ? shown.contains(text) : text.equals(shown)) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
