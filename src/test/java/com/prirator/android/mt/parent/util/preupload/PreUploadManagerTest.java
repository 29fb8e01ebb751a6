/*
 * Exercises PreUploadManager both with the app's UploadMethodImpl and with a hand-written
 * UploadMethod. Before each test, setUp grants the phone and storage permissions and logs in
 * through LoginActivity; tearDown calls StandIn.stop. The helpers turn callbacks into entries of
 * plain lists: uploaded ResourceFiles or "failed", download outcomes "ok" or "fail", and tagged
 * status numbers. The tests poll those lists through StandIn.await conditions and then assert on
 * them.
 */
package com.prirator.android.mt.parent.util.preupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.StandIn;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.util.downloadManage.DownloadListener;
import com.prirator.android.mt.parent.util.downloadManage.DownloadManage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * A voice reply uploaded as the homework reply does (PreUploadManager, UploadMethodImpl, range upload), then
 * fetched back the way the voice player does (DownloadManage, /services/files/{id}); a wrong token is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PreUploadManagerTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        MTApplication app = (MTApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is called after the grants so that the permission data it sets up sees them as
        // already given.
        app.initPermissionData();
        // Each test starts from an empty UserSession, so only the login below fills it.
        UserSession.getInstance().clear();
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username_et)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.psd_et)).setText("Abc12345");
        // performClick runs the button's click listener as a user's tap would, which starts the
        // login with the two texts set above.
        screen.findViewById(R.id.login_btn).performClick();
        // the login ends when the login screen has kept the account and opens the main screen
        StandIn.started(MainActivity.class);
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void voiceGoesUpAndComesBackAndAWrongTokenIsRefused() throws Exception {
        // The same array is compared later with the downloaded file, so this content is the
        // expected download byte for byte.
        byte[] voice = "#!AMR\n stand-in voice bytes".getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reply.amr");
        Files.write(file.toPath(), voice);

        // The returned list is still empty at this point; it is read only once the await condition
        // sees an entry.
        List<Object> results = upload(file);
        StandIn.await("upload", () -> !results.isEmpty());
        // The entry is cast to ResourceFile. Had the upload failed, the entry would be the string
        // "failed", the cast would throw, and the test would fail here.
        String fileId = ((ResourceFile) results.get(0)).getFileId();

        final List<String> downloads = new ArrayList<String>();
        DownloadListener listener = listener(downloads);
        // DownloadManage is reached through getInstance, so the listener outlives this test unless
        // the finally block removes it.
        DownloadManage.getInstance().addListener(listener);
        try {
            DownloadManage.getInstance().download(fileId, FileProperty.VOICE);
            StandIn.await("download", () -> !downloads.isEmpty());
            assertEquals("ok", downloads.get(0));
            // The file is expected under FileProperty.VOICE's path, named by the file id plus
            // ".amr".
            assertArrayEquals(voice, Files.readAllBytes(new File(FileProperty.VOICE.getPath() + fileId + ".amr").toPath()));

            // With the token replaced, the same file and the same file id are tried again, and
            // both calls must be refused.
            UserSession.getInstance().setEduToken("not-a-token");
            List<Object> refused = upload(file);
            StandIn.await("refused upload", () -> !refused.isEmpty());
            assertEquals("failed", refused.get(0));

            DownloadManage.getInstance().download(fileId, FileProperty.VOICE);
            // The condition is size 2 because the list already holds the first download's "ok".
            StandIn.await("refused download", () -> downloads.size() == 2);
            // The download listener records "fail", unlike the upload list's "failed".
            assertEquals("fail", downloads.get(1));
        } finally {
            DownloadManage.getInstance().removeListener(listener);
        }
    }

    /**
     * A picture pre-uploaded when it is added, whose result came back before the upload method returned (a fast
     * server), counts as uploaded when the reply is sent.
     */
    @Test
    public void resultBeforeTheUploadMethodReturnsIsKept() throws Exception {
        // uploadImage reports success with "f-fast" through uploadResultCallback before it returns
        // true, so the result arrives while preUpload is still inside the upload call.
        PreUploadManager manager = new PreUploadManager(new UploadMethod() {
            public boolean uploadImage(long taskId, String path) {
                uploadResultCallback.onSuccessful(taskId, "f-fast");
                return true;
            }
            public boolean uploadAudio(long taskId, String path) { return false; }
            public boolean uploadZip(long taskId, String path) { return false; }
            public boolean cancel(long id) { return false; }
        });
        ReplyFile picture = new ReplyFile();
        picture.setFileType(ReplyFile.TYPE_IMG);
        picture.setFilePath("p1.png");
        // preUpload starts the picture's upload on its own, before bundle asks for it, as happens
        // when a picture is added.
        manager.preUpload(picture);
        // bundle must reuse the result already given, so the id checked below is the one that
        // uploadImage reported.
        List<Object> results = bundle(manager, picture);
        StandIn.await("bundle", () -> !results.isEmpty());
        assertEquals("f-fast", ((ResourceFile) results.get(0)).getFileId());
    }

    /**
     * A picture that cannot be read (gone from its path), pre-uploaded as the homework reply does, is reported failed
     * once; the voice added next still goes up.
     */
    @Test
    public void unreadablePictureFailsOnceAndTheNextFileGoesUp() throws Exception {
        // Robolectric's bitmap decoding then fails for what is no picture, as a device does
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reply.amr");
        Files.write(voice.toPath(), "#!AMR\n stand-in voice bytes".getBytes("UTF-8"));
        ReplyFile picture = new ReplyFile();
        picture.setFileType(ReplyFile.TYPE_IMG);
        // gone.jpg is never written, so reading the picture fails, while the voice file written
        // above exists.
        picture.setFilePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getPath());
        ReplyFile reply = new ReplyFile();
        reply.setFileType(ReplyFile.TYPE_VOICE);
        reply.setFilePath(voice.getPath());

        PreUploadManager manager = new PreUploadManager(new UploadMethodImpl(0));
        // The list is synchronized because the status callback may run on a different thread from
        // the one that asserts.
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());
        // An id equal to the picture's taskId is tagged "picture"; any other id is tagged "voice".
        manager.setOnUploadStatusCallback((id, serverId, state) ->
                states.add((id == picture.taskId() ? "picture " : "voice ") + state));
        manager.preUpload(picture);
        manager.preUpload(reply);
        // Waiting for voice state 3 alone is enough, because the exact list below also checks that
        // the picture's states came first and were not repeated.
        StandIn.await("voice uploaded", () -> states.contains("voice 3"));
        assertEquals(Arrays.asList("picture 1", "picture 4", "voice 1", "voice 3"), states);
    }

    /** Bundles the voice file for upload; the list gets the uploaded ResourceFile or "failed". */
    private static List<Object> upload(File file) {
        ReplyFile reply = new ReplyFile();
        reply.setFileType(ReplyFile.TYPE_VOICE);
        reply.setFilePath(file.getPath());
        return bundle(new PreUploadManager(new UploadMethodImpl(0)), reply);
    }

    /**
     * The callback is set before bundle is called, so a result given during the call still lands
     * in the list. onPrepared adds every prepared file, and onFailed adds the text "failed".
     */
    private static List<Object> bundle(PreUploadManager manager, ReplyFile reply) {
        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        manager.setOnBundledUploadCallback(new PreUploadManager.OnBundledUploadCallback() {
            public void onPrepared(List<ResourceFile> files) { results.addAll(files); }
            public void onFailed() { results.add("failed"); }
        });
        manager.bundle(Collections.singletonList(reply), 15, TimeUnit.SECONDS);
        return results;
    }

    /**
     * Records outcomes in arrival order as "ok" or "fail"; progress values are dropped.
     */
    private static DownloadListener listener(final List<String> downloads) {
        return new DownloadListener() {
            public void downloadSuccess(String url) { downloads.add("ok"); }
            public void downloadFail(String url) { downloads.add("fail"); }
            public void process(int process) { }
        };
    }
}
