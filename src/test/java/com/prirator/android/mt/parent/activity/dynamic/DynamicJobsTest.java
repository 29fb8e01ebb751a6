/*
 * Opens the class dynamics list from the workbench and checks its order, its cached reopening, and
 * the detail page's content, share button and photo bridge. setUp waits until the list has rows
 * and the fragment has stopped loading. ids reads the rows from the adapter, and loading reads
 * DynamicFragment's mIsLoading field by reflection, so both tests start from a settled list.
 */
package com.prirator.android.mt.parent.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Class dynamics: the list from the workbench, a dynamic's page with its share button and pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DynamicJobsTest {
    /**
     * Kept so the list can be reopened from the same main screen.
     */
    private MainActivity main;
    private DynamicListActivity list;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
        list = Screens.openCell(main, "班级动态", DynamicListActivity.class);
        StandIn.await("dynamics", () -> !ids().isEmpty() && !loading());
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    /**
     * If the mIsLoading field is renamed, getDeclaredField throws NoSuchFieldException and setUp
     * fails.
     */
    private boolean loading() throws Exception {
        Object fragment = list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        java.lang.reflect.Field loading = DynamicFragment.class.getDeclaredField("mIsLoading");
        loading.setAccessible(true);
        return loading.getBoolean(fragment);
    }

    /**
     * Collects dynamic ids in adapter order, skipping items that are not DynamicBean; with no
     * adapter yet the list is empty, which keeps setUp waiting.
     */
    private List<String> ids() {
        ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DynamicBean) {
                ids.add(((DynamicBean) adapter.getItem(i)).getDynamicId());
            }
        }
        return ids;
    }

    @Test
    public void listShowsTheChildrensDynamicsNewestFirstOnce() throws Exception {
        // Expects d2, d3, d1, d4, each exactly once, right after load, again at once from cache
        // when reopened, and again after that refresh ends, so a refresh that appends repeated
        // rows fails.
        List<String> expected = List.of("d2", "d3", "d1", "d4");
        assertEquals(expected, ids());
        list.finish();
        list = Screens.openCell(main, "班级动态", DynamicListActivity.class);
        assertEquals("the cached list at once", expected, ids());
        StandIn.await("the refresh", () -> !loading());
        assertEquals(expected, ids());
    }

    @Test
    public void detailLoadsItsPageThenOffersSharingAndOpensItsPictures() throws Exception {
        ListView lv = list.findViewById(android.R.id.list);
        // Takes the list child at the adapter index, which only matches while every row fits on
        // the tall configured screen.
        View row = lv.getChildAt(ids().indexOf("d1"));
        row.findViewById(R.id.tv_more_detail).performClick();
        DynamicDetailActivity detail = Screens.next(DynamicDetailActivity.class);
        BridgeWebView web = detail.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must carry the dynamic id, a token and a json part; fetching it directly
        // checks that the page answers 200 and contains openPhoto, the bridge call sent below.
        assertTrue(url, url.contains("/app/dynamic/info?id=d1&token=") && url.contains("&json={"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("openPhoto"));
        }
        View share = detail.findViewById(R.id.vw_action_right_ll);
        // The share action stays hidden until the WebViewClient hears the page finished, which
        // Robolectric's WebView never reports by itself, so the test raises it by hand.
        assertFalse(share.isShown());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(share.isShown());

        Object bridge = shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // Calls the bridge's send through reflection as the page script would, with index 1 and
        // ids img1 and img2; the photo browser must start at img2, the id at that index.
        send.invoke(bridge, "openPhoto", "{\"currentIndex\":\"1\",\"imgIds\":\"[\\\"img1\\\",\\\"img2\\\"]\"}", "");
        android.content.Intent photos = Screens.nextIntent();
        assertEquals(NetPhotoBrowserActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("img2", photos.getStringExtra(Constants.NET_PHOTO_CURRENT_FILE_KEY));
    }
}
