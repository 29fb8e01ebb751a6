/*
 * Exercises the course-choice screens under Robolectric on the data that Screens.start returns.
 * setUp logs in, opens the 选课 cell and waits until both choice rows are bound. The tests then read
 * each row's state, open the detail screen of the spring choice, toggle course check boxes and
 * press the right action to save. The helpers row, state and box all climb from a matched TextView
 * to the list row that owns it, so they need the list laid out first. The last test also saves
 * through the server as a second parent before saving on screen, which reaches the over-limit and
 * overwrite dialogs.
 */
package com.prirator.android.mt.parent.activity.selectcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Course choice: the list with each choice's state, choosing courses under the rules and saving them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SelectCourseJobsTest {
    /**
     * Kept so a test can post a request as another account through Screens.postAs, changing the
     * server's answers under the open screen.
     */
    private backend.Data data;
    private SelectCourseActivity list;

    @Before
    public void setUp() throws Exception {
        data = Screens.start();
        list = Screens.openCell(Screens.logInOnLoginScreen("13800000001", "Abc12345"), "选课", SelectCourseActivity.class);
        // The list loads asynchronously, and row returns null until a title is bound, so the await
        // polls until both choices are present.
        StandIn.await("choices", () -> row("春季社团选课") != null && row("寒假托管选课") != null);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * Finds the title TextView inside the RecyclerView and walks up its parents until the parent
     * is the RecyclerView itself, which makes the result the item root. If the text is not found,
     * the null title ends the loop at once and null is returned.
     */
    private View row(String name) {
        TextView title = Screens.find(list.findViewById(R.id.select_course_rv), name);
        View row = title;
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Expects row(name) to be non-null. When the state tag is hidden, the fixed text "chosen icon"
     * is returned instead, and the save test expects exactly that once the choice has been
     * committed.
     */
    private String state(String name) {
        TextView tag = row(name).findViewById(R.id.course_state_lttv);
        return tag.isShown() ? tag.getText().toString() : "chosen icon";
    }

    @Test
    public void listShowsEachChoiceInItsState() {
        assertEquals(list.getString(R.string.selecting_course), state("春季社团选课"));
        assertEquals(list.getString(R.string.selected_course), state("寒假托管选课"));
    }

    private CheckBox box(SelectCourseDetailActivity detail, String course) {
        // A click rebinds the ListView rows on the main looper, so it is idled before the lookup;
        // otherwise the found row could hold the old check box state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView courses = detail.findViewById(R.id.course_list_lv);
        View row = Screens.find(courses, course);
        // Climbs to the direct child of the ListView, the row view, because the check box is a
        // sibling of the text, not its parent.
        while (row.getParent() != courses) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.select_cb);
    }

    private SelectCourseDetailActivity openDetail() throws Exception {
        // root_rl is the clickable part of the item; clicking the title alone would not open the
        // detail.
        row("春季社团选课").findViewById(R.id.root_rl).performClick();
        SelectCourseDetailActivity detail = Screens.next(SelectCourseDetailActivity.class);
        // The course list arrives after the screen opens, so the await waits until the 篮球 row
        // exists before any box lookup.
        StandIn.await("courses", () -> Screens.find(detail.findViewById(R.id.course_list_lv), "篮球") != null);
        return detail;
    }

    @Test
    public void chooseWithinTheRulesAndSave() throws Exception {
        SelectCourseDetailActivity detail = openDetail();
        // The rule line is the tog_select_rule string formatted with the two grouped course names,
        // so the check matches the whole formatted sentence.
        assertTrue(Screens.find(detail.getWindow().getDecorView(), detail.getString(R.string.tog_select_rule, "篮球与足球")) != null);
        assertFalse("a full course", box(detail, "围棋").isEnabled());
        box(detail, "篮球").performClick();
        // Choosing one course of the pair disables the other, while the unrelated 书法 stays
        // selectable.
        assertFalse("the rule: basketball or football", box(detail, "足球").isEnabled());
        box(detail, "书法").performClick();
        detail.findViewById(R.id.vw_action_right_ll).performClick();
        // Saving finishes the detail activity before the toast is read, so waiting on isFinishing
        // orders the two checks.
        StandIn.await("saved", detail::isFinishing);
        assertEquals(list.getString(R.string.commit_success), StandIn.latestToastText());
        assertEquals("chosen icon", state("春季社团选课"));
        // Reopening loads the saved choice from the server, so the three check states prove what
        // was stored, not what the old screen kept.
        SelectCourseDetailActivity again = openDetail();
        assertTrue(box(again, "书法").isChecked() && box(again, "篮球").isChecked() && !box(again, "足球").isChecked());
    }

    @Test
    public void saveAnswersTheChoicesRules() throws Exception {
        SelectCourseDetailActivity detail = openDetail();
        // Posts a save for choice cc1 with course c4 as the second parent, with goon set to false;
        // the call must answer code 0 before the screen saves.
        assertEquals(0, Screens.postAs(data, "13800000002", "/services/focus-teach/coursechoice/save",
                "courseChoiceId", "cc1", "concatCourseId", "c4,", "studentId", "st1", "goon", "false"));
        // Saving the screen as it stands now draws the over-limit dialog, whose single button
        // reloads the detail.
        detail.findViewById(R.id.vw_action_right_ll).performClick();
        StandIn.await("wrong number of courses", () -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.select_course_over_limit)));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_single).performClick();
        // After the reload the screen names the other parent who committed, formatted into
        // other_par_commit.
        StandIn.await("reloaded with the other parent's choice", () -> Screens.find(detail.getWindow().getDecorView(),
                detail.getString(R.string.other_par_commit, "王小明妈妈")) != null);
        box(detail, "书法").performClick();
        detail.findViewById(R.id.vw_action_right_ll).performClick();
        // Saving a new choice on top of the other parent's draws the cover_commit confirmation,
        // and its OK button saves over it and closes the screen.
        StandIn.await("another parent chose", () -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.cover_commit)));
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("saved over it", detail::isFinishing);
    }
}
