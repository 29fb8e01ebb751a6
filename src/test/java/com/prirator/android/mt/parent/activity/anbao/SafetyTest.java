package com.prirator.android.mt.parent.activity.anbao;

import static com.prirator.android.mt.parent.Screens.http;
import static com.prirator.android.mt.parent.Screens.pageAnswers;
import static com.prirator.android.mt.parent.Screens.pageCalls;
import static com.prirator.android.mt.parent.Screens.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.anbao.invited.InvitedRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.leave.LeaveRecCreateActivity;
import com.prirator.android.mt.parent.activity.anbao.leave.LeaveRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.sign.SignCalendarFragment;
import com.prirator.android.mt.parent.activity.anbao.sign.SignRecordActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import hirondelle.date4j.DateTime;

/** Safety jobs from the workbench: sign records, leave (list, detail, new) and invited visits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SafetyTest {
    /**
     * The main screen of the logged-in user; each test assigns it from its own login.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * Returns the screen's list once it has an adapter and at least one row besides headers and
     * footers, so an empty list fails the wait. For example, 1 header, 1 footer and a count of 3
     * leaves one data row, which is enough.
     */
    private ListView list(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        StandIn.await("list rows", () -> list.getAdapter() != null
                && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** The days the sign list shows (its rows, less header and footer). */
    private int days(Activity screen) throws Exception {
        // Goes through list(), so a list with no data rows times out here rather than returning 0.
        ListView list = list(screen);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Idles the main looper first so adapter changes already posted are laid out before the shown
     * texts are read.
     */
    private static List<String> rows(ListView list) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return StandIn.texts(list);
    }

    @Test
    public void signRecordsSwitchChildAndPickADate() throws Exception {
        main = Screens.logInOnLoginScreen("13800000005", "Abc12345");
        SignRecordActivity screen = Screens.openCell(main, "考勤", SignRecordActivity.class);
        // The screen first shows the first child, 孙小雪, whose data gives exactly one day.
        StandIn.await("孙小雪's records", () -> Screens.title(screen).contains("孙小雪") && days(screen) == 1);

        screen.findViewById(R.id.vw_action_container).performClick();
        // The action container opens a popup listing the children; clicking position 1 picks the
        // second, 孙小雨, and the title follows at once.
        ListView children = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.common_lv);
        children.performItemClick(null, 1, 1);
        assertTrue(Screens.title(screen).contains("孙小雨"));
        StandIn.await("孙小雨's two days", () -> days(screen) == 2);

        screen.findViewById(R.id.cal_fab).performClick();
        // Idling lets the calendar fragment's transaction commit before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment records = screen.getSupportFragmentManager().findFragmentById(R.id.fl_sign_list_container);
        DialogFragment calendar = (DialogFragment) records.getChildFragmentManager().findFragmentByTag(SignCalendarFragment.TAG);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        View grid = calendar.getChildFragmentManager().findFragmentByTag("CaldroidFragment").getView();
        // When the date two days back falls in the previous month (today is the 1st or 2nd), the
        // grid is first paged back one month.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            grid.findViewById(R.id.vw_caldroid_prev).performClick();
        }
        GridView dates = (GridView) grid.findViewById(R.id.vw_caldroid_dates_gv);
        for (int i = 0; i < dates.getAdapter().getCount(); i++) {
            DateTime date = (DateTime) dates.getAdapter().getItem(i);
            // date4j months run 1 to 12 while Calendar months run 0 to 11, hence the +1. Matching
            // the month as well as the day skips cells of neighbouring months that the grid also
            // shows.
            if (date.getMonth() == day.get(Calendar.MONTH) + 1 && date.getDay() == day.get(Calendar.DAY_OF_MONTH)) {
                dates.performItemClick(null, i, i);
                break;
            }
        }
        StandIn.await("only the day three days ago", () -> days(screen) == 1);
    }

    @Test
    public void leaveDetailWithdrawsOnItsOwnPage() throws Exception {
        main = Screens.logInOnLoginScreen("13800000005", "Abc12345");
        LeaveRecordActivity leaves = Screens.openCell(main, "请假", LeaveRecordActivity.class);
        ListView list = list(leaves);
        StandIn.await("the pending leave", () -> rows(list).contains("孙小雨的请假申请"));
        // Opens the detail page of the first row in a CommHtmlActivity.
        CommHtmlActivity detail = Screens.openFirstRowPage(list, 258);
        WebView web = (WebView) detail.findViewById(R.id.web_view);
        String url = pageLoaded(web);
        String page = http(url, null);
        assertTrue(page, page.contains("待处理") && page.contains("撤销请假"));
        // the page calls only what the app offers a leave page
        Matcher call = Pattern.compile("call\\('(\\w+)'").matcher(page);
        while (call.find()) {
            assertTrue(call.group(1), Screens.handlers(web).contains(call.group(1)));
        }
        // The base is the URL up to "/leave/". The token is the token query value, e.g.
        // "?token=abc&x=1" gives "abc".
        String base = url.substring(0, url.indexOf("/leave/"));
        String token = url.replaceAll(".*token=([^&]*).*", "$1");
        // The withdrawal is posted as the page would post it; "code":0 marks success.
        assertTrue(http(base + "/leave/parents/lv3/cancel", "token=" + token).contains("\"code\":0"));
        assertTrue(http(url, null).contains("已撤销"));
        assertFalse(http(base + "/services/smartsecurity/parent-leave?token=" + token + "&fromTime=0&latest=1", null).contains("lv3"));

        // The left action closes the detail with RESULT_OK, which lets the list screen refresh.
        detail.findViewById(R.id.vw_action_left_ll).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void newLeaveIsSubmittedAndListed() throws Exception {
        main = Screens.logInOnLoginScreen("13800000005", "Abc12345");
        LeaveRecordActivity leaves = Screens.openCell(main, "请假", LeaveRecordActivity.class);
        list(leaves);
        leaves.findViewById(R.id.vw_action_right_ll).performClick();
        // The intent is kept so that the create screen's result can be handed back to this list
        // screen later.
        Intent createIntent = StandIn.started(LeaveRecCreateActivity.class);
        LeaveRecCreateActivity create = Screens.open(LeaveRecCreateActivity.class, createIntent);
        WebView web = (WebView) create.findViewById(R.id.web_view);
        String url = pageLoaded(web);
        assertTrue(http(url, null).contains("请假申请"));

        // the page asks for the child: the app offers both children under safety service
        pageCalls(web, "selectLeaver", "");
        ListView children = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_data_container);
        assertEquals(2, children.getCount());
        // The second child's text is read before clicking so that it can be found in the
        // JavaScript the app sends back to the page.
        String picked = ((android.widget.TextView) children.getAdapter().getView(1, null, children)
                .findViewById(R.id.list_dialog_tv)).getText().toString();
        children.performItemClick(null, 1, 1);
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains(picked));
        // Takes the student id from the answer, e.g. "userId":"st12" gives st12.
        String studentId = answer.replaceAll(".*userId[^a-z0-9]*(st\\d+).*", "$1");

        pageCalls(web, "submitHighlight", "");
        create.findViewById(R.id.vw_action_right_ll).performClick();
        String base = url.substring(0, url.indexOf("/leave/"));
        String token = url.replaceAll(".*token=([^&]*).*", "$1");
        // The leave starts a day from now, in milliseconds, and ends an hour after its start.
        long start = System.currentTimeMillis() + 86400000L;
        // an empty form: the stand-in's message shows
        String empty = http(base + "/leave/parents", "token=" + token + "&studentId=" + studentId + "&startTime=&endTime=&reason=&draft=false");
        String message = new org.json.JSONObject(empty).getString("msg");
        pageAnswers(web, "createLeave", "{\"result\":\"" + message + "\"}");
        assertEquals(message, StandIn.latestToastText());
        assertFalse(create.isFinishing());

        create.findViewById(R.id.vw_action_right_ll).performClick();
        assertTrue(http(base + "/leave/parents", "token=" + token + "&studentId=" + studentId + "&startTime=" + start
                + "&endTime=" + (start + 3600000L) + "&reason=" + java.net.URLEncoder.encode("看病", "UTF-8") + "&draft=false")
                .contains("\"code\":0"));
        // A "success" result finishes the create screen.
        pageAnswers(web, "createLeave", "{\"result\":\"success\"}");
        assertTrue(create.isFinishing());
        // The create screen's result is handed to the list screen with receiveResult, as it would
        // be on returning to it.
        shadowOf(leaves).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        StandIn.await("the new leave listed", () -> rows(list(leaves)).contains(picked + "的请假申请"));
    }

    @Test
    public void backWithOneChildSavesTheDraft() throws Exception {
        // This user signs in with the same password as the user above; pressing back on the loaded
        // create page makes the app send the page a saveLeaveDraft call and finish.
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        LeaveRecordActivity leaves = Screens.openCell(main, "请假", LeaveRecordActivity.class);
        list(leaves);
        leaves.findViewById(R.id.vw_action_right_ll).performClick();
        LeaveRecCreateActivity create = Screens.open(LeaveRecCreateActivity.class, StandIn.started(LeaveRecCreateActivity.class));
        WebView web = (WebView) create.findViewById(R.id.web_view);
        pageLoaded(web);
        create.onBackPressed();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"handlerName\":\"saveLeaveDraft\""));
        assertTrue(create.isFinishing());
    }

    @Test
    public void invitedVisitAcceptedRefreshesTheListAndASecondAnswerFails() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        InvitedRecordActivity invited = Screens.openCell(main, "访客邀请", InvitedRecordActivity.class);
        ListView list = list(invited);
        // Both status labels come from the app's string resources, so the test matches whatever
        // text the list shows for them.
        String pending = RuntimeEnvironment.getApplication().getString(R.string.invite_un_deal);
        String accepted = RuntimeEnvironment.getApplication().getString(R.string.invite_accept);
        StandIn.await("the pending invitation", () -> rows(list).contains(pending));
        CommHtmlActivity detail = Screens.openFirstRowPage(list, 257);
        WebView web = (WebView) detail.findViewById(R.id.web_view);
        String url = pageLoaded(web);
        assertTrue(http(url, null).contains("接受"));
        // The reply endpoint is the page URL up to "/edit" plus "/reply"; the form carries the
        // page's token and the accept answer.
        String reply = url.substring(0, url.indexOf("/edit")) + "/reply";
        String form = "token=" + url.replaceAll(".*token=([^&]*).*", "$1") + "&answer=accept";

        // The page's order is followed: formLoading, then the posted reply, then
        // postInvitedSuccess, which makes the list reload.
        pageCalls(web, "formLoading", "");
        assertTrue(http(reply, form).contains("\"code\":0"));
        pageCalls(web, "postInvitedSuccess", "");
        StandIn.await("accepted in the list", () -> rows(list(invited)).contains(accepted) && !rows(list).contains(pending));

        pageCalls(web, "formLoading", "");
        // The invitation is already answered, so a second reply is refused, and postInvitedError
        // shows the commit-failed toast.
        assertFalse(http(reply, form).contains("\"code\":0"));
        pageCalls(web, "postInvitedError", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_toast_commit_fail_try_again),
                StandIn.latestToastText());
    }
}
