/*
 * Checks the notice list and the notice detail screens reached from the workbench cell, against
 * backend data that a test may edit before or between steps. openList logs in and keeps the list
 * fragment, which row, openNotice and the scroll steps then work on. notice() and
 * answersOfTheFamily read the backend records back to check what the screens sent. newNotice
 * builds extra notice records for class 100001; their publish time decides where they fall in the
 * list. The last two tests stop the backend partway through to reach the failure paths.
 */
package com.prirator.android.mt.parent.activity.main.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.feedback.FeedbackActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Notices from the workbench cell: the list, a questionnaire answered and changed, its branches, a complaint. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NoticeTest {
    /**
     * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000. Being a long keeps day counts out of
     * int overflow: 25 * DAY is about 2.16 billion, past the int maximum.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private backend.Data data;
    private MainActivity main;
    private NoticeFragment list;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    private void openList() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        NoticeListActivity screen = Screens.openCell(main, "通知", NoticeListActivity.class);
        // The list screen hosts the fragment in fragment_container; refresh and scroll calls go to
        // that fragment.
        list = (NoticeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView rows() {
        return (RecyclerView) list.getView().findViewById(R.id.fragment_task_recycle);
    }

    private View row(String title) throws Exception {
        return Screens.row(rows(), title);
    }

    private NoticeDetailActivity openNotice(String title) throws Exception {
        row(title).performClick();
        // StandIn.started returns the intent of the detail screen the tap started, which is then
        // built by hand.
        return Screens.open(NoticeDetailActivity.class, StandIn.started(NoticeDetailActivity.class));
    }

    private static void submit(NoticeDetailActivity detail) {
        // The right action of the title bar is the submit button on this page.
        detail.findViewById(R.id.vw_action_right_ll).performClick();
    }

    private JSONObject notice(String id) {
        // Throws if no notice has this id, because get() is called on the Optional.
        return data.list("notices").stream().filter(n -> id.equals(n.getString("noticeId"))).findFirst().get();
    }

    private static JSONObject newNotice(String id, String title, long publishTime) {
        // The id and title are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return JSON.parseObject("{\"noticeId\":\"" + id + "\",\"noticeType\":1,\"title\":\"" + title
                + "\",\"senderName\":\"陈老师\",\"publishTime\":" + publishTime + ",\"updateTime\":" + publishTime
                + ",\"classes\":[\"100001\"],\"noticeText\":\"" + title + "\",\"fileIds\":[],\"mediaFileId\":\"\","
                + "\"noticeHtml\":\"<p>" + title + "</p>\"}");
    }

    private String answersOfTheFamily() {
        // Answers are kept per child under answers; st1 is the family's child, and noticeQuestions
        // comes back as JSON text to search.
        return notice("n2").getJSONObject("answers").getJSONObject("st1").getString("noticeQuestions");
    }

    @Test
    public void listMarksUnreadAndWithdrawnRefreshesAndLoadsPageByPage() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 15; i++) {
            // Notice i is 10 + i days old, from 11 to 25 days, so all of them sort below the
            // seeded notices and old15 is the oldest.
            data.add("notices", newNotice("old" + i, "旧通知" + i, now - (10 + i) * DAY));
        }
        openList();
        assertTrue(row("春季运动会通知").findViewById(R.id.view_task_unread).isShown());
        TextView withdrawn = (TextView) row("（已撤回）周末补课通知").findViewById(R.id.status_tv);
        assertEquals("已撤回", withdrawn.getText().toString());
        // The adapter holds one more row than there are notices, a footer; the first page shows 15
        // notices even though more exist.
        assertEquals(15, rows().getAdapter().getItemCount() - 1);

        data.add("notices", newNotice("new1", "刚发的通知", now));
        // onRefreshBegin is called directly, with null as its argument, which is the same entry a
        // pull-to-refresh uses.
        list.onRefreshBegin(null);
        row("刚发的通知");
        // After the refresh the count rises to 16, with the new notice among them.
        assertEquals(16, rows().getAdapter().getItemCount() - 1);

        rows().scrollToPosition(rows().getAdapter().getItemCount() - 1);
        StandIn.await("last row", () -> ((LinearLayoutManager) rows().getLayoutManager())
                .findLastCompletelyVisibleItemPosition() == rows().getAdapter().getItemCount() - 1);
        // setScrollState is private in RecyclerView; setting dragging and then idle at the bottom
        // raises the scroll-state callbacks that load the next page.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rows(), RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(rows(), RecyclerView.SCROLL_STATE_IDLE);
        // The next page brings the total to 23 notice rows.
        StandIn.await("next page", () -> rows().getAdapter().getItemCount() - 1 == 23);
        rows().scrollToPosition(23);
        String noMore = list.getString(R.string.no_more_notice);
        // Once everything is shown, the footer reads the no-more text.
        StandIn.await("no more", () -> StandIn.texts(list.getView()).contains(noMore));
        row("旧通知15");
    }

    @Test
    public void answerAQuestionnaireThenChangeTheAnswers() throws Exception {
        openList();
        NoticeDetailActivity detail = openNotice("春游意向调查");
        // Options are tapped by their visible text; the free-text answer goes into the answer
        // field.
        Screens.tapRowShowing(detail, "参加");
        Screens.tapRowShowing(detail, "爬山");
        ((EditText) detail.findViewById(R.id.notice_question_answer_edit)).setText("带好雨具");
        submit(detail);
        StandIn.await("sent", detail::isFinishing);
        assertEquals(detail.getString(R.string.common_toast_commit_success), StandIn.latestToastText());
        String sent = answersOfTheFamily();
        // The sent record must hold option ids o1 and o3 and the typed text; the message argument
        // prints the stored answers if the check fails.
        assertTrue(sent, sent.contains("\"o1\"") && sent.contains("\"o3\"") && sent.contains("带好雨具"));

        NoticeDetailActivity again = openNotice("春游意向调查");
        String edit = again.getString(R.string.notice_question_edit);
        // When an answered questionnaire is reopened, the submit button reads as edit once the
        // detail has loaded.
        StandIn.await("edit button", () -> edit.equals(
                ((TextView) again.findViewById(R.id.vw_action_right_tv)).getText().toString()));
        Screens.tapRowShowing(again, "不参加");
        submit(again);
        StandIn.await("changed", again::isFinishing);
        assertEquals(again.getString(R.string.common_toast_modify_success), StandIn.latestToastText());
        assertTrue(answersOfTheFamily().contains("\"o2\""));
        // Choosing o2 replaced o1 instead of adding to it.
        assertFalse(answersOfTheFamily().contains("\"o1\""));
    }

    @Test
    public void nothingAnsweredAndAPassedDeadline() throws Exception {
        // noticeType 2 with no endTime field: the row must still be listed.
        data.add("notices", newNotice("n9", "兴趣班意向调查", System.currentTimeMillis()).fluentPut("noticeType", 2));
        openList();
        assertTrue("a questionnaire with no deadline", row("兴趣班意向调查").isShown());
        NoticeDetailActivity open = openNotice("春游意向调查");
        Screens.shown(open, "参加");
        // Submitting with nothing chosen shows the unanswered toast.
        submit(open);
        assertEquals(open.getString(R.string.unanswer), StandIn.latestToastText());

        // This seeded notice's deadline has passed, so its timeline shows and submit is disabled.
        NoticeDetailActivity closed = openNotice("家长会时间调查");
        StandIn.await("deadline", () -> closed.findViewById(R.id.rl_notice_questionnaire_timeline).isShown());
        assertFalse(closed.findViewById(R.id.vw_action_right_ll).isEnabled());
    }

    @Test
    public void theServerChecksBeforeTheAnswersGo() throws Exception {
        // An earlier answer for child st1 by the other parent, choosing o2.
        JSONObject mother = JSON.parseObject("{\"userId\":\"13800000002\",\"userName\":\"王小明妈妈\","
                + "\"phone\":\"13800000002\",\"time\":1,\"noticeQuestions\":[{\"questionId\":\"q1\","
                + "\"answers\":[{\"optionId\":\"o2\",\"answer\":\"\"}]}]}");
        notice("n2").put("answers", new JSONObject().fluentPut("st1", mother));
        openList();
        NoticeDetailActivity detail = openNotice("春游意向调查");
        StandIn.await("other parent's hint", () -> detail.findViewById(R.id.rl_notice_questionnaire_others_commit_alert).isShown());
        Screens.tapRowShowing(detail, "参加");
        submit(detail);
        // Submitting over the other parent's answer first asks for confirmation in a dialog that
        // names that parent's phone.
        StandIn.await("confirm", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok) != null);
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("13800000002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("overwritten", detail::isFinishing);
        // After confirmation, the family's answer is overwritten with o1.
        assertTrue(answersOfTheFamily().contains("\"o1\""));

        NoticeDetailActivity late = openNotice("春游意向调查");
        Screens.tapRowShowing(late, "不参加");
        // The deadline is moved into the past after the page has loaded, so only the check made at
        // submit time can catch it.
        notice("n2").put("endTime", System.currentTimeMillis() - 1000);
        submit(late);
        Screens.awaitToast(R.string.noticeinfo_endtimetip);
        assertFalse(late.findViewById(R.id.vw_action_right_ll).isEnabled());

        // A notice marked deleted opens the sender-deleted dialog instead of its content.
        notice("n1").put("deleted", true);
        openNotice("春季运动会通知");
        Screens.awaitDialog("该通知已被发出人删除。");
    }

    @Test
    public void complainAboutANoticeFromItsPage() throws Exception {
        openList();
        NoticeDetailActivity detail = openNotice("孩子关注提醒");
        WebView page = (WebView) detail.findViewById(R.id.content_info_wb);
        StandIn.await("page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Screens.pageCalls makes the loaded page call feedback with this text, which opens the
        // feedback screen prefilled.
        Screens.pageCalls(page, "feedback", "王小明不是该家长的孩子，请核实。");
        FeedbackActivity feedback = Screens.open(FeedbackActivity.class, StandIn.started(FeedbackActivity.class));
        EditText text = (EditText) feedback.findViewById(R.id.et_feedback_desc);
        assertEquals("王小明不是该家长的孩子，请核实。", text.getText().toString());

        text.setText("");
        // Empty text is refused with a toast, and nothing is sent.
        Screens.tap(feedback.findViewById(R.id.tv_feedback));
        assertEquals(feedback.getString(R.string.please_input_feedback_content), StandIn.latestToastText());
        text.setText("这不是孩子的家长");
        Screens.tap(feedback.findViewById(R.id.tv_feedback));
        StandIn.await("sent", feedback::isFinishing);
        // The backend stores the complaint with n7, the id of the notice the page showed.
        JSONObject appeal = data.list("feedbacks").get(0);
        assertEquals("n7", appeal.getString("noticeId"));
        assertEquals("这不是孩子的家长", appeal.getString("content"));
    }

    @Test
    public void aServerOutOfReachShowsTheErrorPage() throws Exception {
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        // The cell is looked up while the backend still answers; the backend stops before the cell
        // is opened.
        Screens.cell(main, "通知");
        StandIn.stop();
        NoticeListActivity screen = Screens.openCell(main, "通知", NoticeListActivity.class);
        // With no backend, the list screen shows the connection-failure text.
        Screens.shown(screen, screen.getString(R.string.connect_service_fail));
    }

    @Test
    public void aServerOutOfReachKeepsTheRowsShown() throws Exception {
        openList();
        row("春季运动会通知");
        StandIn.stop();
        // A failed refresh shows the retry toast but keeps the rows already loaded.
        list.onRefreshBegin(null);
        Screens.awaitToast(R.string.common_toast_load_fail_try_again);
        assertTrue(row("春季运动会通知").isShown());
    }
}
