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
