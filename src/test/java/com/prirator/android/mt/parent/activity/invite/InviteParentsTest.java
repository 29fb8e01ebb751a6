/*
 * Logs in as a seeded parent, opens the invite screen from the More tab, and checks what each
 * invite channel hands on to the next activity. Each test taps a channel, picks the child in the
 * list dialog and reads the next started-activity intent from the application shadow. The expected
 * text is built from the same string resources the screen uses, filled with the child's name and
 * class code 100002. The two share channels only get that far after the test registers their
 * package with the package manager shadow, so install must run before inviteBy.
 */
package com.prirator.android.mt.parent.activity.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.view.dialog.SFSelectListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Invite other parents: the chosen child's class code by SMS, WeChat or QQ. */
@RunWith(RobolectricTestRunner.class)
public class InviteParentsTest {
    private backend.Data data;
    private InviteParentsActivity invite;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        // Login returns the main screen, from which openFromMore taps the invite row and returns
        // the opened activity; every test starts on this screen.
        invite = Screens.openFromMore(Screens.logInOnLoginScreen("13800000001", "Abc12345"), R.id.invite_parent_rl, InviteParentsActivity.class);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /** Taps a way to invite, chooses the child 王小红 and returns what the screen hands on. */
    private Intent inviteBy(int way) throws Exception {
        invite.findViewById(way).performClick();
        ListView children = Screens.awaitDialog(SFSelectListDialog.class).findViewById(R.id.vw_select_list_lv);
        Screens.tapRow(children, "王小红");
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // only a start that came later.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package on the shadow package manager is what turns the screen's
        // not-installed toast into a started share intent in these tests.
        shadowOf(invite.getPackageManager()).installPackage(info);
    }

    @Test
    public void smsCarriesTheClassCode() throws Exception {
        Intent sms = inviteBy(R.id.sms_invite_ll);
        // SMS goes through ACTION_SENDTO, with the message in the sms_body extra rather than
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(invite.getString(R.string.invite_other, "王小红", "100002"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void wechatWhenInstalled() throws Exception {
        invite.findViewById(R.id.wechat_invite_ll).performClick();
        // Before the package is installed, the tap only shows the not-installed toast and no child
        // dialog opens.
        Screens.awaitToast("您的设备尚未安装微信应用");
        install("com.tencent.mm");
        Intent wechat = inviteBy(R.id.wechat_invite_ll);
        // The intent is aimed at the installed package explicitly, through its component.
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertEquals(invite.getString(R.string.invite_other, "王小红", "100002"), wechat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void qqShareCarriesTheClassCode() throws Exception {
        install("com.tencent.mobileqq");
        Intent qq = inviteBy(R.id.qq_invite_ll);
        // This share splits the message: the title carries the child's name and the summary
        // carries the class code.
        assertEquals(invite.getString(R.string.invite_qq_title, "王小红"), qq.getStringExtra("title"));
        assertEquals(invite.getString(R.string.invite_qq_content, "100002"), qq.getStringExtra("summary"));
    }
}
