/*
 * Covers the electronic message screens reached from the workbench: the list and its detail page,
 * writing a message through the create page's web bridge, and the refusal for a parent whose
 * child's class has no class board. openList logs in with the given phone and waits until the
 * write action is enabled, the sign that the list screen is ready. alertText reads the newest
 * dialog and requires it to be showing.
 */
package com.prirator.android.mt.parent.activity.electronmessage;

import static com.prirator.android.mt.parent.Screens.http;
import static com.prirator.android.mt.parent.Screens.pageAnswers;
import static com.prirator.android.mt.parent.Screens.pageCalls;
import static com.prirator.android.mt.parent.Screens.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** E-messages from the workbench: list, detail page, writing one (and who may not). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ElectronMsgTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    private ElectronMsgActivity openList(String phone) throws Exception {
        main = Screens.logInOnLoginScreen(phone, "Abc12345");
        ElectronMsgActivity screen = Screens.openCell(main, "电子留言", ElectronMsgActivity.class);
        // Even the parent who may not write gets an enabled action, so this wait only means ready;
        // the refusal comes when it is clicked.
        StandIn.await("write enabled", () -> screen.findViewById(R.id.vw_action_right_ll).isEnabled());
        return screen;
    }

    /**
     * A latest dialog without vw_alert_content makes findViewById return null, and the getText
     * call throws.
     */
    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return ((TextView) alert.findViewById(R.id.vw_alert_content)).getText().toString();
    }

    @Test
    public void listOpensTheDetailPage() throws Exception {
        ElectronMsgActivity screen = openList("13800000001");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        StandIn.await("the message listed", () -> StandIn.texts(list).contains("记得带水壶"));
        // Opens the first row's detail as CommHtmlActivity; its loaded page, fetched over HTTP,
        // must hold both the message and its reply.
        CommHtmlActivity detail = Screens.openFirstRowPage(list, 259);
        String page = http(pageLoaded((WebView) detail.findViewById(R.id.web_view)), null);
        assertTrue(page, page.contains("明天春游记得带水壶。") && page.contains("知道啦！"));
        detail.onBackPressed();
        // Going back from the detail must hand RESULT_OK to the list.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void writeToTheClassBoardAndNotToAClassWithout() throws Exception {
        ElectronMsgActivity screen = openList("13800000001");
        screen.findViewById(R.id.vw_action_right_ll).performClick();
        // The create screen is opened with the intent the list fired, and that intent is kept so
        // its result can be handed back later.
        Intent intent = StandIn.started(ElectronMsgCreateActivity.class);
        ElectronMsgCreateActivity create = Screens.open(ElectronMsgCreateActivity.class, intent);
        WebView web = (WebView) create.findViewById(R.id.web_view);
        String url = pageLoaded(web);
        assertTrue(http(url, null).contains("王小明"));

        // 王小红's class has no class board: an alert, the page keeps its child
        pageCalls(web, "selectMessage", "{\"userId\":\"st1\"}");
        // Row 0 of the child dialog is the child without a board, so picking it must only raise
        // the class_current_use_brand alert.
        ListView children = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_data_container);
        children.performItemClick(null, 0, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.class_current_use_brand), alertText());
        pageCalls(web, "selectMessage", "{\"userId\":\"st1\"}");
        children = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_data_container);
        // Asking again and picking row 1 selects the other child; the JavaScript sent back to the
        // page must name st1.
        children.performItemClick(null, 1, 1);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("st1"));

        pageCalls(web, "submitHighlight", "");
        create.findViewById(R.id.vw_action_right_ll).performClick();
        // The page script does not run here, so the form it would send is posted straight to the
        // server, built from the host part of the page URL and its token; the reply must contain
        // code 0.
        String base = url.substring(0, url.indexOf("/services/"));
        String form = "token=" + url.replaceAll(".*token=([^&]*).*", "$1") + "&studentId=st1&msgTitle="
                + URLEncoder.encode("周五接孩子", "UTF-8") + "&msgContent=" + URLEncoder.encode("周五奶奶来接。", "UTF-8") + "&draft=false";
        assertTrue(http(base + "/services/focus-teach/electron/message/create", form).contains("\"code\":0"));
        // pageAnswers then gives createMessage the success reply the page would report, which must
        // finish the create screen.
        pageAnswers(web, "createMessage", "{\"result\":\"success\"}");
        assertTrue(create.isFinishing());
        // The create screen's result code is passed to the list by hand, and the list must then
        // reload and show the new title.
        shadowOf(screen).receiveResult(intent, shadowOf(create).getResultCode(), null);
        StandIn.await("the new message listed", () -> StandIn.texts(screen.findViewById(android.R.id.list)).contains("周五接孩子"));
    }

    @Test
    public void aParentWithoutAClassBoardMayNotWrite() throws Exception {
        // Logs in with the account whose child's class has no board; clicking write must show the
        // refusal and start no activity.
        ElectronMsgActivity screen = openList("13800000004");
        screen.findViewById(R.id.vw_action_right_ll).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.child_class_not_use_brand_disable_message),
                alertText());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
