/*
 * Drives the main screen's workbench after a login through the login screen. It checks each module
 * cell's unread badge, the order of group headings and cells, what tapping a cell starts, and the
 * empty page shown to an account without children. setUp starts the screens and tearDown closes
 * them, so every test logs in afresh. Each test then reads only the data served for the phone
 * number it uses.
 */
package com.prirator.android.mt.parent.activity.main.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.html.HtmlAppActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeDetailActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeListActivity;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The workbench tab: the cells and counts the stand-in gives, H5 and unknown modules, a parent without children. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    /**
     * The main activity returned by each test's own login; it is reassigned in every test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * Reduces a cell's badge to one string so a single assertEquals can check it: the count text
     * when the number view is shown, "dot" when only the unread dot is shown, otherwise empty. The
     * number is checked first, so a cell showing both yields the number.
     */
    private static String count(View cell) {
        TextView count = (TextView) cell.findViewById(R.id.no_read_count_tv);
        return count.isShown() ? count.getText().toString() : cell.findViewById(R.id.operate_unread_iv).isShown() ? "dot" : "";
    }

    @Test
    public void cellsInTheirGroupsWithUnreadCounts() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        assertEquals("6", count(Screens.cell(main, "通知")));
        assertEquals("3", count(Screens.cell(main, "作业")));
        assertEquals("dot", count(Screens.cell(main, "考勤")));
        assertEquals("", count(Screens.cell(main, "成长档案")));
        List<String> texts = StandIn.texts(main.getWindow().getDecorView());
        // The texts come in view-tree order, so comparing indexes checks layout order: a group
        // heading comes before its first cell, and a group's cells come before the next group's
        // heading.
        assertTrue(texts.indexOf("教学") < texts.indexOf("通知"));
        assertTrue(texts.indexOf("通知") < texts.indexOf("平安校园"));
        assertTrue(texts.indexOf("考勤") < texts.indexOf("家校互动"));
    }

    @Test
    public void anH5ModuleOpensItsPageWithTheToken() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        HtmlAppActivity page = Screens.openCell(main, "成长档案", HtmlAppActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.html_app_wv)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/h5/apps/growth?token=" + UserSession.getInstance().getEduToken()));
        // Opening a real connection to the loaded URL checks that the server answers the page, not
        // only that the URL was built with the session's token.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void aModuleTheAppDoesNotKnowIsUnsupported() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        Screens.cell(main, "校园商城").findViewById(R.id.operate_iv).performClick();
        assertEquals(main.getString(R.string.unsupported_function), StandIn.latestToastText());
        // A null next-started activity shows the click started nothing besides the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aParentWithoutChildrenGetsTheAddClassPage() throws Exception {
        main = Screens.logInOnLoginScreen("13800000003", "Abc12345");
        // The empty page appears only after the login data arrives, so the test waits for
        // add_clazz_tv rather than looking it up at once.
        StandIn.await("empty page", () -> main.findViewById(R.id.add_clazz_tv) != null);
        main.findViewById(R.id.add_clazz_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClazzManageActivity.class.getName(), started.intent.getComponent().getClassName());
        // Masking with 0xffff keeps the low 16 bits, where request code 19 sits even when the
        // support library packs a fragment's index into the upper bits.
        assertEquals(19, started.requestCode & 0xffff);
    }

    @Test
    public void readingANoticeLowersTheCellsCount() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        NoticeListActivity notices = Screens.openCell(main, "通知", NoticeListActivity.class);
        Screens.row((RecyclerView) notices.findViewById(R.id.fragment_task_recycle), "春季运动会通知").performClick();
        // The detail screen is opened with the intent the row click started. Reading the notice
        // lowers the count from 6 to 5, but the main screen updates later, so the test waits
        // instead of asserting.
        Screens.open(NoticeDetailActivity.class, StandIn.started(NoticeDetailActivity.class));
        StandIn.await("count", () -> "5".equals(count(Screens.cell(main, "通知"))));
    }
}
