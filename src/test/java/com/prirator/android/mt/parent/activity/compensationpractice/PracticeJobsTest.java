/*
 * Drives the practice screens under Robolectric with the data returned by Screens.start. Each test
 * logs in with the same account, opens the practice list from its workbench cell and waits for
 * both subject rows before tapping on from there. openSettings, choose and text hold the waits and
 * view lookups, so each test reads as one user path: child switch, push settings, answering,
 * results and analysis. Screens.close runs after every test, so each one starts with a new login.
 */
package com.prirator.android.mt.parent.activity.compensationpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.AnswerPracticeActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeAchievementActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeAnalyzeActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.list.CompensationPracticeListActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.setting.PracticeSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Practice: the list and its child switch, push settings, answering a practice, its results and analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PracticeJobsTest {
    /**
     * Kept from setUp so a test can post to the server as the same user while the app is still
     * answering, as the other-device test does.
     */
    private backend.Data data;
    private CompensationPracticeListActivity list;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        // Logs in, then opens the cell labelled 课后补练 and requires it to start
        // CompensationPracticeListActivity; the returned instance is the one every test clicks on.
        list = Screens.openCell(Screens.logInOnLoginScreen("13800000001", "Abc12345"), "课后补练", CompensationPracticeListActivity.class);
        // Both subject rows must be shown before a test begins, or taps found by row text could
        // miss rows still loading.
        StandIn.await("practices", () -> Screens.holdsText(list, "数学") && Screens.holdsText(list, "语文"));
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void listSwitchesToAChildWithoutTheService() throws Exception {
        // The action container opens a popup of children; idling the main looper lets it show
        // before the latest popup window is read.
        list.findViewById(R.id.vw_action_container).performClick();
        ShadowLooper.idleMainLooper();
        // Picking the other child, whose account has no practice service, must replace the list
        // with the you_no_service text and drop the subject rows.
        Screens.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "王小红");
        StandIn.await("no service", () -> Screens.holdsText(list, list.getString(R.string.you_no_service)));
        assertTrue(!Screens.holdsText(list, "数学"));
    }

    /**
     * The list's right action opens settings; waiting until base_load_view is hidden means the
     * settings have loaded, so toggle states read afterwards come from the server.
     */
    private PracticeSettingActivity openSettings() throws Exception {
        list.findViewById(R.id.vw_action_right_ll).performClick();
        PracticeSettingActivity settings = Screens.next(PracticeSettingActivity.class);
        StandIn.await("settings", () -> !settings.findViewById(R.id.base_load_view).isShown());
        return settings;
    }

    @Test
    public void pushSettingsAreSaved() throws Exception {
        PracticeSettingActivity settings = openSettings();
        ToggleButton push = settings.findViewById(R.id.tb_push);
        // The push toggle starts unchecked for this account, so checking it and saving is a
        // visible change.
        assertTrue(!push.isChecked());
        push.performClick();
        // On the settings screen the same right action id saves; the success toast marks the save
        // as done.
        settings.findViewById(R.id.vw_action_right_ll).performClick();
        Screens.awaitToast(R.string.common_toast_save_success);
        // Opening settings a second time reloads them, so a checked toggle shows the value came
        // back from the save and was not just kept on the old screen.
        PracticeSettingActivity again = openSettings();
        StandIn.await("the saved setting", () -> ((ToggleButton) again.findViewById(R.id.tb_push)).isChecked());
    }

    /**
     * Options are added to btn_ll only once a question has loaded, so this waits for a button with
     * the option text before clicking it.
     */
    private static void choose(AnswerPracticeActivity answer, String option) throws Exception {
        StandIn.await("option " + option, () -> Screens.find(answer.findViewById(R.id.btn_ll), option) != null);
        Screens.find(answer.findViewById(R.id.btn_ll), option).performClick();
    }

    @Test
    public void answerAPracticeThenSeeItsResultsAndAnalysis() throws Exception {
        Screens.tapRow(list.getWindow().getDecorView(), "数学");
        AnswerPracticeActivity answer = Screens.next(AnswerPracticeActivity.class);
        // Answers two of three questions, B on the first and D on the second, stepping on with
        // right_txt_tv and leaving the third blank.
        choose(answer, "B");
        answer.findViewById(R.id.right_txt_tv).performClick();
        choose(answer, "D");
        answer.findViewById(R.id.right_txt_tv).performClick();
        answer.findViewById(R.id.commit_btn).performClick();
        // Committing with one question blank first asks for confirmation, with 1 filled into the
        // string's count.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.texts(ask.getWindow().getDecorView())
                .contains(answer.getString(R.string.commit_compenstate_practice_have_un_answer, 1)));
        ask.findViewById(R.id.vw_alert_ok).performClick();

        PracticeAchievementActivity results = Screens.next(PracticeAchievementActivity.class);
        // Totals trace to 3 questions, 1 right and 2 wrong: the question answered D is shown below
        // as wrong, so B was the right one and the blank counts as wrong.
        StandIn.await("results", () -> "3".equals(text(results, R.id.total_num_tv)));
        assertEquals("1", text(results, R.id.right_num_tv));
        assertEquals("2", text(results, R.id.wrong_num_tv));
        RecyclerView items = results.findViewById(R.id.exercise_list_gv);
        // Idling lets the RecyclerView lay out its children before the second one is read.
        ShadowLooper.idleMainLooper();
        // The second item, labelled 2, is the question answered D; its analysis must show A and C
        // as the right answer, with or without a comma, and D as the chosen one.
        Screens.find(items.getChildAt(1), "2", true).performClick();

        PracticeAnalyzeActivity analysis = Screens.next(PracticeAnalyzeActivity.class);
        StandIn.await("analysis", () -> text(analysis, R.id.right_answer_tv).contains("A,C")
                || text(analysis, R.id.right_answer_tv).contains("AC"));
        assertTrue(text(analysis, R.id.my_answer_tv), text(analysis, R.id.my_answer_tv).contains("D"));
    }

    @Test
    public void practiceSentFromAnotherDeviceMeanwhileOffersItsResults() throws Exception {
        Screens.tapRow(list.getWindow().getDecorView(), "数学");
        AnswerPracticeActivity answer = Screens.next(AnswerPracticeActivity.class);
        choose(answer, "B");
        // Submits the whole practice straight to the server as the same user, with draft false,
        // while the app still holds an open answer; the test requires postAs to return 0.
        assertEquals(0, Screens.postAs(data, "13800000001", "/services/cp/cp1", "draft", "false", "editCpItemId", "",
                "json", "[{\"itemId\":\"it1\",\"cpItemId\":\"cpi1\",\"answer\":\"B\"}]"));
        answer.findViewById(R.id.right_txt_tv).performClick();
        answer.findViewById(R.id.right_txt_tv).performClick();
        // The app's own commit, confirmed past the blank-question alert, now meets a practice
        // already sent, so the app shows the other-device notice, whose single button must lead to
        // the results screen.
        answer.findViewById(R.id.commit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("already sent", () -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("练习已在其他设备完成"));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_single).performClick();
        assertEquals(PracticeAchievementActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultsOfAJoinedPracticeDrawTheirScoreCircle() throws Exception {
        // This subject is already done, so tapping it opens its results directly rather than the
        // answer screen.
        Screens.tapRow(list.getWindow().getDecorView(), "语文");
        PracticeAchievementActivity results = Screens.next(PracticeAchievementActivity.class);
        StandIn.await("results", () -> "2".equals(text(results, R.id.total_num_tv)));
        View screen = results.getWindow().getDecorView();
        // The bitmap matches the decor view's size; drawing must not throw, and the circle must
        // then be shown with a non-zero width.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        View circle = results.findViewById(R.id.circle_progress_view);
        assertTrue(circle.isShown() && circle.getWidth() > 0);
    }

    /**
     * Casts the view with the given id to TextView, so an id of another view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
