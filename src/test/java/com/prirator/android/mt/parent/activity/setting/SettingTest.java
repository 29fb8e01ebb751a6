/*
 * Logs in through Screens.logIn on a fresh data set from StandIn.start and exercises the screens
 * reached from the More tab. These are the password change with its check of the current password,
 * the three notification switches, cache clearing, the About page with its upgrade check and
 * protocol page, and the account cancellation web page. Most tests open SettingActivity through
 * settings(), act on views by id, and then check the UI (toasts, texts, the next activity)
 * together with the server data held in data. Every test starts from the main screen made in
 * setUp, and tearDown calls StandIn.stop.
 */
package com.prirator.android.mt.parent.activity.setting;

import static com.prirator.android.mt.parent.Screens.alertOk;
import static com.prirator.android.mt.parent.Screens.awaitDialog;
import static com.prirator.android.mt.parent.Screens.awaitToast;
import static com.prirator.android.mt.parent.Screens.back;
import static com.prirator.android.mt.parent.Screens.next;
import static com.prirator.android.mt.parent.Screens.openFromMore;
import static com.prirator.android.mt.parent.Screens.text;
import static com.prirator.android.mt.parent.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.login.SetPasswordActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.workbench.WorkbenchFragment;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Data;

/** Settings and About from the More tab, and the account cancellation page. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The server's data, read directly to check what a screen really changed, such as the stored
     * password or whether the account still exists.
     */
    private Data data;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
        main = Screens.logIn("13800000001", "Abc12345");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private SettingActivity settings() throws Exception {
        // Opens SettingActivity from the More tab of the main screen; each call gives a new
        // activity, which the reopen test relies on.
        return openFromMore(main, R.id.setting_setting_rl, SettingActivity.class);
    }

    @Test
    public void changePasswordAfterTheCurrentOneIsChecked() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_modify_password).performClick();
        // The first try types a wrong current password into the alert, gets the password_error
        // toast and stays on the settings screen. The second try with the right one opens
        // SetPasswordActivity.
        alertOk("Wrong1234");
        awaitToast(R.string.password_error);
        settings.findViewById(R.id.rl_modify_password).performClick();
        alertOk("Abc12345");
        SetPasswordActivity page = next(SetPasswordActivity.class);
        type(page, R.id.et_password_input, "Changed123");
        // The save and its success toast run inside Screens.loggingInAgain. The checks below then
        // need both the page closed and the server to accept the new password for this parent.
        Screens.loggingInAgain(() -> {
            page.findViewById(R.id.tv_set_pwd_accomplish).performClick();
            awaitToast(R.string.update_password_success);
        });
        assertTrue(page.isFinishing());
        assertTrue(data.checkPassword(data.findParentByPhone("13800000001"), "Changed123"));
    }

    @Test
    public void switchesAreKeptAcrossAReopen() throws Exception {
        SettingActivity settings = settings();
        // Three toggles are flipped once each, and before keeps their first states, so the test
        // holds whatever the defaults are.
        int[] switches = {R.id.tb_voice, R.id.tb_shock, R.id.tb_handset_mode};
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            before[i] = ((ToggleButton) settings.findViewById(switches[i])).isChecked();
            settings.findViewById(switches[i]).performClick();
        }
        // Leaving the screen and opening it again from the More tab builds new views, so each
        // switch must read back the opposite of before from saved settings.
        settings.onBackPressed();
        Screens.moreTab(main);
        SettingActivity again = settings();
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], ((ToggleButton) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void clearCacheEmptiesItAndTheMainScreenRebuildsItsTabs() throws Exception {
        // A 4096-byte file is written into the app's cache directory so there is something to
        // clear; after clearing, the size reads "0M" and the file is gone.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.cache");
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_clean_cache).performClick();
        // alertOk(null) confirms the clear dialog without typing any text.
        alertOk(null);
        awaitToast(R.string.base_clean_cache_success);
        assertEquals("0M", text(settings, R.id.tv_cache_size));
        assertFalse(cached.exists());
        settings.onBackPressed();
        back(settings, main);
        // Back on the main screen, no fragment is found under the workbench fragment's class name
        // after the cache clear.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WorkbenchFragment.class.getSimpleName()));
    }

    @Test
    public void aboutShowsTheVersionChecksForUpgradesAndOpensTheProtocol() throws Exception {
        AboutActivity about = openFromMore(main, R.id.setting_about_rl, AboutActivity.class);
        assertTrue(text(about, R.id.app_version_tv).endsWith("V2.9.0.4"));
        // The first upgrade check runs on its own when About opens; with the server's version
        // matching the app's, it shows upgrade_already_new.
        StandIn.await("the upgrade check", () -> about.getString(R.string.upgrade_already_new)
                .equals(text(about, R.id.have_new_version_tv)));

        // Reaches Data's private object method by reflection and raises the "upgrade" entry's
        // version to 2.9.1.0. The manual check that follows then finds a newer version and shows
        // have_new_version.
        Method object = Data.class.getDeclaredMethod("object", String.class);
        object.setAccessible(true);
        ((JSONObject) object.invoke(data, "upgrade")).put("version", "2.9.1.0");
        about.findViewById(R.id.app_upgrade_ll).performClick();
        StandIn.await("a newer version", () -> about.getString(R.string.have_new_version)
                .equals(text(about, R.id.have_new_version_tv)));

        about.findViewById(R.id.service_protocol_ll).performClick();
        ReadProtocolActivity protocol = next(ReadProtocolActivity.class);
        WebView page = protocol.findViewById(R.id.about_agreement_first_profile);
        // The protocol page loads a bundled asset; opening it through getAssets also proves the
        // file is packaged, since open throws when it is missing.
        assertEquals("file:///android_asset/protocol.html", shadowOf(page).getLastLoadedUrl());
        protocol.getAssets().open("protocol.html").close();
    }

    @Test
    public void cancelAccountPageRemovesTheAccount() throws Exception {
        // The cancellation URL carries the parent's phone from the profile, so the profile must be
        // loaded before the activity is built.
        StandIn.await("the profile", () -> UserSession.getInstance().getUserExt() != null);
        Intent intent = new Intent(main, CancelAccountActivity.class);
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, intent).setup().get();
        WebView page = cancel.findViewById(R.id.about_agreement_first_profile);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("#/account-cancellation/agreement?phone=13800000001"));
        // Fetching the URL checks that the server really serves the cancellation page with 200,
        // not only that the app built the address.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());

        // Calls cancelAccount on the page's web_js_bridge interface by reflection, as the page's
        // script would, with the phone and password. The app then returns to LoginActivity, and
        // the parent is gone from the data.
        Object bridge = shadowOf(page).getJavascriptInterface("web_js_bridge");
        bridge.getClass().getMethod("cancelAccount", String.class, String.class)
                .invoke(bridge, "13800000001", "Abc12345");
        next(LoginActivity.class);
        assertNull(data.findParentByPhone("13800000001"));
    }
}
