package com.prirator.android.mt.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.activity.loading.GuideActivity;
import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.more.MoreFragment;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.view.tab.TabLayoutView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: goes through the program's screens as a person does (launcher, guide, login, main screen with its
 * workbench cells and More tab, lists, dialogs, a page's side of the JS bridge), opens each screen the program starts
 * with the very intent it started, and hands results back. The screens opened are closed again by {@link #close()}.
 */
public final class Screens {
    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    private Screens() {
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Starts the stand-in afresh and grants the permissions the app asks for (and these), as the person does. */
    public static backend.Data start(String... morePermissions) throws Exception {
        backend.Data data = StandIn.start();
        OPENED.clear();
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app().grantPermissions(morePermissions);
        ((MTApplication) RuntimeEnvironment.getApplication()).initPermissionData();
        return data;
    }

    /** Closes the screens opened since {@link #start} and stops the stand-in. */
    public static void close() {
        for (ActivityController<?> screen : OPENED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the screen itself
            }
        }
        OPENED.clear();
        StandIn.stop();
    }

    /** A first start from the launcher with the permissions granted, through the guide to the login screen. */
    public static LoginActivity loginScreen() throws Exception {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        next(GuideActivity.class).findViewById(R.id.btn_login).performClick();
        return next(LoginActivity.class);
    }

    /**
     * Types the account and password on the login screen and opens the main screen it leads to; the finished login
     * screen goes away, as the system destroys it.
     */
    public static MainActivity logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.username_et, phone);
        type(login, R.id.psd_et, password);
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = open(MainActivity.class, StandIn.started(MainActivity.class));
        for (ActivityController<?> screen : OPENED) {
            if (screen.get() == login) {
                OPENED.remove(screen);
                screen.pause().stop().destroy();
                break;
            }
        }
        return main;
    }

    /** Logs in from the first start on (launcher, guide, login screen). */
    public static MainActivity logIn(String phone, String password) throws Exception {
        return logIn(loginScreen(), phone, password);
    }

    /** Logs in on the login screen opened by itself (as after a logout). */
    public static MainActivity logInOnLoginScreen(String phone, String password) throws Exception {
        return logIn(open(LoginActivity.class, null), phone, password);
    }

    /** The workbench cell with this title, once the stand-in's cells are shown. */
    public static View cell(MainActivity main, String title) throws Exception {
        final View[] found = new View[1];
        StandIn.await("the cell " + title, () -> (found[0] = cellNamed(main.getWindow().getDecorView(), title)) != null);
        return found[0];
    }

    private static View cellNamed(View view, String title) {
        if (view.getId() == R.id.operate_tv && view.isShown() && title.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cellNamed(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the workbench cell with this title; the intent it starts. */
    public static Intent tapCell(MainActivity main, String title) throws Exception {
        cell(main, title).findViewById(R.id.operate_iv).performClick();
        return nextIntent();
    }

    /** Taps the workbench cell with this title and opens the screen it starts. */
    public static <T extends Activity> T openCell(MainActivity main, String title, Class<T> type) throws Exception {
        return open(type, tapCell(main, title));
    }

    /** The More tab of the main screen, after a tap on its tab (the fourth). */
    public static MoreFragment moreTab(MainActivity main) {
        ((TabLayoutView) main.findViewById(R.id.activity_main_tab)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MoreFragment) main.getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getSimpleName());
    }

    /** Taps a row of the More tab and opens the screen it starts. */
    public static <T extends Activity> T openFromMore(MainActivity main, int row, Class<T> type) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));   // no double tap
        moreTab(main).getView().findViewById(row).performClick();
        return next(type);
    }

    /** A tap a while after the last one (ActivityUtil.isFastClick drops quick second taps). */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The intent of the next screen the program starts (waits for it). */
    public static Intent nextIntent() throws Exception {
        StandIn.await("the next screen", () -> app().peekNextStartedActivity() != null);
        return app().getNextStartedActivity();
    }

    /** The intent of the next screen the program starts, which must be of the given type. */
    public static Intent nextIntent(Class<?> type) throws Exception {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the program starts (it must be of the given type), with the intent it was given. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        return open(type, nextIntent(type));
    }

    /** Builds and shows the screen of the intent (which must be of that type). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The person comes back to the screen (from another app). */
    public static void resume(Activity screen) {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void back(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field that a tap has given focus (the screens' watchers ask for the focused field). */
    public static void type(Activity screen, int field, String text) {
        View view = screen.findViewById(field);
        shadowOf(screen).setCurrentFocus(view);
        ((EditText) view).setText(text);
    }

    /** The title in the screen's header. */
    public static String title(Activity screen) {
        return text(screen, R.id.vw_action_title_tv);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown TextView under the view with exactly this text, or null. */
    public static TextView find(View view, String text) {
        return find(view, text, false);
    }

    /** The shown TextView under the view with exactly this text (or holding it), or null. */
    public static TextView find(View view, String text, boolean part) {
        return find(view, text, part, true);
    }

    /** Whether a TextView under the view (shown or not, as a list's row not yet laid out) has exactly this text. */
    public static boolean shows(View view, String text) {
        return find(view, text, false, false) != null;
    }

    private static TextView find(View view, String text, boolean part, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            return (part ? shown.contains(text) : text.equals(shown)) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, part, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown text on the screen holds this text. */
    public static boolean holdsText(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text, true) != null;
    }

    /** Waits for a TextView with this text on the screen. */
    public static TextView shown(Activity screen, String text) throws Exception {
        final TextView[] found = new TextView[1];
        StandIn.await(text, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Waits for the row of a list under root that shows this text (or holds it) and taps it as the list reports a tap. */
    public static void tapRow(View root, String text) throws Exception {
        final View[] found = new View[1];
        StandIn.await("the row " + text, () -> (found[0] = find(root, text, true)) != null);
        View row = found[0];
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Waits for this text on the screen and taps the row that holds it (the nearest parent that takes taps). */
    public static void tapRowShowing(Activity screen, String text) throws Exception {
        View row = shown(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Taps the first row of the list and opens the page screen it starts, which is told the list it came from. */
    public static CommHtmlActivity openFirstRowPage(ListView list, int from) throws Exception {
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = StandIn.started(CommHtmlActivity.class);
        assertEquals(from, intent.getIntExtra("from", 0));
        return open(CommHtmlActivity.class, intent);
    }

    /** Waits for the row of a RecyclerView that shows this text (or holds it in one of its texts). */
    public static View row(RecyclerView rows, String text) throws Exception {
        final View[] found = new View[1];
        StandIn.await("the row " + text, () -> {
            for (int i = 0; i < rows.getChildCount() && found[0] == null; i++) {
                if (String.join(" ", StandIn.texts(rows.getChildAt(i))).contains(text)) {
                    found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Runs a step after which the program logs in again in the background (a password or account name changed) and
     * waits for that login (a new token), so that it ends within the test.
     */
    public static void loggingInAgain(Step step) throws Exception {
        String token = UserSession.getInstance().getEduToken();
        step.run();
        StandIn.await("the login again", () -> !token.equals(UserSession.getInstance().getEduToken()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Waits for a toast with the given text. */
    public static void awaitToast(String expected) throws Exception {
        StandIn.await("the message " + expected, () -> expected.equals(StandIn.latestToastText()));
    }

    public static void awaitToast(int message) throws Exception {
        awaitToast(RuntimeEnvironment.getApplication().getString(message));
    }

    /** The dialog shown last, once it shows the given text. */
    public static Dialog awaitDialog(String text) throws Exception {
        StandIn.await("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, once one of that type shows. */
    public static <T extends Dialog> T awaitDialog(Class<T> type) throws Exception {
        StandIn.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Types into the input of the alert shown last (if it has one) and taps its OK button. */
    public static void alertOk(String input) {
        Dialog alert = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) alert.findViewById(R.id.vw_alert_input)).setText(input);
        }
        alert.findViewById(R.id.vw_alert_ok).performClick();
    }

    /** Taps the item with the given text in the choice dialog shown last. */
    public static void choose(String item) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.vw_select_items_ll);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (shows(row, item)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** A picture file as the album or camera leaves one (a PNG in the app's cache). */
    public static File picture(String name) throws Exception {
        return picture(name, 64, 64);
    }

    /** The same, of the given size. */
    public static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", file);
        return file;
    }

    /** The phone's gallery as the album reads it (MediaStore): the given number of pictures. */
    public static void gallery(int pictures) throws Exception {
        Gallery.paths.clear();
        for (int i = 0; i < pictures; i++) {
            Gallery.paths.add(picture("photo" + i + ".png").getAbsolutePath());
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(Gallery.class));
    }

    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE});
            for (String path : paths) {
                cursor.addRow(new Object[] {path, "image/png"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The page in the WebView has loaded: the bridge goes in and the screen hears of it. */
    public static String pageLoaded(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    /** The names of the handlers the screen registered on its bridge. */
    @SuppressWarnings("unchecked")
    public static java.util.Set<String> handlers(WebView view) throws Exception {
        java.lang.reflect.Field field = com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebView.class
                .getDeclaredField("mMessageHandlers");
        field.setAccessible(true);
        return ((java.util.Map<String, ?>) field.get(view)).keySet();
    }

    /** The page calls the app's bridge handler; returns what the app answers the page (or null). */
    public static String pageCalls(WebView view, String handler, String data) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("SFBridgeNative");
        java.lang.reflect.Method send = bridge.getClass().getDeclaredMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        String id = "cb_test_" + System.nanoTime();
        String before = shadowOf(view).getLastEvaluatedJavascript();
        send.invoke(bridge, handler, data, id);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        if (js == null || js.equals(before) || !js.contains(id)) {
            return null;
        }
        return new org.json.JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("responseData");
    }

    /** The page answers the app's latest call of one of its handlers (which the app named in its message). */
    public static void pageAnswers(WebView view, String handler, String answer) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        org.json.JSONObject message = new org.json.JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        if (!handler.equals(message.getString("handlerName"))) {
            throw new AssertionError("the app last called " + message.getString("handlerName") + ", not " + handler);
        }
        Object bridge = shadowOf(view).getJavascriptInterface("SFBridgeNative");
        java.lang.reflect.Method response = bridge.getClass().getDeclaredMethod("response", String.class, String.class);
        response.setAccessible(true);
        response.invoke(bridge, message.getString("callbackId"), answer);
        shadowOf(Looper.getMainLooper()).idle();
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
        return com.alibaba.fastjson.JSON.parseObject(http(MTApplication.getServer().getAppUrl() + path, form.toString()))
                .getIntValue("code");
    }
}
