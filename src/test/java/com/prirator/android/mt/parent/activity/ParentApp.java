package com.prirator.android.mt.parent.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper for the workbench jobs: logs a parent in through the stand-in on the login screen, opens the main
 * screen it starts, taps workbench cells and opens the screens they start, as a person reaches them.
 */
public class ParentApp {
    public final backend.Data data;
    public final ShadowApplication app;
    public MainActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    public ParentApp() throws Exception {
        data = StandIn.start();
        MTApplication application = (MTApplication) RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        application.initPermissionData();
    }

    /** Logs in and opens the main screen, its workbench loaded. */
    public ParentApp login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.psd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        main = open(MainActivity.class, next(MainActivity.class));
        StandIn.await("workbench", () -> cell("通知") != null);
        return this;
    }

    /** Taps the workbench cell with the title; returns the intent it starts. */
    public Intent tapCell(String title) throws Exception {
        StandIn.await("cell " + title, () -> cell(title) != null);
        cell(title).performClick();
        return next(null);
    }

    private View cell(String title) {
        for (TextView name : find(main.getWindow().getDecorView(), R.id.operate_tv, new ArrayList<View>())
                .toArray(new TextView[0])) {
            if (title.equals(name.getText().toString())) {
                return ((View) name.getParent()).findViewById(R.id.operate_iv);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> List<V> find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return (List<V>) found;
    }

    /** Builds and shows the screen of the intent (which must be of that type). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The person comes back to the screen (from another app). */
    public void resume(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    /** The next started activity (of the type, when given, skipping others). */
    public Intent next(Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        StandIn.await("started " + (type == null ? "screen" : type.getSimpleName()), () -> {
            Intent next;
            while (found[0] == null && (next = app.getNextStartedActivity()) != null) {
                if (type == null || (next.getComponent() != null
                        && type.getName().equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The page in the WebView has loaded: the bridge goes in and the screen hears of it. */
    public static String pageLoaded(android.webkit.WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return url;
    }

    /** The names of the handlers the screen registered on its bridge. */
    @SuppressWarnings("unchecked")
    public static java.util.Set<String> handlers(android.webkit.WebView view) throws Exception {
        java.lang.reflect.Field field = com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebView.class
                .getDeclaredField("mMessageHandlers");
        field.setAccessible(true);
        return ((java.util.Map<String, ?>) field.get(view)).keySet();
    }

    /** The page calls the app's bridge handler; returns what the app answers the page (or null). */
    public static String pageCalls(android.webkit.WebView view, String handler, String data) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("SFBridgeNative");
        java.lang.reflect.Method send = bridge.getClass().getDeclaredMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        String id = "cb_test_" + System.nanoTime();
        String before = shadowOf(view).getLastEvaluatedJavascript();
        send.invoke(bridge, handler, data, id);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        if (js == null || js.equals(before) || !js.contains(id)) {
            return null;
        }
        return new org.json.JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("responseData");
    }

    /** The page answers the app's latest call of one of its handlers (which the app named in its message). */
    public static void pageAnswers(android.webkit.WebView view, String handler, String answer) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        org.json.JSONObject message = new org.json.JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        if (!handler.equals(message.getString("handlerName"))) {
            throw new AssertionError("the app last called " + message.getString("handlerName") + ", not " + handler);
        }
        Object bridge = shadowOf(view).getJavascriptInterface("SFBridgeNative");
        java.lang.reflect.Method response = bridge.getClass().getDeclaredMethod("response", String.class, String.class);
        response.setAccessible(true);
        response.invoke(bridge, message.getString("callbackId"), answer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** GET (or POST, with a form) on the stand-in as a page's script does; returns the body. */
    public static String http(String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public void close() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the screen itself
            }
        }
        StandIn.stop();
    }
}
