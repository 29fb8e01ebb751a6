package com.prirator.android.mt.parent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.prirator.android.mt.parent.activity.loading.GuideActivity;
import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;
import backend.Data;
import backend.tcp.TcpServer;

/**
 * The start command (README): the stand-in backend on this machine with a starting data file, then the app under
 * Robolectric from its launcher with its Application, as a person goes: the permissions granted, the splash, the
 * guide and, given -Dstart.phone and -Dstart.password, the login and the main screen. Prints the texts of the
 * screen reached and writes a PNG of it (-Dstart.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String dataFile = System.getProperty("backend.data", "stubs/backend/data/start.json");
        Data data = Data.load(dataFile);
        Backend backend = new Backend(data);
        backend.start(Backend.DEFAULT_PORT);
        TcpServer tcp = new TcpServer();
        tcp.start(TcpServer.DEFAULT_PORT, data);
        System.out.println("stand-in backend: " + backend.getBaseUrl() + ", long connection " + tcp.getHostAndPort()
                + ", data " + dataFile);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        screen = next(app, null);
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) {
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.btn_login).performClick();
                screen = next(app, screen);
            }
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.username_et)).setText(phone);
                ((EditText) screen.findViewById(R.id.psd_et)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.login_btn).performClick();
                screen = next(app, screen);
            }
        }
        settle();
        show(screen);
        tcp.stop();
        backend.stop();
    }

    /**
     * Opens the next screen that the program starts (waits up to 20 s); stays on the current one when none comes
     * and the screen shows a message instead (a refused login), printing that message.
     */
    private static Activity next(ShadowApplication app, Activity current) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        StandIn.await("the next screen", () -> app.peekNextStartedActivity() != null
                || current != null && ShadowToast.shownToastCount() > toasts);
        if (app.peekNextStartedActivity() == null) {
            System.out.println("message shown: " + StandIn.latestToastText());
            return current;
        }
        Intent intent = app.getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        StandIn.await("the screen to settle", () -> System.currentTimeMillis() > end);
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("screen reached: " + screen.getClass().getName());
        for (String text : StandIn.texts(root)) {
            System.out.println("  " + text);
        }
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + png.getAbsolutePath());
    }
}
