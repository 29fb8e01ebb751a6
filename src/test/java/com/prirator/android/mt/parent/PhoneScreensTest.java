/*
 * Walks the app from its loading screen through guide, login, the workbench cells and the More
 * rows, opening every screen or window a tap starts and checking each with the same rules. check
 * walks a view tree and, for every shown control with content, asks fault for a problem: zero
 * size, a place outside the screen or its nearest scrolling parent, or a touch at its centre
 * landing on another view. Faults gather in one list, and the single assertion at the end reports
 * them all together.
 */
package com.prirator.android.mt.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.android.mt.parent.activity.loading.GuideActivity;
import com.prirator.android.mt.parent.activity.loading.LoadingActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp, followed by touch as a person goes:
 * guide, login with its links, the main screen's workbench and each screen its cells open, the More tab and each
 * screen its rows open, the child chooser in a screen's header. Every text and control they show has a size, lies
 * on the screen (or in its scrolling list) and takes the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {
    /**
     * One line per fault, screen name first; filled by check and read only by the final assertion.
     */
    private final List<String> faults = new ArrayList<>();

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void screensWithinThreeTouchesOfTheStartAreUsable() throws Exception {
        Screens.start();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        GuideActivity guide = Screens.next(GuideActivity.class);
        check(guide);
        guide.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Screens.next(LoginActivity.class);
        check(login);
        openAndCheck(login.findViewById(R.id.register_tv));
        openAndCheck(login.findViewById(R.id.login_problem_tv));
        MainActivity main = Screens.logIn(login, "13800000001", "Abc12345");
        // Waits, by one known title, until the workbench cells have arrived before the main screen
        // is checked.
        Screens.cell(main, "课程");
        check(main);
        // Each shown cell title has the cell's icon as a sibling, and the icon is what gets
        // tapped.
        for (View name : named(main.getWindow().getDecorView(), R.id.operate_tv, new ArrayList<>())) {
            openAndCheck(((View) name.getParent()).findViewById(R.id.operate_iv));
        }
        View more = Screens.moreTab(main).getView();
        check(main);
        for (int row : new int[]{R.id.setting_my_profile_rl, R.id.freshman_registration_rl, R.id.class_manage_rl,
                R.id.child_and_class_rl, R.id.setting_setting_rl, R.id.setting_about_rl, R.id.setting_feedback_rl,
                R.id.invite_parent_rl}) {
            openAndCheck(more.findViewById(row));
        }
        // Comparing with the empty string puts every fault in the failure message at once, so one
        // bad screen does not hide the rest.
        assertEquals("", String.join("\n", faults));
    }

    /** Taps the view and checks what it opens: a screen (and the window its header title opens), or a window. */
    private void openAndCheck(View view) throws Exception {
        // The windows present before the tap, so only the windows the tap adds are checked below.
        List<View> windows = windows();
        Screens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent also removes it, so a later tap does not find this one again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            Activity screen = Screens.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent);
            // StandIn.await holds on until one second of wall-clock time has passed, so the
            // screen's first answers can arrive before it is checked.
            long answered = System.currentTimeMillis() + 1000;
            StandIn.await("the screen's first answers", () -> System.currentTimeMillis() > answered);
            check(screen);
            View title = screen.findViewById(R.id.vw_action_container);
            // The header is opened only once it is laid out and while the screen lives; the call
            // recurses, so a screen the header opens is checked the same way.
            if (title != null && title.getWidth() > 0 && !screen.isFinishing()) {
                openAndCheck(title);
            }
            screen.finish();
        }
        for (View window : windows()) {
            // Windows present before the tap, and windows already hidden, are skipped; each new
            // one is checked and then gets a key press, down and up.
            if (!windows.contains(window) && window.isShown()) {
                check(window, "a window over " + view.getContext().getClass().getSimpleName());
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 4));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 4));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> type = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = type.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(type.getMethod("getInstance").invoke(null)));
    }

    private void check(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        check(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
    }

    private void check(View root, String screen) {
        shadowOf(Looper.getMainLooper()).idle();
        check(root, root, screen);
    }

    /** Each shown text, field and control under the view: its size, its place and who takes a touch at its centre. */
    private void check(View root, View view, String screen) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Because && binds before ||, a view is a control when it has a click listener, is a
        // field, or is a text view with text.
        boolean control = view.hasOnClickListeners() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().length() > 0;
        String fault = control && hasContent(view) ? fault(root, view) : null;
        if (fault != null) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            faults.add(screen + ": " + view.getClass().getSimpleName() + " " + name + " "
                    + StandIn.texts(view) + " " + fault);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    private static String fault(View root, View view) {
        Rect bounds = bounds(view);
        if (bounds.isEmpty()) {
            return "is 0 px";
        }
        // Without a scrolling parent, the view must lie wholly within the root.
        Rect shown = new Rect(0, 0, root.getWidth(), root.getHeight());
        Rect visible = new Rect(bounds);
        // Only the nearest scrolling parent counts; the loop stops there.
        for (View parent = (View) view.getParent(); parent != root; parent = (View) parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof AbsListView || parent instanceof HorizontalScrollView
                    || parent instanceof android.support.v7.widget.RecyclerView
                    || parent instanceof android.support.v4.view.ViewPager) {
                if (!Rect.intersects(bounds(parent), bounds)) {
                    return null;    // scrolled away: a swipe brings it
                }
                // With a root of 360 by 740 and a ScrollView at (0,100,360,740), a view at
                // (10,700,100,800) gives visible (10,700,100,740) and shown (0,700,360,800), so it
                // passes and its touch is tested at (55,720). A view at (10,900,100,950) misses
                // the ScrollView and returns null above.
                visible.intersect(bounds(parent));
                shown.union(bounds);
                shown.intersect(bounds(parent));
                boolean vertical = parent instanceof ScrollView || parent instanceof AbsListView
                        || parent instanceof android.support.v7.widget.RecyclerView;
                // Along the scroll direction the view's own extent is taken, as a scroll can bring
                // it in; across that direction, the view must fit inside the parent.
                shown.set(vertical ? shown.left : bounds.left, vertical ? bounds.top : shown.top,
                        vertical ? shown.right : bounds.right, vertical ? bounds.bottom : shown.bottom);
                break;
            }
        }
        if (!shown.contains(bounds)) {
            return "lies off the screen at " + bounds.toShortString();
        }
        View touched = touched(root, visible.centerX(), visible.centerY());
        // Only clickable views must take the touch themselves; a touch that lands on a view inside
        // them, such as a button in a row, also counts.
        if (view.isClickable() && touched != view && !isUnder(touched, view)) {
            return "is covered: a touch goes to " + (touched == null ? "nothing" : touched.getClass().getSimpleName());
        }
        return null;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The view that takes a touch at this point: the topmost shown one that takes clicks. */
    private static View touched(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !bounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last first, as later children are drawn on top, so the deepest
            // clickable view under the point wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View touched = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (touched != null) {
                    return touched;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isUnder(View view, View parent) {
        // Starts at the view's parent, so a view is never under itself; a null view is under
        // nothing.
        for (Object up = view == null ? null : view.getParent(); up instanceof View; up = ((View) up).getParent()) {
            if (up == parent) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view shows something: a text, a field, a picture (an empty title or image holds nothing yet). */
    private static boolean hasContent(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 || view instanceof EditText;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasContent(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
            // A group counts when a child has content, or when it has a background and no children
            // at all.
            return view.getBackground() != null && ((ViewGroup) view).getChildCount() == 0;
        }
        return true;
    }

    private static List<View> named(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                named(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }
}
