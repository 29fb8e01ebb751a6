/*
 * Sends a problem report from the More tab with text, a contact number, two album pictures and the
 * log zip, then checks what the server data stored. Screens.gallery fills the album before the
 * feedback screen opens, and the picker is worked through its grid and done button. The stored
 * report is read back from Data through reflection on its list method. StandIn.start and
 * StandIn.stop bracket the test.
 */
package com.prirator.android.mt.parent.activity.feedback;

import static com.prirator.android.mt.parent.Screens.back;
import static com.prirator.android.mt.parent.Screens.next;
import static com.prirator.android.mt.parent.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

/** Report a problem from the More tab: text, two pictures from the album, and the log zip. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackProblemTest {
    /**
     * Kept from setUp so the stored reports and files can be read after sending.
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        data = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void problemWithTwoPicturesAndTheLogsReachesTheStandIn() throws Exception {
        MainActivity main = Screens.logIn("13800000001", "Abc12345");
        // Two gallery pictures must exist before the picker opens, so positions 0 and 1 can be
        // chosen.
        Screens.gallery(2);
        FeedbackProblemActivity feedback = Screens.openFromMore(main, R.id.setting_feedback_rl,
                FeedbackProblemActivity.class);
        type(feedback, R.id.input_feedback_content, "作业页面打不开");
        type(feedback, R.id.input_number, "13800000001");

        GridView photos = feedback.findViewById(R.id.photo_gv);
        photos.performItemClick(null, 0, 0);
        // The first cell of the photo grid offers picture sources; the album choice opens
        // PhotoPicker.
        Screens.choose(feedback.getString(R.string.personal_data_album_selected));
        PhotoPicker picker = next(PhotoPicker.class);
        GridView album = picker.findViewById(R.id.photo_picker_gv);
        album.performItemClick(null, 0, 0);
        album.performItemClick(null, 1, 1);
        picker.findViewById(R.id.photo_picker_done_tv).performClick();
        back(picker, feedback);

        feedback.findViewById(R.id.vw_action_right_ll).performClick();
        String sent = feedback.getString(R.string.feedback_successful);
        StandIn.await("the report sent", () -> StandIn.texts(feedback.getWindow().getDecorView()).contains(sent));
        // list is called through reflection with setAccessible; the problemReports collection must
        // hold exactly one report after one send.
        Method list = Data.class.getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        List<JSONObject> reports = (List<JSONObject>) list.invoke(data, "problemReports");
        assertEquals(1, reports.size());
        JSONObject report = reports.get(0);
        assertEquals("作业页面打不开", report.getJSONObject("report").getString("problemDes"));
        // Both pictures must arrive as two entries in ffsIds, and zipFfsId must name a file that
        // Data holds.
        assertEquals(2, report.getJSONObject("report").getJSONArray("ffsIds").size());
        assertNotNull(data.file(report.getString("zipFfsId")));
    }
}
