/*
 * A bridge web view that, from flags set in layout XML, registers JavaScript handlers for image
 * clicks, audio play or pause, and feedback. Image and feedback clicks go to a listener, while
 * audio clicks are handled here. It tracks one current audio id, starts voice downloads through
 * the DownloadManage singleton and plays audio through the AudioManage singleton. Download and
 * playback callbacks are filtered by that id and shown through SFWebViewClient. The id-taking
 * loadDataWithBaseURL registers this view with both singletons, and onDetachedFromWindow stops
 * playback and unregisters it.
 */
package com.prirator.android.mt.parent.view.sfwebview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.audioManage.AudioListener;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.util.downloadManage.DownloadListener;
import com.prirator.android.mt.parent.util.downloadManage.DownloadManage;
import com.prirator.android.mt.parent.util.downloadManage.FileDownloadState;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeWebView;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持图片、语音、反馈等JS交互的webview，并监听语音的下载与播放状态
 */
public class SFWebView extends BridgeWebView implements AudioListener, DownloadListener {

    /**
     * Created on first request by generateBridgeWebViewClient and reused afterwards; it switches
     * the media display between normal, play, download and error states.
     */
    private SFWebViewClient mSFWebViewClient;

    private L l = new L(SFWebView.class.getSimpleName());

    /**
     * Receives image and feedback clicks and the load-finished notice; while null, those events
     * are dropped.
     */
    private SFWebViewJsListener mSFWebViewJsListener;

    /**
     * Interaction types enabled by XML attributes; it must be filled before registerHandlers runs,
     * because only types listed here get a handler.
     */
    private List<SFJsInteractiveType> mTypes = new ArrayList<SFJsInteractiveType>();

    /**
     * The single audio id this view reacts to; callbacks whose URL or path is not the one derived
     * from this id are ignored.
     */
    private String mediaId = null;

    public SFWebView(Context context) {
        super(context);
    }

    public SFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flags are read first, because registerHandlers decides which handlers to register from
        // mTypes.
        initJsInteractiveType(context, attrs);
        registerHandlers();
    }

    public SFWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initJsInteractiveType(context, attrs);
        registerHandlers();
    }

    public void setLoadPageListener(SFWebViewPageLoadListener listener) {
        // The client is created here if needed, so a page listener can be set before any page
        // loads.
        generateBridgeWebViewClient().setLoadPageListener(listener);
    }

    private void initJsInteractiveType(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SFWebView);
        //图片点击
        if (typedArray.getBoolean(2, false)) {
            mTypes.add(SFJsInteractiveType.PIC);
        }
        //语音播放
        if (typedArray.getBoolean(0, false)) {
            mTypes.add(SFJsInteractiveType.AUDIO);
        }
        //反馈
        if (typedArray.getBoolean(1, false)) {
            mTypes.add(SFJsInteractiveType.FEEDBACK);
        }
        typedArray.recycle();
        // Enabled types reach the client only when it already exists at this point and at least
        // one flag was set.
        if (GeneralUtils.isNotNull(mSFWebViewClient) && GeneralUtils.isNotNullOrZeroSize(mTypes)) {
            mSFWebViewClient.addTypes(mTypes);
        }
    }

    //在此处传入音频的id
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl, String... audioId) {
        // Only the first extra argument is used as the audio id; with none, mediaId keeps its
        // previous value and no download is started.
        if (audioId != null && audioId.length > 0) {
            this.mediaId = audioId[0];
            dealMedia(mediaId);
        }
        // Registers with both singletons on every call; removal happens only in
        // onDetachedFromWindow.
        AudioManage.getInstance().addListener(this);
        DownloadManage.getInstance().addListener(this);
        // Exactly five String arguments select the inherited fixed-arity overload ahead of this
        // varargs one, so this call does not recurse.
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void process(int newProgress) {

    }

    private void dealMedia(String id) {
        // Calls download only when the voice file is neither stored nor already downloading, so
        // repeated loads do not request it twice.
        if (!DownloadManage.getInstance().fileHasDowload(id, FileProperty.VOICE)
                && FileDownloadState.DOWNLOAD_ING != DownloadManage.getInstance().getFileState(id, FileProperty.VOICE)) {
            DownloadManage.getInstance().download(id, FileProperty.VOICE);
        }
    }

    /**
     * 注册响应点击事件，根据控件创建时配置的各种存在的开关，对应的存在方法
     */
    private void registerHandlers() {
        // Each flag maps to one handler name: openImageAlbum, playOrPause and feedback.
        if (mTypes.contains(SFJsInteractiveType.PIC)) {
            registerPicClick();
        }
        if (mTypes.contains(SFJsInteractiveType.AUDIO)) {
            registerAudio();
        }
        if (mTypes.contains(SFJsInteractiveType.FEEDBACK)) {
            registerFeedback();
        }
    }

    /**
     * 当交流互动反馈按钮点击时触发的事件
     */
    private void registerFeedback() {
        registerHandler("feedback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //不让快速点击
                if (!ActivityUtil.isFastClick()) {
                    // The type is tagged with its click function and passed to the listener
                    // together with the raw JavaScript data.
                    sendMessageToActivity(SFJsInteractiveType.FEEDBACK.setFunction(SFJsInteractiveType.CLICK_FEEDBACK), data);
                }
            }
        });
    }

    /**
     * 当语音播放的按钮点击进行的回调，到具体的播放逻辑，
     * 播放的暂停的切换，语音没有存的状态，先去进行下载操作
     */
    private void registerAudio() {
        registerHandler("playOrPause", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                System.out.println("data = [" + data + "], function = [" + function + "]");
                // The JavaScript data is used directly as the audio id.
                if (!ActivityUtil.isFastClick()) {
                    System.out.println("dealAudioClick");
                    dealAudioClick(data);
                }
            }
        });
    }

    /**
     * 处理对播放按钮的点击
     */
    private synchronized void dealAudioClick(String id) {
        l.i("dealAudioClick");
        // Synchronized so overlapping clicks run one at a time. A stored file that is playing
        // under this id is stopped, and a stored file that is not playing is started. A missing
        // file is downloaded unless a download is already running, in which case nothing happens.
        if (DownloadManage.getInstance().fileHasDowload(id, FileProperty.VOICE)) {
            if (AudioManage.getInstance().isPlayingWithId(id)) {
                l.i("click pause");
                AudioManage.getInstance().stopPlay();
                mSFWebViewClient.showMediaNormal();
            } else {
                AudioManage.getInstance().playWithId(id);
                // Playing a new id makes it the tracked mediaId, so later playback callbacks match
                // it instead of the id given at load time.
                this.mediaId = id;
                mSFWebViewClient.showMediaPlay();
            }
        } else if (FileDownloadState.DOWNLOAD_ING != DownloadManage.getInstance().getFileState(id, FileProperty.VOICE)) {
            DownloadManage.getInstance().download(id, FileProperty.VOICE);
        }
    }

    /**
     * 当图片被点击时，并不关心是一张或者多张图片，交由监听者处理
     */
    private void registerPicClick() {
        registerHandler("openImageAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!ActivityUtil.isFastClick()) {
                    sendMessageToActivity(SFJsInteractiveType.PIC.setFunction(SFJsInteractiveType.CLICK_PIC), data);
                }
            }
        });
    }

    private void sendMessageToActivity(SFJsInteractiveType what, String data) {
        if (GeneralUtils.isNotNull(mSFWebViewJsListener)) {
            mSFWebViewJsListener.onSFWebviewCall(what, data);
        }
    }

    @Override
    protected SFWebViewClient generateBridgeWebViewClient() {
        if (mSFWebViewClient == null) {
            mSFWebViewClient = new SFWebViewClient(this);
        }
        return mSFWebViewClient;
    }

    public void setSFWebViewJsListener(SFWebViewJsListener l) {
        this.mSFWebViewJsListener = l;
    }

    @Override
    public void downloadSuccess(String url) {
        // Compares against the URL DownloadManage builds for mediaId, so finished downloads of
        // other files leave the display unchanged.
        if (url.equals(DownloadManage.getInstance().constructDownloadUrl(mediaId, FileProperty.VOICE))) {
            l.i("downloadSuccess");
            mSFWebViewClient.showMediaNormal();
        }
    }

    @Override
    public void downloadFail(String url) {
        if (url.equals(DownloadManage.getInstance().constructDownloadUrl(mediaId, FileProperty.VOICE))) {
            mSFWebViewClient.showMediaError();
        }
    }

    @Override
    public void onPlayError(String path) {
        // Playback callbacks are matched by file path, so events for other audio are ignored.
        if (path.equals(AudioManage.getInstance().getPath(mediaId))) {
            l.i("play error");
            mSFWebViewClient.showMediaNormal();
        }
    }

    @Override
    public void onPlayCompletion(String path) {
        if (path.equals(AudioManage.getInstance().getPath(mediaId))) {
            l.i("play completion");
            mSFWebViewClient.showMediaNormal();
        }
    }

    @Override
    public void onPlayStop(String path) {
        if (path.equals(AudioManage.getInstance().getPath(mediaId))) {
            l.i("play stop");
            mSFWebViewClient.showMediaNormal();
        }

    }

    @Override
    public void onPlayStop() {
        // The no-argument stop resets the display without checking which audio stopped.
        mSFWebViewClient.showMediaNormal();
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        // After the page loads, a missing voice file that is not yet downloading is requested and
        // the download state is shown. Otherwise the normal state is shown, including while a
        // download is still running; downloadSuccess later shows normal again.
        if (!DownloadManage.getInstance().fileHasDowload(mediaId, FileProperty.VOICE)
                && FileDownloadState.DOWNLOAD_ING != DownloadManage.getInstance().getFileState(mediaId, FileProperty.VOICE)) {
            DownloadManage.getInstance().download(mediaId, FileProperty.VOICE);
            mSFWebViewClient.showMediaDownload();
        } else {
            l.i("onPageFinished show normal");
            mSFWebViewClient.showMediaNormal();
        }

        // The listener is told only after the media state has been set.
        if(mSFWebViewJsListener != null){
            mSFWebViewJsListener.onLoadFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        l.i("onDetachedFromWindow");
        // Playback is stopped before unregistering, so no later callbacks reach the detached view.
        AudioManage.getInstance().stopPlay();
        AudioManage.getInstance().removeListener(this);
        DownloadManage.getInstance().removeListener(this);
    }
}
