package com.prirator.android.mt.parent.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper for the workbench jobs: a parent who logs in on the login screen against the stand-in, the main
 * screen that login opens, and the screens its workbench cells and lists start, opened with the intents they start.
 */
public final class Parent {
    public final Data data;
    public final ShadowApplication app;
    public MainActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    public Parent() throws Exception {
        data = StandIn.start();
        MTApplication application = (MTApplication) RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        application.initPermissionData();
    }

    /** Logs in as the parent with this phone (password Abc12345) and opens the main screen. */
    public MainActivity login(String phone) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.get().findViewById(R.id.psd_et)).setText("Abc12345");
        login.get().findViewById(R.id.login_btn).performClick();
        main = open(MainActivity.class, StandIn.started(MainActivity.class));
        login.pause().stop().destroy();
        return main;
    }

    /** The workbench cell with this title, once the stand-in's cells are shown. */
    public View cell(String title) throws Exception {
        final TextView[] found = new TextView[1];
        StandIn.await("cell " + title, () -> (found[0] = find(main.getWindow().getDecorView(), title)) != null);
        return (View) found[0].getParent();
    }

    /** Taps a workbench cell and opens the screen it starts. */
    public <T extends Activity> T openCell(String title, Class<T> type) throws Exception {
        cell(title).findViewById(R.id.operate_iv).performClick();
        return open(type, StandIn.started(type));
    }

    /** A tap a second after the last one (ActivityUtil.isFastClick drops quicker ones). */
    public void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        StandIn.stop();
    }

    /** The shown TextView with this text under the view, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a TextView with this text on the screen. */
    public static TextView shown(Activity screen, String text) throws Exception {
        final TextView[] found = new TextView[1];
        StandIn.await(text, () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Waits for this text on the screen and taps the row that holds it (the nearest parent that takes taps). */
    public static void tapRow(Activity screen, String text) throws Exception {
        View row = shown(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Waits for the row of a notice or homework list (IndexAdapter) with this title or text. */
    public static View row(RecyclerView rows, String title) throws Exception {
        final View[] found = new View[1];
        StandIn.await("row " + title, () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView titleTv = (TextView) rows.getChildAt(i).findViewById(R.id.view_task_title);
                TextView textTv = (TextView) rows.getChildAt(i).findViewById(R.id.view_task_content);
                if (titleTv != null && (title.equals(titleTv.getText().toString())
                        || title.equals(textTv.getText().toString()))) {
                    found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
