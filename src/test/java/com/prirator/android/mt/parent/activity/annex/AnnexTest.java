/*
 * Drives the app under Robolectric from login to a homework attachment's screen, then checks
 * scanning a code to print it and previewing the file. setUp grants the camera permission, logs
 * in, opens the homework list, clicks one homework and clicks its first attachment, so every test
 * starts on AnnexDetailActivity. Each next screen is opened with the intent the previous click
 * started, so it gets the same extras the app would pass. The scan helper feeds decoded text to
 * the scanner's view, and tests then check the toasts, alerts and intents that follow and the
 * print jobs stored in backend.Data.
 */
package com.prirator.android.mt.parent.activity.annex;

import static com.prirator.android.mt.parent.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.work.WorkDetailActivity;
import com.prirator.android.mt.parent.activity.main.work.WorkListActivity;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A homework attachment: scan to print at a printer, and the file preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AnnexTest {
    /**
     * Backend data returned by Screens.start; the print test reads the stored print jobs from it.
     */
    private backend.Data data;
    private MainActivity main;
    private AnnexDetailActivity annex;

    @Before
    public void setUp() throws Exception {
        data = Screens.start(Manifest.permission.CAMERA);
        // Gives every data source a media info of 500 ms duration and no preparation delay, so any
        // player a screen prepares works under Robolectric's media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        // Opens the main screen's cell labelled "作业" and expects the homework list.
        WorkListActivity works = Screens.openCell(main, "作业", WorkListActivity.class);
        RecyclerView list = (RecyclerView) works.findViewById(R.id.fragment_task_recycle);
        Screens.row(list, "春晓").performClick();
        WorkDetailActivity work = Screens.open(WorkDetailActivity.class, StandIn.started(WorkDetailActivity.class));
        ViewGroup files = (ViewGroup) work.findViewById(R.id.work_annex_container);
        // Attachments are loaded after the screen opens, so this waits for at least one child;
        // getChildAt(0) would return null before then.
        StandIn.await("attachment", () -> files.getChildCount() > 0);
        files.getChildAt(0).performClick();
        annex = Screens.open(AnnexDetailActivity.class, StandIn.started(AnnexDetailActivity.class));
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /** The scanner reads a QR code: its decoder hands the result to the view as zxing's decoder thread does. */
    private static void scan(CustomScanActivity scanner, String text) throws Exception {
        // Reads the private resultCallback field by reflection and calls its handleMessage
        // directly on the test thread with a decode-succeeded message. The BarcodeResult carries
        // only the text and the QR_CODE format, with no raw bytes or points.
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        Field field = BarcodeView.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((android.os.Handler.Callback) field.get(view)).handleMessage(
                Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result));
    }

    /**
     * Builds the JSON of a printer code, e.g. printer("PRINTER-READY") gives
     * {"scanType":3,"meta":{"token":"PRINTER-READY"}}.
     */
    private static String printer(String token) {
        return "{\"scanType\":3,\"meta\":{\"token\":\"" + token + "\"}}";
    }

    /**
     * Waits for the dialog showing that string resource and taps its single button to close it
     * before the next scan.
     */
    private static void awaitAlertAndClose(int message) throws Exception {
        Screens.awaitDialog(RuntimeEnvironment.getApplication().getString(message)).findViewById(R.id.vw_alert_single).performClick();
    }

    @Test
    public void scanToPrintAtAPrinter() throws Exception {
        annex.findViewById(R.id.scan_for_print_tv).performClick();
        Intent intent = StandIn.started(CustomScanActivity.class);
        CustomScanActivity scanner = Screens.open(CustomScanActivity.class, intent);

        // One scanner takes several codes in turn: a used printer token gives a toast, an expired
        // token and plain text each give a failure alert, and an http URL starts a browser intent.
        scan(scanner, printer("PRINTER-USED"));
        Screens.awaitToast(R.string.qr_had_scan);
        scan(scanner, printer("PRINTER-EXPIRED"));
        awaitAlertAndClose(R.string.scan_qrcode_failed);
        scan(scanner, "not a printer");
        awaitAlertAndClose(R.string.scan_qrcode_failed);
        scan(scanner, "http://127.0.0.1/school");
        Intent browser = Screens.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/school", browser.getDataString());
        // Resumes the scanner as if coming back from the browser, before the final scan.
        Screens.resume(scanner);

        // Only this token leads to the success toast and a stored job.
        scan(scanner, printer("PRINTER-READY"));
        Screens.awaitToast(R.string.scan_qrcode_success);
        // The job holds the scanned token, while extra "h1" and url "annex1" come from the
        // attachment opened in setUp.
        com.alibaba.fastjson.JSONObject job = data.list("printJobs").get(0);
        assertEquals("PRINTER-READY", job.getString("token"));
        assertEquals("h1", job.getString("extra"));
        assertEquals("annex1", job.getString("url"));
        // A successful print scan finishes the scanner.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void previewShowsTheFile() throws Exception {
        annex.findViewById(R.id.preview_btn).performClick();
        PreviewFileActivity preview = Screens.open(PreviewFileActivity.class, StandIn.started(PreviewFileActivity.class));
        WebView web = (WebView) preview.findViewById(R.id.wv);
        // String.valueOf turns a null URL into "null", so the check stays false instead of
        // throwing until a page has been loaded.
        StandIn.await("the file's page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("annex1"));
        // Fetches the loaded URL with Screens.http and checks the body holds the text of the file.
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("春眠不觉晓"));
    }
}
