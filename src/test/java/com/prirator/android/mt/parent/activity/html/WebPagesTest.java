/*
 * Exercises web screens: the H5 app screen's bridge handlers opened from the growth record cell, a
 * notice's voice download and playback, and web activities started directly with hand-built
 * intents. Each test logs in first, and setUp gives every media source a fixed duration so
 * playback can begin. Page content is checked by fetching the loaded URL over HTTP, and bridge
 * handlers are called through pageCalls, because Robolectric's WebView runs no page script.
 */
package com.prirator.android.mt.parent.activity.html;

import static com.prirator.android.mt.parent.Screens.http;
import static com.prirator.android.mt.parent.Screens.pageCalls;
import static com.prirator.android.mt.parent.Screens.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.Screens;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeDetailActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeListActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.web.CommonWebActivity;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Web pages: an H5 app's bridge, a notice's voice, and the web screens that nothing opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class WebPagesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.start(Manifest.permission.CAMERA);
        // MediaInfo(5000, 0) gives any data source a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        main = Screens.logInOnLoginScreen("13800000001", "Abc12345");
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void h5AppBridgeHandlers() throws Exception {
        // tapCell returns the intent the cell fired; opening it by hand gives the HtmlAppActivity
        // under test.
        Intent intent = Screens.tapCell(main, "成长档案");
        HtmlAppActivity screen = Screens.open(HtmlAppActivity.class, intent);
        WebView web = (WebView) screen.findViewById(R.id.html_app_wv);
        String url = pageLoaded(web);
        assertTrue(http(url, null).contains("记录孩子在校的成长点滴"));

        assertEquals(UserSession.getInstance().getEduToken(), pageCalls(web, "getAppToken", ""));
        pageCalls(web, "setPageTitle", "成长档案·二年级");
        assertEquals("成长档案·二年级", Screens.title(screen));
        pageCalls(web, "showToast", "已保存");
        assertEquals("已保存", StandIn.latestToastText());

        // openPhoto with index 1 starts the photo browser; its first ViewPager page must end up
        // holding a Glide bitmap, so the picture was downloaded and not only requested.
        pageCalls(web, "openPhoto", "{\"currentIndex\":\"1\",\"imgIds\":\"[\\\"img1\\\",\\\"img2\\\"]\"}");
        NetPhotoBrowserActivity photos = Screens.open(NetPhotoBrowserActivity.class, StandIn.started(NetPhotoBrowserActivity.class));
        View page = ((android.support.v4.view.ViewPager) photos.findViewById(R.id.photo_browser_vp)).getChildAt(0);
        ImageView picture = (ImageView) page.findViewById(R.id.local_photo_pv);
        StandIn.await("the picture downloaded", () -> picture.getDrawable() instanceof GlideBitmapDrawable);

        // openPage starts a new HtmlAppActivity with the relative path joined to the server; its
        // title is 成长档案, the cell's title, not the one set by setPageTitle above.
        pageCalls(web, "openPage", "{\"typeId\":\"12\",\"url\":\"/h5/apps/growth?part=2\"}");
        Intent next = StandIn.started(HtmlAppActivity.class);
        assertTrue(next.getStringExtra("htmlappUrl").endsWith("/h5/apps/growth?part=2"));
        assertEquals("成长档案", next.getStringExtra("htmlappTitle"));

        // closePage with true must finish the screen.
        pageCalls(web, "closePage", "true");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noticeVoiceDownloadsAndPlays() throws Exception {
        NoticeListActivity notices = Screens.openCell(main, "通知", NoticeListActivity.class);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.fragment_task_recycle);
        Screens.row(list, "三年级期中考试安排").performClick();
        NoticeDetailActivity notice = Screens.open(NoticeDetailActivity.class, StandIn.started(NoticeDetailActivity.class));
        File voice = new File(FileProperty.VOICE.getPath() + "voice1.amr");
        // Waiting for the voice file under FileProperty.VOICE's path means the download ended
        // before playback is asked for.
        StandIn.await("voice downloaded", voice::isFile);

        WebView web = (WebView) notice.findViewById(R.id.content_info_wb);
        // Robolectric never finishes a load on its own, so onPageFinished is raised by hand before
        // the bridge is called.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        pageCalls(web, "playOrPause", "voice1");
        // Playback can only start because of the media info set in setUp.
        assertTrue(AudioManage.getInstance().isPlayingWithId("voice1"));
    }

    @Test
    public void webScreensNothingOpensLoadTheirPages() throws Exception {
        // Server base and token come from the logged-in session, so the built URLs match those the
        // app builds.
        String server = com.prirator.android.mt.parent.constant.APPConfiguration.getFocusteachURL();
        String token = UserSession.getInstance().getEduToken();

        CommonWebActivity common = Screens.open(CommonWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("WEB_URL", server + "/h5/apps/growth?token=" + token));
        WebView web = (WebView) common.findViewById(R.id.wv);
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("成长档案"));
        Object js = shadowOf(web).getJavascriptInterface("injectedObject");
        // getDeclaredMethod with setAccessible reaches openScanPrint whatever its visibility; it
        // must start a focusparent scan intent with the two arguments as extra and url.
        java.lang.reflect.Method openScanPrint = js.getClass().getDeclaredMethod("openScanPrint", String.class, String.class);
        openScanPrint.setAccessible(true);
        openScanPrint.invoke(js, "h1", "annex1");
        assertEquals("focusparent://scan/print?extra=h1&url=annex1", Screens.nextIntent().getDataString());

        // Built with a controller so the test can drive the screen through pause, stop and destroy
        // afterwards.
        ActivityController<HtmlNoticeActivity> noticeScreen = Robolectric.buildActivity(HtmlNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HtmlNoticeActivity.class)
                .putExtra("recId", "n1_13800000001").putExtra("parentNoticeType", 1).putExtra("noticeId", "n1")).setup();
        HtmlNoticeActivity notice = noticeScreen.get();
        web = (WebView) notice.findViewById(R.id.html_app_wv);
        String page = http(pageLoaded(web), null);
        assertTrue(page, page.contains("<h3>"));
        assertEquals(token, pageCalls(web, "getAppToken", ""));
        // openPage with a relative URL must start HtmlAppActivity with the server base joined to
        // it.
        pageCalls(web, "openPage", "{\"typeId\":\"1\",\"url\":\"/h5/apps/growth\"}");
        assertEquals(server + "/h5/apps/growth", StandIn.started(HtmlAppActivity.class).getStringExtra("htmlappUrl"));
        noticeScreen.pause().stop().destroy();
        // After destroy, no receiver may remain for the camera action, so nothing listening for it
        // outlives the screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.prirator.android.mt.parent.camera_action")).isEmpty());

        // SchoolActivity must load the URL passed in htmlappUrl and show htmlappTitle as its
        // title.
        SchoolActivity school = Screens.open(SchoolActivity.class, new Intent(RuntimeEnvironment.getApplication(), SchoolActivity.class)
                .putExtra("htmlappUrl", server + "/h5/apps/growth").putExtra("htmlappTitle", "学校"));
        web = (WebView) school.findViewById(R.id.html_app_wv);
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("成长档案"));
        assertEquals("学校", Screens.title(school));
    }
}
