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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.activity.loading.GuideActivity;
import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.more.MoreFragment;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.view.tab.TabLayoutView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: goes through the program's screens as a person does (launcher, guide, login, main screen, More
 * tab), opens each screen the program starts with the very intent it started, and hands results back.
 */
public final class Screens {

    private Screens() {
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** A first start from the launcher with the permissions granted, through the guide to the login screen. */
    public static LoginActivity loginScreen() throws Exception {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        next(GuideActivity.class).findViewById(R.id.btn_login).performClick();
        return next(LoginActivity.class);
    }

    /** Types the account and password on the login screen and opens the main screen it leads to. */
    public static MainActivity logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.username_et, phone);
        type(login, R.id.psd_et, password);
        login.findViewById(R.id.login_btn).performClick();
        return next(MainActivity.class);
    }

    public static MainActivity logIn(String phone, String password) throws Exception {
        return logIn(loginScreen(), phone, password);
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

    /** Opens the next screen the program starts (it must be of the given type), with the intent it was given. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        StandIn.await("the next screen", () -> app().peekNextStartedActivity() != null);
        Intent intent = app().getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
    public static void awaitToast(int message) throws Exception {
        String expected = RuntimeEnvironment.getApplication().getString(message);
        StandIn.await("the message " + expected, () -> expected.equals(StandIn.latestToastText()));
    }

    /** The dialog shown last, once it shows the given text. */
    public static Dialog awaitDialog(String text) throws Exception {
        StandIn.await("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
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
            if (row instanceof TextView && item.equals(((TextView) row).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The phone's gallery as the album reads it (MediaStore): the given number of pictures. */
    public static void gallery(int pictures) throws Exception {
        Gallery.paths.clear();
        for (int i = 0; i < pictures; i++) {
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Gallery.paths.add(png.getAbsolutePath());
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
}
