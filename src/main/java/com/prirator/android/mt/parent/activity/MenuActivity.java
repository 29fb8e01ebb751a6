package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.login.LoginActivity;

import com.prirator.android.mt.parent.activity.loading.LoadingActivity;

import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;

import com.prirator.android.mt.parent.activity.setting.AboutActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.parent.biz.GetSysNtyBiz;
import com.prirator.android.mt.parent.biz.MenuBiz;
import com.prirator.android.mt.parent.biz.NewAboutBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.activity.main.more.MoreFragment;
import com.prirator.android.mt.parent.fragment.NewNoticeFragment;
import com.prirator.android.mt.parent.fragment.NewWorkFragment;
import com.prirator.android.mt.parent.index.DataOperation;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.index.core.NoticeDataManager;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadBundleFormat;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadService;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.NoReadCountCallBack;
import com.prirator.android.mt.parent.model.UpgradeData;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.AlertInfoUtil;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.TimeHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuActivity extends AbstractBaseFragmentActivity implements View.OnClickListener, NoReadCountCallBack,
                Observer {

    private final String TAG = MenuActivity.class.getSimpleName();

    private Button btnInform, btnWork;

    private ImageButton leftMenuBtn, rightMenuImgbtn;

    private TextView task_no_read_count, chat_no_read_count;

    private ImageView my_course_update;

    private boolean firstFragment = false;

    // 顶部按钮定义
    private LinearLayout headerBtns;

    // 底部按钮定义
    private ImageButton footerNoticeBtn, footerWorkBtn, footerMoreBtn;

    // 底部按钮定义文字
    private TextView footerNoticeTxt, footerWorkTxt, footerMoreTxt, menuDownloadTxt;

    // 底部按钮定义
    private View currentButton;

    // 底部按钮定义文字
    private TextView currentText;

    public RelativeLayout menuDownload;

    private TextView headerTitle;

    public Fragment noticeFragment, workFragment;

    private Fragment moreFragment;

    private FragmentManager fragmentManager;

    private MenuBiz menuBiz;

    private Logger logger;

    private NewAboutBiz upgradeBiz;

    /**
     * Tab index: 0 notice, 1 work, 2 more. These values are not the TASK_NOTICE/TASK_WORK/MORE
     * constants (1, 2, 3).
     */
    private int nowClickView = 1;

    private final int TASK_NOTICE = 1;

    private final int TASK_WORK = 2;

    private final int MORE = 3;

    private final int ADD_STUDENT_SUCCESS = 600;

    private boolean hasAccount = false;

    private String mDownloadApkPath;

    private boolean isFinished = false;

    private boolean isFirstLogin = false;

    private boolean isExit = false;

    private boolean WINDOW_RELOGIN = false;

    @Override
    public void createInit(Bundle savedInstanceState) {

        setContentView(R.layout.activity_new_menu);

        initView();
        initDatas();
        initListener();

        // Paired with deleteObserver in onDestroy. Without that removal, the singleton would keep
        // this activity reachable.
        KeyValueInfoManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyValueInfoManager.getInstance().deleteObserver(this);
        // Unread counts and the welcome-dialog flag are process-wide, so they are reset when the
        // menu goes away.
        KeyValueInfoManager.getInstance().clearUnreadCount();
        MenuBiz.hasShowWelcomeDialog = false;
    }

    private void checkAndUpgrade() {
        upgradeBiz = new NewAboutBiz();
        upgradeBiz.setOnUpgradeListener(new NewAboutBiz.SimpleOnUpgradeListener() {
            @Override
            public void onMustUpgrade(String newVersion, String upgradeDesc, String downloadUrl) {
                // UpgradeData takes the download URL before the description, the reverse of the
                // listener's argument order. The data goes into the shared FocusTeachData slot and
                // is read back by the event handler on the main thread.
                FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, upgradeDesc));
                EventBus.getDefault().post(Event.MUST_UPGRADE_ACTION);

            }

            @Override
            public void onAdviseUpgrade(String newVersion, String upgradeDesc, String downloadUrl) {
                FocusTeachData.getInstance().set_Obj(new UpgradeData(newVersion, downloadUrl, upgradeDesc));
                EventBus.getDefault().post(Event.ADVISE_UPGRADE_ACTION);
            }
        });
        upgradeBiz.checkNewVersion();
    }

    /**
     * The high content area is shown and the small one hidden.
     */
    private void showBottomTabs() {
        boolean useBottom = true;

        if (useBottom) {
            findViewById(R.id.content_main_small).setVisibility(View.GONE);
            findViewById(R.id.content_main_high).setVisibility(View.VISIBLE);
        }

        if (logger.isInfoEnabled()) {
            logger.info("bottom enable = " + useBottom);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        leftMenuBtn = (ImageButton) this.findViewById(R.id.left_menu_btn);
        rightMenuImgbtn = (ImageButton) this.findViewById(R.id.right_menu_imgbtn);
        footerNoticeBtn = (ImageButton) this.findViewById(R.id.footer_task_btn);
        footerWorkBtn = (ImageButton) this.findViewById(R.id.footer_chat_btn);
        footerMoreBtn = (ImageButton) this.findViewById(R.id.footer_found_btn);
        footerNoticeTxt = (TextView) this.findViewById(R.id.footer_task_txt);
        footerWorkTxt = (TextView) this.findViewById(R.id.footer_chat_txt);
        footerMoreTxt = (TextView) this.findViewById(R.id.footer_found_txt);

        task_no_read_count = (TextView) findViewById(R.id.task_no_read_count);
        chat_no_read_count = (TextView) findViewById(R.id.chat_no_read_count);
        my_course_update = (ImageView) findViewById(R.id.found_no_read_count);

        headerTitle = (TextView) this.findViewById(R.id.header_title);
        headerBtns = (LinearLayout) this.findViewById(R.id.header_btns);
        btnInform = (Button) this.findViewById(R.id.btn_notice);
        btnWork = (Button) this.findViewById(R.id.btn_work);

        menuDownload = (RelativeLayout) findViewById(R.id.menu_download);
        menuDownloadTxt = (TextView) findViewById(R.id.menu_download_txt);
    }

    private void initDatas() {
        logger = LoggerFactory.getLogger(MenuActivity.class);
        menuBiz = new MenuBiz(this);

        rightMenuImgbtn.setVisibility(View.GONE);
        headerBtns.setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(R.string.task_work);

        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // MoreFragment is added hidden up front, so the first More click takes the show-only path
        // in setHeaderView.
        moreFragment = new MoreFragment();
        ft.add(R.id.content_main, moreFragment, "MoreFragment");
        ft.hide(moreFragment);

        // Work is the start tab: the header title, the button state and the shown fragment must
        // all agree on index 1.
        nowClickView = 1;
        setButton(footerWorkBtn);
        setTextColor(footerWorkTxt);
        workFragment = new NewWorkFragment();
        ft.add(R.id.content_main, workFragment, "WorkFragment");
        ft.show(workFragment);
        ft.commitAllowingStateLoss();
        leftMenuBtn.setVisibility(View.GONE);
        showBottomTabs();

        // MenuRunnable runs 1000 ms after setup. finish() clears every pending callback on this
        // handler, so it never runs after finish().
        menuBiz.mHandler.postDelayed(new MenuRunnable(this), 1000);
    }

    /**
     * Holds the activity weakly, so the delayed post does not keep a closed activity alive. run()
     * does nothing once the activity has been collected.
     */
    static class MenuRunnable implements Runnable {
        WeakReference<Activity> mActRef;
        MenuRunnable(Activity act) {
            mActRef = new WeakReference<Activity>(act);
        }
        @Override
        public void run() {
            MenuActivity act = (MenuActivity)mActRef.get();
            if (act != null) {
                MTApplication.setHasLoading(true);
                MTApplication.setLoginState(true);
                // Stores "false" under the hash of "isNormalExit" in the login cache while the
                // menu runs.
                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf("isNormalExit".hashCode()), String.valueOf(false));

                boolean fromLoginActivity = act.getIntent().getBooleanExtra("fromLoginActivity", false);
                // Logs in here only when there is no edu token and the launch did not come from
                // LoginActivity; otherwise the session is taken as valid and only the client IP is
                // uploaded.
                if (StringUtils.isEmpty(MTApplication.getModel().getEduToken()) && !fromLoginActivity) {
                    LogUtils.LOGD(act.TAG, "menuactivity first login");
                    act.menuBiz.login();
                } else {
                    // 保存客户端IP
                    act.menuBiz.asyUploadClientIpToServer();

                }
                // 检测更新
                act.checkAndUpgrade();

                boolean getSysNty = act.getIntent().getBooleanExtra("getSysNty", false);
                if (getSysNty) {
                    GetSysNtyBiz.fetchSysNty();
                }
            }
        }
    }

    private void initListener() {
        btnInform.setOnClickListener(this);
        btnWork.setOnClickListener(this);
        footerNoticeBtn.setOnClickListener(this);
        footerWorkBtn.setOnClickListener(this);
        footerMoreBtn.setOnClickListener(this);
        leftMenuBtn.setOnClickListener(this);
        rightMenuImgbtn.setOnClickListener(this);
        menuDownload.setOnClickListener(this);
    }

    /**
     * The selected tab button is disabled, so tapping it again does nothing. performClick() still
     * calls onClick, which is how onActivityResult and the event handler reselect the current tab.
     */
    private void setButton(View v) {
        if (currentButton != null && currentButton.getId() != v.getId()) {
            currentButton.setEnabled(true);
        }
        v.setEnabled(false);
        currentButton = v;
    }

    /**
     * Only the selected tab label is green; the previous one returns to grey unless it is the same
     * view.
     */
    private void setTextColor(TextView v) {
        if (currentText != null && currentText.getId() != v.getId()) {
            currentText.setTextColor(getResources().getColor(R.color.task_grey));
        }
        v.setTextColor(getResources().getColor(R.color.task_green));
        currentText = v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                boolean firstWork = false;
                // Tested before performClick(), because the click creates the fragment. A freshly
                // created fragment does not receive this result; only one that already existed
                // does.
                if (workFragment == null) {
                    firstWork = true;
                }
                firstFragment = true;
                footerWorkBtn.performClick();
                if (!firstWork) {
                    workFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        boolean firstNotice = false;
                        if (noticeFragment == null) {
                            firstNotice = true;
                        }
                        firstFragment = false;
                        footerNoticeBtn.performClick();
                        if (!firstNotice) {
                            noticeFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 105:
                switch (resultCode) {
                    case 106:
                        // Removes and nulls all three fragments, then clicks the tab in
                        // nowClickView so that tab is rebuilt from scratch. hideFragments skips
                        // the nulled fields, and the other tabs are recreated on their next click.
                        setRemoveFragment(noticeFragment);
                        setRemoveFragment(workFragment);
                        setRemoveFragment(moreFragment);
                        noticeFragment = null;
                        workFragment = null;
                        moreFragment = null;
                        switch (nowClickView) {
                            case 0:
                                footerNoticeBtn.performClick();
                                break;
                            case 1:

                                footerWorkBtn.performClick();
                                break;
                            case 2:
                                footerMoreBtn.performClick();
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Opens the personal data screen for this request code whatever the result code is.
            case ADD_STUDENT_SUCCESS:
                Intent intent = new Intent();
                intent.setClass(this, PersonalDataActivity.class);
                startActivity(intent);
                break;
            // Result of the install attempt. Code 1 deletes the APK and checks the version again,
            // which restarts the download flow. Code 0 only deletes the APK.
            case 102:
                switch (resultCode) {
                    case 1:
                        LogUtils.LOGI(TAG, "Install error and redownload. resultCode = 1.");
                        if (!StringUtils.isEmpty(mDownloadApkPath)) {
                            File apkFileexits = new File(mDownloadApkPath);
                            if (apkFileexits.exists()) {
                                apkFileexits.delete();
                            }
                        }
                        upgradeBiz.checkNewVersion();
                        break;
                    case 0:
                        LogUtils.LOGI(TAG, "Install failed because signature error. resultCode = 0.");
                        if (!StringUtils.isEmpty(mDownloadApkPath)) {
                            File apkFileexits = new File(mDownloadApkPath);
                            if (apkFileexits.exists()) {
                                apkFileexits.delete();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    /**
     * 1 selects the work tab and 2 the notice tab; other codes do nothing.
     */
    public void showFragment(int fragmentCode) {
        switch (fragmentCode) {
            case 1:
                if (workFragment == null) {
                }
                firstFragment = true;
                footerWorkBtn.performClick();
                break;
            case 2:
                if (noticeFragment == null) {
                }
                firstFragment = false;
                footerNoticeBtn.performClick();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_download:
                if (logger.isInfoEnabled()) {
                    logger.info("click download");
                }
                break;
            case R.id.notice_ll:
            case R.id.footer_task_btn:
                nowClickView = 0;
                setButton(footerNoticeBtn);
                setTextColor(footerNoticeTxt);
                if (noticeFragment == null) {
                    noticeFragment = new NewNoticeFragment();
                    Bundle bundle = new Bundle();
                    // The start position comes from the launching intent (default 0). It is
                    // applied only when the fragment is first created.
                    bundle.putInt("position",getIntent().getIntExtra("position",0));
                    noticeFragment.setArguments(bundle);
                    setHeaderView(footerNoticeBtn, R.string.task_notice, noticeFragment, 0, "NoticeFragment");
                } else {
                    setHeaderView(footerNoticeBtn, R.string.task_notice, noticeFragment, 1, "NoticeFragment");
                }
                break;
            case R.id.work_ll:
            case R.id.footer_chat_btn:
                nowClickView = 1;
                setButton(footerWorkBtn);
                setTextColor(footerWorkTxt);
                firstFragment = true;
                if (workFragment == null) {
                    workFragment = new NewWorkFragment();
                    setHeaderView(footerWorkBtn, R.string.task_work, workFragment, 0, "WorkFragment");
                } else {
                    setHeaderView(footerWorkBtn, R.string.task_work, workFragment, 1, "WorkFragment");
                }
                break;
            case R.id.more_ll:
            case R.id.footer_found_btn:

                nowClickView = 2;
                setButton(footerMoreBtn);
                setTextColor(footerMoreTxt);
                firstFragment = true;
                if (moreFragment == null) {
                    moreFragment = new MoreFragment();
                    setHeaderView(footerMoreBtn, R.string.more, moreFragment, 0, "MoreFragment");
                } else {
                    setHeaderView(footerMoreBtn, R.string.more, moreFragment, 1, "MoreFragment");
                }
                break;
        }
    }

    /**
     * A null fragment is ignored, so a tab that was never opened is skipped.
     */
    private void setRemoveFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @TargetApi(17)
    private void setHeaderView(View v, int titleRes, Fragment fragment, int show, String tag) {
        // isFinished is set in finish(), so no fragment transaction is started once finish() has
        // run, even when a click or a result arrives late.
        if (!isFinished) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            boolean useBottom = true;
            if (useBottom) {
                // show == 0 means the fragment is new and must be added before it is shown; any
                // other value only shows an already added fragment.
                if (show == 0) {// fragment第一次创建
                    transaction.add(R.id.content_main, fragment, tag);
                    transaction.show(fragment);
                } else {// 第二次及以后
                    transaction.show(fragment);
                }
            } else {
                if (show == 0) {// fragment第一次创建
                    transaction.add(R.id.content_main_small, fragment, tag);
                    transaction.show(fragment);
                } else {// 第二次及以后
                    transaction.show(fragment);
                }
            }
            // Commit only while the activity is alive; isDestroyed() is checked only above API 17,
            // so API 17 and below rely on isFinishing() alone. NOW_FRAGMENT is updated only when
            // the transaction is actually committed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? ((!isFinishing() && !isDestroyed())) : !isFinishing()) {
                MenuBiz.NOW_FRAGMENT = fragment.getTag();
                transaction.commitAllowingStateLoss();
                switch (v.getId()) {
                    case R.id.btn_notice:
                        headerBtns.setVisibility(View.GONE);
                        break;
                    case R.id.btn_work:
                        headerBtns.setVisibility(View.GONE);
                        break;
                    case R.id.footer_task_btn:
                        rightMenuImgbtn.setVisibility(View.GONE);
                        headerBtns.setVisibility(View.GONE);
                        headerTitle.setVisibility(View.VISIBLE);
                        headerTitle.setText(titleRes);
                        break;
                    case R.id.footer_chat_btn:
                        rightMenuImgbtn.setVisibility(View.GONE);
                        headerBtns.setVisibility(View.GONE);
                        headerTitle.setVisibility(View.VISIBLE);
                        headerTitle.setText(titleRes);
                        break;
                    case R.id.footer_found_btn:
                        rightMenuImgbtn.setVisibility(View.GONE);
                        headerBtns.setVisibility(View.GONE);
                        headerTitle.setVisibility(View.VISIBLE);
                        headerTitle.setText(titleRes);
                        break;
                }
            }
        }
    }


    /**
     * Every existing tab fragment is hidden first, so exactly one is visible after the commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null != noticeFragment) {
            transaction.hide(noticeFragment);
        }
        if (null != workFragment) {
            transaction.hide(workFragment);
        }
        if (null != moreFragment) {
            transaction.hide(moreFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("MenuTrace", "onSaveInstanceState");
    }

    MenuBiz.MyDialogListener mMyDialogListener = new MenuBiz.MyDialogListener() {
        @Override
        public void freshmanRegistration() {
            Intent intent = new Intent(MenuActivity.this, NewStudentRegisterActivity.class);
            // A result code of 106 for this request rebuilds all tab fragments.
            MenuActivity.this.startActivityForResult(intent, 105);
        }


        @Override
        public void joinClass() {
            Intent intent = new Intent(MenuActivity.this, ClazzManageActivity.class);
            MenuActivity.this.startActivityForResult(intent, 106);
        }

        @Override
        public void CloseMyDialog() {
        }
    };

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case LOGOUT_SUCCESSFUL:
                // Clears the launcher badge and the stored login state before LoginActivity opens.
                ShortcutBadger.with(MTApplication.getContext()).remove();
                PreferencesUtils.putBoolean("loginState", false
                                , PreferencesUtils.PREFERENCE_LOGIN);
                MTApplication.setLoginState(false);
                Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                menuBiz.logoutDelay500mli();
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                // After a successful login, the retry callback is dropped, the client IP is
                // uploaded and system notifications are fetched.
                menuBiz.changeNetWorkLogin();
                menuBiz.removeCallback();
                menuBiz.asyUploadClientIpToServer();
                GetSysNtyBiz.fetchSysNty();
                break;
            case LOGIN_TIME_OUT:
                // On timeout, the network state is marked as not logged in and login is tried
                // again.
                menuBiz.changeNetWorkNoLogin();
                menuBiz.login();
                break;
            case LOGIN_STATUS_FAIL:
                Log.d("AbstractBaseActivity", "LOGIN_STATUS_FAIL");
                // Guards against stacking relogin dialogs when several failures arrive. The flag
                // is cleared only in onOKClicked, so while it stays set, later failures show
                // nothing.
                if (!WINDOW_RELOGIN) {
                    WINDOW_RELOGIN = true;
                    // LoadingActivity 在前台时不弹出窗口
                    final Activity activity = ActivityManager.getInstance().getLastActivity();
                    // No dialog over LoadingActivity; the flag stays set in that case.
                    if (!(activity instanceof LoadingActivity)) {
                        AlertUtil.alertOk(activity, getString(R.string.psd_change_login_againe), false, new AlertUtil.AlertCallback() {

                            @Override
                            public void onOKClicked() {
                                WINDOW_RELOGIN = false;
                                MTApplication.setLoginState(false);
                                PreferencesUtils.putBoolean("loginState", false
                                                , PreferencesUtils.PREFERENCE_LOGIN);
                                MTApplication.getModel().setEduToken("");
                                MTApplication.getModel().setToken("");
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                                menuBiz.logoutDelay500mli();
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
                    }
                }
                break;
            case MENU_AVTIVITY_FINISHED:
                finish();
                break;
            case UPLOAD_USER_LOG:
                uploadUserLog();
                break;
            case ADVISE_UPGRADE_ACTION:
                try {
                    // Reads the shared slot and clears it after use. A wrong type or a null there
                    // throws, and the exception is swallowed, so no dialog is shown.
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    // Advice is shown only while the cancel time is still 0. Tapping "put off"
                    // stores the current time, so later advise events in this process show
                    // nothing.
                    if (MTApplication.mLastTimeCancelUpgrade == 0) {
                        remindUserAdviseUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    }
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {

                }
                break;
            case MUST_UPGRADE_ACTION:
                try {
                    // Forced upgrades ignore the cancel time. The dialog cannot be dismissed, and
                    // the update screen opens with canCancel false.
                    UpgradeData data = (UpgradeData) FocusTeachData.getInstance().get_Obj();
                    remindUserMustUpgrade(data.getTargetVersion(), data.getDesc(), data.getDownloadUrl());
                    FocusTeachData.getInstance().clearAllData();
                } catch (Exception e) {
                }
                break;
            case UPGRADE_PACKAGE_COMPLETE_DOWNLOAD:
                if (upgradeBiz != null) {
                    // The path is kept so that result code 102 can delete the downloaded APK after
                    // a failed install.
                    mDownloadApkPath = (String) FocusTeachData.getInstance().get_Obj();
                    if (!StringUtils.isEmpty(mDownloadApkPath)) {
                        upgradeBiz.installApk(MenuActivity.this, mDownloadApkPath);
                    } else {
                        LogUtils.LOGD(TAG, "install path == null");
                    }
                }
                break;
            case UPDATE_UNREAD_COUNT:
                menuBiz.updateNewBottomNoReadCountOfNotice(KeyValueInfoManager.getInstance().getUnreadNotice(), KeyValueInfoManager.getInstance().getUnreadHomework(), task_no_read_count, chat_no_read_count);
                break;
            case SHOW_WELCOME_DIALOG:
                menuBiz.showWelcomeDialog(mMyDialogListener);
                break;
            case SHOW_NOTICE_FRAGMENT_AFTER_SUBMIT_REGIST:
                // Skipped when the notice tab is already current.
                if (nowClickView != 0) {
                    footerNoticeBtn.performClick();
                }
                break;
            case BIND_FIRST_CHILD_SUCCESSFUL:
                // Switches to notices only when none are displayed. If the list is still empty
                // 1000 ms later, an auto refresh is requested. The TimerTask runs on the Timer's
                // own thread, not the main thread.
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    footerNoticeBtn.performClick();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                                EventBus.getDefault().post(Event.NOTICE_INDEX_AUTO_REFRESH);
                            }
                        }
                    }, 1000);
                }

                break;
        }
    }

    private void remindUserAdviseUpgrade(final String targetVersion, String desc, final String downloadUrl) {
        // 提示用户有新的软件版本
        boolean hasShowCrash = blockRemind();
        if (!hasShowCrash) {
            String descMessage = "";
            // The description is appended on its own line only when non-empty.
            if (!StringUtils.isEmpty(desc)) {
                descMessage = "\n" + desc;
            }
            AlertInfoUtil.alertOKAndCancel(this, "升级", getResources().getString(R.string.has_published_new_version)
                            + targetVersion
                            + getResources().getString(R.string.advise_update_now)
                            + descMessage, null, getResources().getText(R.string.update_alert_ok).toString(),
                            getResources().getString(R.string.update_put_off), true, true, new AlertInfoUtil.AlertCallback() {

                                @Override
                                public void onOKClicked() {
                                    Bundle data = new Bundle();
                                    data.putString("downloadUrl", downloadUrl);
                                    data.putString("targetVersion", targetVersion);
                                    data.putBoolean("canCancel", true);
                                    openActivity(UpdateAppActivity.class,data);
                                }

                                @Override
                                public void onCancelClicked() {
                                    // Any nonzero value suppresses later advise dialogs in this
                                    // process.
                                    MTApplication.mLastTimeCancelUpgrade = TimeHelper.currentTimeMillis();
                                }
                            }, null);
        }
    }

    private void remindUserMustUpgrade(final String targetVersion, String desc, final String downloadUrl) {
        // 提示用户有新的软件版本
        boolean hasShowCrash = blockRemind();
        if (!hasShowCrash) {
            String descMessage = "";
            if (!StringUtils.isEmpty(desc)) {
                descMessage = "\n" + desc;
            }
            AlertInfoUtil.alertOk(this, "升级", getResources().getString(R.string.has_published_new_version)
                            + targetVersion + getResources().getString(R.string.update_immediately)
                            + descMessage, null, getResources().getText(R.string.update_alert_ok).toString(), false,
                            new AlertInfoUtil.AlertCallback() {

                                @Override
                                public void onOKClicked() {
                                    Bundle data = new Bundle();
                                    data.putString("downloadUrl", downloadUrl);
                                    data.putString("targetVersion", targetVersion);
                                    data.putBoolean("canCancel", false);
                                    openActivity(UpdateAppActivity.class,data);
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            }, null);
        }
    }

    /**
     * Returns true, meaning do not show the upgrade dialog, when there is no top activity to host
     * it or when AboutActivity is on top.
     */
    private boolean blockRemind() {
        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
        boolean hasShowCrash = false;
        if (lastActivity != null) {
            if (lastActivity instanceof AboutActivity) {
                hasShowCrash = true;
            }
        } else {
            hasShowCrash = true;
        }

        return hasShowCrash;
    }

    /**
     * 上传用户日志
     */
    private void uploadUserLog() {
        // The log id comes from the model; the upload itself runs in LogUploadService.
        String logId = MTApplication.getModel().getPullLogId();
        String url = APPConfiguration.getUploadUserLogURL();
        String version = "1.5.0.1";
        if (logger.isInfoEnabled()) {
            logger.info("UserLogUploadURL ='" + url + "', logId ='" + logId + "', version ='" + version + "'");
        }
        Intent it = new Intent(MenuActivity.this, LogUploadService.class);
        it.putExtras(LogUploadBundleFormat.fetchUserLog(url, logId, version));
        startService(it);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the menu and its
        // fragments stay alive.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        isFinished = true;
        if (menuBiz != null && menuBiz.mHandler != null) {
            menuBiz.mHandler.removeCallbacksAndMessages(null);
        }
        if (upgradeBiz != null) {
            upgradeBiz.releaseListener();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            NotifyModel model = (NotifyModel) data;
            if (model != null && model.getOperation() != null && model.getOperation().equals(DataOperation.UPDATE)) {
                EventBus.getDefault().post(Event.UPDATE_UNREAD_COUNT);
            }
        } catch (Exception e) {
            logger.error("exception occurred when MenuActivity Update UnreadNumber ");
        }

    }

    /**
     * @描述 更新底部菜单我的课程的小红点
     */
    @Override
    public void updateCourseUpdateNotice(boolean hasUpdate) {
        menuBiz.updateMoreMyCourseHasUpdate(my_course_update, hasUpdate);
    }

    @Override
    public String getName() {
        return "主界面";
    }
}
