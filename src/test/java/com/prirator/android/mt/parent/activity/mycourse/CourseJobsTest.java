/*
 * Covers the course screens opened from the 课程 cell: the timetable and its child switch, the
 * calendar dialog marking course days, a course's resources, and what tapping each kind of
 * resource starts. setUp logs in and waits for 古诗两首, so every test starts on a loaded timetable.
 * openCourse taps that course and waits for its resources, and tapResource turns a resource name
 * into the intent its click starts. Screens opened from those intents are driven through
 * Screens.open, so each step checks one screen before moving on.
 */
package com.prirator.android.mt.parent.activity.mycourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.annex.PreviewFileActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.CourseDetailActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.CourseResDetailActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.ShowFileAdapter;
import com.prirator.android.mt.parent.activity.mycourse.list.ChildCourseActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.view.course.CourseResItem;
import com.squareup.okhttp.Dispatcher;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Courses: timetable and child switch, calendar and a day's courses, a course's resources and each kind opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CourseJobsTest {
    /**
     * The timetable activity opened in setUp; openCourse and the tests read from it.
     */
    private ChildCourseActivity timetable;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        timetable = Screens.openCell(Screens.logInOnLoginScreen("13800000001", "Abc12345"), "课程", ChildCourseActivity.class);
        StandIn.await("timetable", () -> Screens.holdsText(timetable, "古诗两首"));
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void timetableShowsTheFirstChildsCoursesAndSwitchesChild() throws Exception {
        assertTrue(Screens.holdsText(timetable, "20以内加减法"));
        assertTrue(Screens.holdsText(timetable, "王小明" + timetable.getString(R.string.de_course)));
        timetable.findViewById(R.id.vw_action_container).performClick();
        // Idling lets the child popup show before the application shadow is asked for its latest
        // popup.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.tapRow(popup.getContentView(), "王小红");
        // Waits for a course of the second child. The first child's course must then be gone, and
        // the heading must name the second child.
        StandIn.await("the other child's courses", () -> Screens.holdsText(timetable, "Unit 3"));
        assertTrue(!Screens.holdsText(timetable, "古诗两首") && Screens.holdsText(timetable, "王小红" + timetable.getString(R.string.de_course)));
    }

    @Test
    public void calendarMarksCourseDaysAndOpensADaysCourses() throws Exception {
        timetable.findViewById(R.id.cal_fab).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog calendar = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        GridView days = calendar.findViewById(R.id.vw_caldroid_dates_gv);
        Calendar today = Calendar.getInstance();
        Calendar unmarked = (Calendar) today.clone();
        // Moves ten days back after the 20th and ten days forward otherwise. On the 25th the day
        // used is the 15th; on the 3rd it is the 13th.
        unmarked.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 20 ? -10 : 10);
        // The calendar adapter enables only marked dates, so waiting until today's cell is enabled
        // waits for the course days to arrive. The other day must stay disabled.
        StandIn.await("the marked days", () -> days.getAdapter().isEnabled(position(days, today)));
        assertTrue(!days.getAdapter().isEnabled(position(days, unmarked)));
        click(days, unmarked);
        // An unmarked day leaves the dialog open. The marked day closes it and narrows the
        // timetable to that day's courses.
        assertTrue("an unmarked day opens nothing", calendar.isShowing());
        click(days, today);
        StandIn.await("the day's courses", () -> !calendar.isShowing()
                && Screens.holdsText(timetable, "20以内加减法") && !Screens.holdsText(timetable, "古诗两首"));
    }

    /**
     * Scans the grid for the first cell whose date4j DateTime has the calendar's year, month and
     * day. Calendar months start at 0 and DateTime months at 1, hence the +1: March is 2 in
     * Calendar and 3 in DateTime. It throws an AssertionError when no cell matches.
     */
    private static int position(GridView days, Calendar day) {
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Object date = days.getAdapter().getItem(i);
            if (date instanceof hirondelle.date4j.DateTime && ((hirondelle.date4j.DateTime) date).getYear() == day.get(Calendar.YEAR)
                    && ((hirondelle.date4j.DateTime) date).getMonth() == day.get(Calendar.MONTH) + 1
                    && ((hirondelle.date4j.DateTime) date).getDay() == day.get(Calendar.DAY_OF_MONTH)) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + day.getTime());
    }

    private static void click(GridView days, Calendar day) {
        int i = position(days, day);
        // The position serves as both position and id. Idling runs the click's handlers before the
        // caller checks the dialog.
        days.performItemClick(days.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
    }

    private CourseDetailActivity openCourse() throws Exception {
        Screens.tapRow(timetable.getWindow().getDecorView(), "古诗两首");
        CourseDetailActivity detail = Screens.next(CourseDetailActivity.class);
        StandIn.await("resources", () -> Screens.holdsText(detail, "课堂练习"));
        return detail;
    }

    /**
     * Finds the text view with the exact resource name and climbs to the enclosing CourseResItem,
     * which is the clickable view. It clicks that item and returns the intent the click starts.
     */
    private static Intent tapResource(CourseDetailActivity detail, String name) throws Exception {
        View item = Screens.find(detail.getWindow().getDecorView(), name, true);
        while (!(item instanceof CourseResItem)) {
            item = (View) item.getParent();
        }
        item.performClick();
        return Screens.nextIntent();
    }

    @Test
    public void courseDetailShowsItsResourcesByKind() throws Exception {
        CourseDetailActivity detail = openCourse();
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        for (String name : new String[] {"春晓课件.ppt", "春晓讲义.pdf", "课堂练习", "课堂提问", "古诗朗读"}) {
            assertTrue(name + " in " + texts, texts.contains(name));
        }
        // The overview line must read as answer_race_overview formatted with 1 and 1.
        assertTrue(texts.toString(), texts.contains(String.format(detail.getString(R.string.answer_race_overview), "1", "1")));
    }

    /** The course's notification reaches the open screen again (onNewIntent): its resources are drawn once. */
    @Test
    public void courseOpenedAgainOnItsScreenShowsItsResourcesOnce() throws Exception {
        CourseDetailActivity detail = openCourse();
        int once = Collections.frequency(StandIn.texts(detail.getWindow().getDecorView()), "课堂练习");
        // onNewIntent is protected, so it is called by reflection with the activity's own intent,
        // as when the course's notification reaches the screen already open.
        ReflectionHelpers.callInstanceMethod(Activity.class, detail, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, detail.getIntent()));
        Dispatcher calls = OkHttpClientHelper.getInstance().getOkHttpClient().getDispatcher();
        // Waits until OkHttp has no running or queued call, so the reload has finished. The idle
        // after the wait runs any posted updates before 课堂练习 is counted again. The count must
        // match the one taken before, so the resources were not added twice.
        StandIn.await("resources again", () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0
                && Screens.holdsText(detail, "课堂练习"));
        ShadowLooper.idleMainLooper();
        assertEquals(once, Collections.frequency(StandIn.texts(detail.getWindow().getDecorView()), "课堂练习"));
    }

    @Test
    public void classExerciseDownloadsItsQuestionsAndCountsRightAndWrong() throws Exception {
        CourseResDetailActivity exercise = Screens.open(CourseResDetailActivity.class, tapResource(openCourse(), "课堂练习"));
        // the question's page is shown once its file has been downloaded
        StandIn.await("the first question page", () -> exercise.findViewById(R.id.course_item_wv) != null && String.valueOf(
                shadowOf((WebView) exercise.findViewById(R.id.course_item_wv)).getLastLoadedUrl()).startsWith("file://"));
        WebView question = exercise.findViewById(R.id.course_item_wv);
        String page = new String(Files.readAllBytes(new File(shadowOf(question).getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
        assertTrue(page, page.contains("《春晓》写的是哪个季节"));
        // Marking the first answer right moves to the second question, whose page URL contains e2.
        exercise.findViewById(R.id.right_txt_tv).performClick();
        StandIn.await("the next question page", () -> shadowOf(question).getLastLoadedUrl().contains("e2"));
        exercise.findViewById(R.id.open_practice_list_tv).performClick();
        ShadowLooper.idleMainLooper();
        View picker = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> texts = StandIn.texts(picker);
        assertTrue(texts.toString(), texts.contains(exercise.getString(R.string.answer_right_num, 1))
                && texts.contains(exercise.getString(R.string.answer_wrong_num, 1)));
    }

    @Test
    public void coursewareShowsItsPagesAndAFileWithAPreviewOpensIt() throws Exception {
        CourseDetailActivity detail = openCourse();
        CourseResDetailActivity courseware = Screens.open(CourseResDetailActivity.class, tapResource(detail, "春晓课件.ppt"));
        ListView pages = courseware.findViewById(R.id.lv_file);
        android.widget.ListAdapter shown = pages.getAdapter();
        // A ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers,
        // so the ShowFileAdapter is unwrapped before its count is read.
        ShowFileAdapter adapter = (ShowFileAdapter) (shown instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        // Waits for both pages, with the second one loaded. Clicking position 1 must then open the
        // photo browser at cw2.
        StandIn.await("the pages", () -> adapter.getCount() == 2 && adapter.isLoadingComplete(1));
        pages.performItemClick(pages.getChildAt(1), 1, 1);
        Intent photos = Screens.nextIntent();
        assertEquals(NetPhotoBrowserActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("cw2", photos.getStringExtra(com.prirator.android.mt.parent.constant.Constants.NET_PHOTO_CURRENT_FILE_KEY));

        // A file with a preview opens PreviewFileActivity, whose web view loads the preview
        // service URL. The real connection checks that the server answers that URL.
        PreviewFileActivity preview = Screens.open(PreviewFileActivity.class, tapResource(detail, "春晓讲义.pdf"));
        String url = shadowOf((WebView) preview.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/services/preview/view?file=annex1"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void webResourceOpensTheBrowser() throws Exception {
        // A web resource leaves the app through an ACTION_VIEW intent carrying the preview URL as
        // its data.
        Intent browser = tapResource(openCourse(), "古诗朗读");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/services/preview/view?file=annex1"));
    }
}
