/*
 * Exercises the mistake book opened from its workbench cell: per-subject counts, switching to a
 * child without the service, deleting a mistake, and the print-range screen's checks before it
 * starts the scan screen. setUp logs in, opens the book and waits until the 语文 card shows a count,
 * so every test begins with subjects loaded. openChinese then goes from that card into the
 * subject's first mistake. The tall screen qualifier gives the views room to be laid out, which
 * the height check in the print test relies on.
 */
package com.prirator.android.mt.parent.activity.mistakecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeAnalyzeActivity;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The mistake book: subjects, a mistake removed, a range of mistakes printed through the scan screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MistakeJobsTest {
    /**
     * The book activity opened in setUp; count and openChinese both read from it.
     */
    private MistakeCollectionIndexActivity book;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        book = Screens.openCell(Screens.logInOnLoginScreen("13800000001", "Abc12345"), "错题本", MistakeCollectionIndexActivity.class);
        // count returns null until the card exists, so this waits for the subject list to load.
        StandIn.await("subjects", () -> count("语文") != null);
    }

    /**
     * Asserts the starting count of 2 for 语文 and clicks the card. It then waits until C shows as
     * the right answer, which marks the first mistake as displayed.
     */
    private PracticeAnalyzeActivity openChinese() throws Exception {
        assertEquals("2", count("语文"));
        View card = Screens.find(book.findViewById(R.id.mistake_subject_rv), "语文");
        // The match is the text view inside the card, so parents are climbed until one holding
        // card_view is reached.
        while (card.findViewById(R.id.card_view) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.card_view).performClick();
        PracticeAnalyzeActivity chinese = Screens.next(PracticeAnalyzeActivity.class);
        StandIn.await("the first mistake", () -> Screens.find(chinese.findViewById(R.id.right_answer_tv), "C", true) != null);
        return chinese;
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /** The count on the subject's card, or null when the book shows no such subject. */
    private String count(String subject) {
        View card = Screens.find(book.findViewById(R.id.mistake_subject_rv), subject);
        // The same climb as in openChinese, except it stops at a null parent, so a subject that is
        // not shown yields null instead of throwing.
        while (card != null && card.findViewById(R.id.num_tv) == null) {
            card = (View) card.getParent();
        }
        // replaceAll("\\D", "") drops every non-digit, so only the number in the label is
        // returned; for example, a label reading "2 items" gives "2".
        return card == null ? null : ((android.widget.TextView) card.findViewById(R.id.num_tv)).getText().toString()
                .replaceAll("\\D", "");
    }

    @Test
    public void aChildWithoutTheServiceHasNoBook() throws Exception {
        book.findViewById(R.id.vw_action_container).performClick();
        // Idling the main looper lets the child popup finish showing before the application shadow
        // is asked for it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screens.tapRow(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), "王小红");
        StandIn.await("no service", () -> Screens.find(book.getWindow().getDecorView(),
                book.getString(R.string.you_no_service)) != null);
    }

    @Test
    public void removeAMistakeFromTheBook() throws Exception {
        PracticeAnalyzeActivity chinese = openChinese();
        chinese.findViewById(R.id.del_tv).performClick();
        // The delete goes through only once the confirm dialog is accepted. The detail then shows
        // the next mistake, whose right answer is B.
        ShadowDialog.getLatestDialog().findViewById(R.id.vw_alert_ok).performClick();
        StandIn.await("the other mistake", () -> Screens.find(chinese.findViewById(R.id.right_answer_tv), "B", true) != null);
        chinese.onBackPressed();
        // Going back to the book reloads it, and the 语文 count falls from 2 to 1.
        StandIn.await("the book refreshed", () -> "1".equals(count("语文")));
    }

    @Test
    public void printARangeGoesToTheScanScreen() throws Exception {
        PracticeAnalyzeActivity chinese = openChinese();
        chinese.findViewById(R.id.print_tv).performClick();
        ChoosePrintRangeActivity range = Screens.next(ChoosePrintRangeActivity.class);
        List<String> texts = StandIn.texts(range.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(range.getString(R.string.print_range_all))
                && texts.contains(range.getString(R.string.print_range_custom))
                && texts.contains(range.getString(R.string.scan_to_print)));
        View tip = range.findViewById(R.id.tip_tv);
        // The tip stays hidden until a submitted range fails the screen's checks.
        assertFalse(tip.isShown());
        ((EditText) range.findViewById(R.id.start_num_et)).setText("2");
        ((EditText) range.findViewById(R.id.end_num_et)).setText("1");
        // A start of 2 with an end of 1 runs backwards, so the tip must appear.
        range.findViewById(R.id.scan_print_btn).performClick();
        assertTrue("a range the wrong way round", tip.isShown());
        ((EditText) range.findViewById(R.id.start_num_et)).setText("99999999999");
        range.findViewById(R.id.scan_print_btn).performClick();
        assertTrue("a number too long for a page", tip.isShown());

        View all = range.findViewById(R.id.all_exercise_rb);
        // A nonzero height shows the radio button was laid out on the tall screen before it is
        // clicked.
        assertTrue(all.getHeight() > 0);
        all.performClick();
        range.findViewById(R.id.scan_print_btn).performClick();
        // Choosing all pages bypasses the range fields. The scan screen's intent must carry a
        // download URL ending in the print confirm service.
        Intent scan = Screens.nextIntent();
        assertEquals(CustomScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getStringExtra("downloadUrl"), scan.getStringExtra("downloadUrl").endsWith("/services/print/confirm"));
    }
}
