/*
 * Application class that sets up the main process in two stages, gives the :core process its own
 * set-up, and keeps process-wide static state. initData loads APPConfiguration and applies the
 * chosen Server's system properties. initPermissionData, called separately, then sets up device
 * info, bridges, push, crash handling, logging, analytics and the image loader. Static fields hold
 * the server, the login flag, the IM model, the loading flag, the upgrade-cancel time and a lazily
 * created audio player shared by all callers.
 */
package com.prirator.android.mt.parent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import ch.qos.logback.classic.Level;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayer;
import com.prirator.android.lib.application.BaseApplication;
import com.prirator.android.lib.util.crash.CrashHandler;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.bean.IM.IMModelImpl;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.BridgeLifeCycleSetKeeper;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Server;
import com.prirator.android.mt.parent.function.push.AppPushManager;
import com.prirator.android.mt.parent.util.OKHttpBaseImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MTApplication extends BaseApplication {
  /**
   * Lets any thread post work to the main thread.
   */
  public static final Handler mHandler = new Handler(Looper.getMainLooper());
  private static boolean hasLoading = true;

  public static String currentActivityName = "";
  /**
   * Resolved once at class load from the constant name. It is upper-cased with Locale.ROOT so the
   * lookup does not depend on the device locale (for example, Turkish dotless i). valueOf throws
   * if no Server constant has that name.
   */
  private static Server server = Server.valueOf("app_publish".toUpperCase(Locale.ROOT));
  public static Server getServer() {
    return server;
  }

  /**
   * The app's version name (the manifest's versionName), "" when the package manager does not know it.
   */
  public static String getCurrentVersionName() {
    try {
      String name = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
      return name == null ? "" : name;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  private static IMModel model;

  @Override
  public void initData() {
    super.initData();
    APPConfiguration.init(this);
    server.applySystemProperties();
  }

  /**
   * Kept separate from initData, so these steps wait until a caller invokes it. Logging is set up
   * only after BridgeFactory.init, because the log path comes from the storage bridge fetched
   * afterwards, and the closing line is written to that new log.
   */
  public void initPermissionData() {
    Device.getInstance().initDevice(this, "2.9.0.4", "qq");
    BridgeFactory.init(this);
    BridgeLifeCycleSetKeeper.getInstance().initOnApplicationCreate(this);
    AppPushManager.registerPush(getContext());
    CrashHandler.getInstance().init(this);
    // The cast expects this bridge key to yield a LocalFileStorageManager; any other type throws
    // ClassCastException and stops the remaining set-up.
    LocalFileStorageManager instance = (LocalFileStorageManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.LOCAL_FILE_STORAGE", getContext());
    this.initLog(instance.getVersionLogPath(), "mt-p", Level.INFO, 7);
    this.initUmengAnaly();
    this.initImageLoader();
    l.i("initPermissionData success, initLog again");
  }

  /**
   * The older screens load and cache pictures through Universal Image Loader (util/ImgLoaderUtil),
   * fetching them over OkHttpUtil's client.
   */
  private void initImageLoader() {
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .imageDownloader(new OKHttpBaseImageDownloader(this))
        .build();
    ImageLoader.getInstance().init(config);
  }

  @Override
  public String[] getOtherProcess() {
    // Of these two processes, only :core is handled by initOtherProcess below.
    return new String[]{"com.prirator.android.mt.parent:pushservice",
        "com.prirator.android.mt.parent:core"};
  }

  @Override
  public void initOtherProcess(String processName) {
    // The :core process gets storage and logging only. It takes the storage manager from its
    // singleton instead of a bridge, since BridgeFactory is not initialised on this path.
    if (processName.equals("com.prirator.android.mt.parent:core")) {
      LocalFileStorageManager instance = LocalFileStorageManager.getInstance();
      instance.initOnApplicationCreate(this);
      this.initLog(instance.getVersionLogPath(), "mt-p", Level.INFO, 7);
      l.i("initOtherProcess:" + processName + ", initLog again");
    }
  }

  private void initUmengAnaly() {
    MobclickAgent.startWithConfigure(
        new MobclickAgent.UMAnalyticsConfig(this, APPConfiguration.getUmengKeyOfApp(),
            "qq"));// umeng统计
    MobclickAgent.enableEncrypt(false);
    // 禁止默认的页面统计方式，这样将不会再自动统一页面
    MobclickAgent.openActivityDurationTrack(false);
    MobclickAgent.setDebugMode(false);
    MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
  }

  /**
   * Never returns null. Without a stored model, each call returns a new IMModelImpl with empty
   * strings that is not kept, so changes made to it are lost on the next call.
   */
  public static IMModel getModel() {
    return model == null ? new IMModelImpl("", "", "") : model;
  }

  public static void setModel(IMModel model) {
    MTApplication.model = model;
  }

  /**
   * 判断app是否处于后台
   */
  public static boolean isInBackground(Context mContext) {
    // Scans the running processes for the one named like the package. Foreground importance gives
    // false, and any importance other than visible or empty gives true. A null process list, or no
    // matching process, gives false.
    ActivityManager am = (ActivityManager) mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    if (appProcesses == null) {
      return false;
    }
    String packageName = mContext.getPackageName();
    boolean isBackground = false;
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName)) {
        int importance = appProcess.importance;
        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          isBackground = false;
        } else if (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
            && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
          // visible and empty processes leave the previous result unchanged
          isBackground = true;
        }
      }
    }
    return isBackground;
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  public void onDestory() {
  }

  public static boolean isHasLoading() {
    return hasLoading;
  }

  public static void setHasLoading(boolean hasLoading) {
    MTApplication.hasLoading = hasLoading;
  }



  /**
   * 本次运行中取消建议升级的时间，0 表示没有取消过
   */
  public static long mLastTimeCancelUpgrade = 0;

  private static boolean loginState;

  /**
   * 记下是否已登录
   */
  public static void setLoginState(boolean loginState) {
    MTApplication.loginState = loginState;
  }

  /**
   * 语音文件的缓存目录
   */
  public static File getAudioCacheDir() {
    // Created on first use under the app cache dir. The result of mkdirs is ignored, so callers
    // get the path either way.
    File dir = new File(getContext().getCacheDir(), "audio");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public static void exit() {
    // Ends the whole VM process with status 0, without the normal lifecycle callbacks.
    System.exit(0);
  }


  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  private void initStrictMode() {
  }

  private static AudioPlayer audioPlayer;

  /**
   * The player of the older chat and homework voice messages, one for the app.
   */
  public static synchronized AudioPlayer getAudioPlayer() {
    // synchronized makes the null check and the creation one atomic step, so concurrent first
    // callers share one player built on the application context.
    if (audioPlayer == null) {
      audioPlayer = new AudioPlayer(getContext());
    }
    return audioPlayer;
  }
}
