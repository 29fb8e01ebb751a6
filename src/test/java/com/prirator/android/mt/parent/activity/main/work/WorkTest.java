/*
 * Each test logs in, opens the homework cell and keeps its list fragment, then works through the
 * homework list and detail screens against the backend data. openWork taps a row and builds the
 * detail from the started intent. reply opens the reply popup and taps one way of replying.
 * deleteButton finds the delete control of the answer that shows a given text. answers() reads one
 * homework's backend answers to check what was sent or removed. SUMS is the row text of homework
 * h2, as the id lookups in the tests show.
 */
package com.prirator.android.mt.parent.activity.main.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.annex.AnnexDetailActivity;
import com.prirator.android.mt.parent.activity.annex.PreviewFileActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Homework from the workbench cell: the list, the detail, replies, deleting one's own answer, excellent works, attachments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WorkTest {
    /**
     * Row text of a seeded homework that has another parent's answer, a teacher comment, an
     * attachment and an excellent-works banner.
     */
    private static final String RECITE = "背诵古诗《春晓》，家长录音或拍照上传。";
    /**
     * Row text of homework h2, which is still unread and unanswered when each test starts.
     */
    private static final String SUMS = "完成口算练习第3页。";
    private backend.Data data;
    private MainActivity main;
    private WorkFragment list;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        WorkListActivity screen = Screens.openCell(main, "作业", WorkListActivity.class);
        // The list screen hosts the fragment in fragment_container; row lookups go through its
        // recycler.
        list = (WorkFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    private View row(String title) throws Exception {
        return Screens.row((RecyclerView) list.getView().findViewById(R.id.fragment_task_recycle), title);
    }

    private WorkDetailActivity openWork(String title) throws Exception {
        row(title).performClick();
        return Screens.open(WorkDetailActivity.class, StandIn.started(WorkDetailActivity.class));
    }

    private List<JSONObject> answers(String homeworkId) {
        // Filters the backend answers by homeworkId into a new list; the JSONObjects in it are the
        // backend's own, so edits to them change the data.
        return data.list("answers").stream().filter(a -> homeworkId.equals(a.getString("homeworkId")))
                .collect(Collectors.toList());
    }

    /** Taps the reply button and then the choice on the reply popup. */
    private void reply(WorkDetailActivity detail, int choice) {
        detail.findViewById(R.id.reply_bt_iv).performClick();
        // The popup is read from the application shadow as the latest one shown, and the choice
        // views sit in its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
    }

    /** The delete button of the answer that shows this text. */
    private static View deleteButton(WorkDetailActivity detail, String text) throws Exception {
        View row = Screens.shown(detail, text);
        // Climbs the parents from the text view until one holds delete_ll, which is that answer's
        // row.
        while (row.findViewById(R.id.delete_ll) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.delete_ll);
    }

    @Test
    public void listShowsReadStateAnotherParentsAnswerAndWithdrawn() throws Exception {
        // SUMS starts unread, and RECITE shows done because another parent has answered it.
        assertTrue(row(SUMS).findViewById(R.id.view_task_unread).isShown());
        assertEquals("已完成", ((TextView) row(RECITE).findViewById(R.id.status_tv)).getText().toString());
        assertEquals("已撤回", ((TextView) row("已撤回").findViewById(R.id.status_tv)).getText().toString());
        openWork(SUMS);
        // Opening the detail marks the homework read; the list updates later, so this polls.
        StandIn.await("read", () -> !row(SUMS).findViewById(R.id.view_task_unread).isShown());
    }

    @Test
    public void detailShowsContentAnswersCommentAndAttachments() throws Exception {
        WorkDetailActivity detail = openWork(RECITE);
        WebView content = (WebView) detail.findViewById(R.id.work_info_wb);
        // the detail may come only after the screen opens (from the server)
        StandIn.await("the content", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        // The content is loaded as data with a base URL, so its HTML text can be searched.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("背诵古诗《春晓》"));
        Screens.shown(detail, "已经会背了，照片见附件。");
        Screens.shown(detail, "背得很熟练，继续加油！");
        Screens.shown(detail, "古诗练习.txt");
        // The attachment count text must contain 1.
        assertTrue(((TextView) detail.findViewById(R.id.work_annex_count_tv)).getText().toString().contains("1"));
    }

    @Test
    public void oneTapFinishedThenDeleteTheOwnAnswer() throws Exception {
        WorkDetailActivity detail = openWork(SUMS);
        reply(detail, R.id.reply_way_finished_tv);
        String finished = detail.getString(R.string.finished);
        View delete = deleteButton(detail, finished);
        // The one-tap reply stores the finished label as the answer content.
        assertEquals(finished, answers("h2").get(0).getString("answerContent"));
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        // Both the backend record and the shown text must be gone.
        StandIn.await("deleted", () -> answers("h2").isEmpty() && Screens.find(detail.getWindow().getDecorView(), finished) == null);
    }

    @Test
    public void fullReplyWithTextAndTwoPictures() throws Exception {
        WorkDetailActivity detail = openWork(SUMS);
        reply(detail, R.id.reply_way_album_tv);
        Intent replying = StandIn.started(WorkReplyActivity.class);
        WorkReplyActivity reply = Screens.open(WorkReplyActivity.class, replying);
        // The album way opens the photo picker from the reply screen; its intent is kept so a
        // result can be returned to it.
        Intent picker = StandIn.started(PhotoPicker.class);

        reply.findViewById(R.id.vw_action_right_ll).performClick();
        // Sending with no files is refused with a toast.
        assertEquals(reply.getString(R.string.work_reply_file_null), StandIn.latestToastText());

        ArrayList<String> photos = new ArrayList<String>();
        photos.add(Screens.picture("p1.png").getPath());
        photos.add(Screens.picture("p2.png").getPath());
        // The result comes back through the shadow as if the picker had finished with the two
        // photo paths selected.
        shadowOf(reply).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        ((EditText) reply.findViewById(R.id.assignment_reply_input_reply_content)).setText("口算做完了");
        reply.findViewById(R.id.vw_action_right_ll).performClick();
        StandIn.await("sent", reply::isFinishing);
        JSONObject answer = answers("h2").get(0);
        assertEquals("口算做完了", answer.getString("answerContent"));
        assertEquals(2, answer.getJSONArray("fileIds").size());
        // The second file id must resolve to a file stored in the backend.
        assertFalse(data.file(answer.getJSONArray("fileIds").getJSONObject(1).getString("fileId")) == null);
        // The reply screen's result is passed back to the detail by hand, and the detail then
        // shows the new answer.
        shadowOf(detail).receiveResult(replying, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        Screens.shown(detail, "口算做完了");
    }

    /** Another homework's notification reaches the open detail (onNewIntent): a reply then goes to that homework. */
    @Test
    public void replyAfterTheDetailTurnsToAnotherHomework() throws Exception {
        WorkDetailActivity detail = openWork(SUMS);
        reply(detail, R.id.reply_way_album_tv);
        StandIn.started(WorkReplyActivity.class);
        // Tapping the RECITE row in the list yields the intent that is then delivered to the open
        // detail.
        row(RECITE).performClick();
        Intent recite = StandIn.started(WorkDetailActivity.class);
        // onNewIntent is protected, so it is invoked on the open detail through reflection.
        ReflectionHelpers.callInstanceMethod(Activity.class, detail, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, recite));
        reply(detail, R.id.reply_way_album_tv);
        // The reply must carry the recId of the new intent, not that of the homework first opened.
        assertEquals(recite.getStringExtra("recId"), StandIn.started(WorkReplyActivity.class).getStringExtra("recId"));
    }

    @Test
    public void excellentWorksFromTheBanner() throws Exception {
        WorkDetailActivity detail = openWork(RECITE);
        // The banner shows only after the detail has loaded.
        StandIn.await("banner", () -> detail.findViewById(R.id.good_work_ll).isShown());
        detail.findViewById(R.id.good_work_ll).performClick();
        GoodWorkDetailActivity good = Screens.open(GoodWorkDetailActivity.class, StandIn.started(GoodWorkDetailActivity.class));
        Screens.shown(good, "张伟的背诵录音。");
        Screens.shown(good, "已经会背了，照片见附件。");
    }

    @Test
    public void attachmentOpensItsPreviewPage() throws Exception {
        WorkDetailActivity detail = openWork(RECITE);
        Screens.tapRowShowing(detail, "古诗练习.txt");
        AnnexDetailActivity annex = Screens.open(AnnexDetailActivity.class, StandIn.started(AnnexDetailActivity.class));
        annex.findViewById(R.id.preview_btn).performClick();
        PreviewFileActivity preview = Screens.open(PreviewFileActivity.class, StandIn.started(PreviewFileActivity.class));
        WebView page = (WebView) preview.findViewById(R.id.wv);
        StandIn.await("preview", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The preview URL is really fetched and must answer HTTP 200.
        HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
    }

    @Test
    public void aHomeworkWithdrawnWhileOpenLeavesTheList() throws Exception {
        WorkDetailActivity detail = openWork(SUMS);
        // The homework is marked withdrawn in the backend while its detail is open.
        data.list("homework").stream().filter(h -> "h2".equals(h.getString("homeworkId"))).findFirst().get()
                .put("withdrawn", true);
        reply(detail, R.id.reply_way_finished_tv);
        String withdrawn = detail.getString(R.string.work_has_been_withdraw);
        Screens.awaitDialog(withdrawn).findViewById(R.id.vw_alert_single).performClick();
        // Dismissing the dialog closes the detail, and the list then drops the row.
        assertTrue(detail.isFinishing());
        StandIn.await("row gone", () -> Screens.find(list.getView(), SUMS) == null);
    }

    @Test
    public void anAnswerTheServerWillNotDeleteStaysWithAMessage() throws Exception {
        data.add("answers", JSONObject.parseObject("{\"answerId\":\"mine\",\"homeworkId\":\"h2\",\"childId\":\"st1\","
                + "\"addUserId\":\"13800000001\",\"answerName\":\"王小明爸爸\",\"publishTime\":" + System.currentTimeMillis()
                + ",\"answerContent\":\"我的回答\",\"fileIds\":[]}"));
        WorkDetailActivity detail = openWork(SUMS);
        deleteButton(detail, "我的回答").performClick();
        // After the delete button is tapped, the answer's owner is changed to the other parent, so
        // the backend refuses the delete.
        answers("h2").get(0).put("addUserId", "13800000002");
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        // The refusal shows the general network toast, and the answer stays on the page.
        Screens.awaitToast("您的网络状况不佳，请检查网络连接");
        assertTrue(Screens.shown(detail, "我的回答").isShown());
    }
}
