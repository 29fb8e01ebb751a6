/*
 * Runs the main screen after login: a drag-out side menu holding SettingsFragment, and a content
 * area switched by three footer tabs, where the task tab has notice and work sub-tabs in the
 * header. Each content fragment is created once, added to a container on first use and afterwards
 * only shown, and every switch first hides all four. The fields firstFragment and nowClickView
 * remember the active sub-tab and footer tab, so result handling and fragment rebuilding can
 * re-select them through performClick. createInit must run initView before initDatas, because
 * initDatas clicks views that initView looks up. EventBus events drive login retries, the re-login
 * prompt, logout and the delayed finish of this activity.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.login.LoginActivity;

import com.prirator.android.mt.parent.activity.loading.LoadingActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseFragmentActivity;
import com.prirator.android.mt.parent.biz.GetSysNtyBiz;
import com.prirator.android.mt.parent.biz.MenuBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.fragment.FoundFragment;
import com.prirator.android.mt.parent.fragment.IMFragment;
import com.prirator.android.mt.parent.fragment.NewNoticeFragment;
import com.prirator.android.mt.parent.fragment.NewWorkFragment;
import com.prirator.android.mt.parent.fragment.SettingsFragment;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadBundleFormat;
import com.prirator.android.mt.parent.util.uploadlog.LogUploadService;
import com.prirator.android.mt.parent.model.NoReadCountCallBack;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.view.dragMenu.DragLayout;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OriginalMenuActivity extends
		AbstractBaseFragmentActivity implements View.OnClickListener, NoReadCountCallBack  {

    private final String TAG = OriginalMenuActivity.class.getSimpleName();
	/**
	 * Drawer layout; its open or closed status decides what back, the left button and result
	 * handling do with the side menu.
	 */
	private DragLayout dl;

	private ImageButton leftMenuBtn;

	private ImageButton rightMenuImgbtn;

	private LinearLayout headerBtns;

	private ImageButton footerTaskBtn;

	private ImageButton footerChatBtn;

	private ImageButton footerFoundBtn;

	private TextView footerTaskTxt;

	private TextView footerChatTxt;

	private TextView footerFoundTxt;

	private TextView task_no_read_count;

	public RelativeLayout menuDownload;

	private TextView menuDownloadTxt;

	private TextView headerTitle;

	private Button btnInform;

	private Button btnWork;

	private FragmentManager fragmentManager;

	public Fragment noticeFragment;

	public Fragment workFragment;

	private Fragment iMFragment;

	private Fragment foundFragment;

	/**
	 * Remembered task sub-tab: true makes a footer task click go to the work button, false to the
	 * notice button; the sub-tab clicks and onActivityResult set it.
	 */
	private boolean firstFragment = false;

	/**
	 * Active footer tab: 0 task, 1 chat, 2 found; after the task fragments are rebuilt, it is read
	 * to click the same tab again.
	 */
	private int nowClickView = 0;

	private MenuBiz menuBiz;

	private Context mContext;

	/**
	 * Footer button last chosen by setButton; it stays disabled while selected and is re-enabled
	 * when another is chosen.
	 */
	private View currentButton;

	private TextView currentText;

	private long exitTime = 0;

	/**
	 * Codes passed to setButtonStyle to pick which header sub-tab looks selected.
	 */
	private final int TASK_NOTICE = 1;

	private final int TASK_WORK = 2;

	/**
	 * Request code whose answer opens PersonalDataActivity whatever the result code.
	 */
	private final int ADD_STUDENT_SUCCESS = 600;

	private boolean hasAccount = false;

	/**
	 * 是否已调用finish
	 */
	private boolean isFinished = false;

	/**
	 * 是否首次登陆
	 */
	private boolean isFirstLogin = false;

	/**
	 * 重新登录提示窗口是否显示
	 */

	private boolean WINDOW_RELOGIN = false;

	private Logger logger;

	@Override
	public void createInit(Bundle savedInstanceState) {
		// True when the login screen started this activity; that skips the automatic login below
		// even when no account is loaded.
		boolean fromLoginActivity = getIntent().getBooleanExtra("fromLoginActivity", false);
        logger = LoggerFactory.getLogger(OriginalMenuActivity.class);

		menuBiz = new MenuBiz(this);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_menu);

		MTApplication.setHasLoading(true);

		// Writes "false" into the login-info cache under the decimal text of
		// "isNormalExit".hashCode(), each time this screen is created.
		KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf("isNormalExit".hashCode()), String.valueOf(false));
		// With no account in the model and not coming from the login screen, a login starts;
		// otherwise only the client IP is sent.
		if (MTApplication.getModel().getAccount() == null && !fromLoginActivity) {
		    LogUtils.LOGD(TAG, "OriginalMenuActivity first login");
			menuBiz.login();
		} else {
			menuBiz.asyUploadClientIpToServer();
		}
		// Order matters: initDatas builds fragments and clicks footerTaskBtn, both of which need
		// the views initView finds.
		initView();
		initDatas();

		// 需要时拉取系统通知
		if (getIntent().getBooleanExtra("getSysNty", false)) {
			GetSysNtyBiz.fetchSysNty();
		}
	}

	private void showBottomTabs() {
		// When bottom tabs are on, content_main_high is shown instead of content_main_small;
		// setHeaderView reads the same flag to pick content_main or content_main_small for new
		// fragments.
		if (APPConfiguration.enableBottomTab()) {
			findViewById(R.id.content_main_small).setVisibility(View.GONE);
			findViewById(R.id.content_main_high).setVisibility(View.VISIBLE);
		}
		if (logger.isInfoEnabled())
			logger.info("bottom enable = " + APPConfiguration.enableBottomTab());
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
		dl = (DragLayout) findViewById(R.id.dl);
		leftMenuBtn = (ImageButton) findViewById(R.id.left_menu_btn);
		rightMenuImgbtn = (ImageButton) findViewById(R.id.right_menu_imgbtn);
		footerTaskBtn = (ImageButton) findViewById(R.id.footer_task_btn);
		footerChatBtn = (ImageButton) findViewById(R.id.footer_chat_btn);
		footerFoundBtn = (ImageButton) findViewById(R.id.footer_found_btn);
		footerTaskTxt = (TextView) findViewById(R.id.footer_task_txt);
		footerChatTxt = (TextView) findViewById(R.id.footer_chat_txt);
		footerFoundTxt = (TextView) findViewById(R.id.footer_found_txt);
		task_no_read_count = (TextView) findViewById(R.id.task_no_read_count);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerBtns = (LinearLayout) findViewById(R.id.header_btns);
		btnInform = (Button) findViewById(R.id.btn_notice);
		btnWork = (Button) findViewById(R.id.btn_work);
		menuDownload = (RelativeLayout) findViewById(R.id.menu_download);
		menuDownloadTxt = (TextView) findViewById(R.id.menu_download_txt);

		btnInform.setOnClickListener(this);
		btnWork.setOnClickListener(this);
		footerTaskBtn.setOnClickListener(this);
		footerChatBtn.setOnClickListener(this);
		footerFoundBtn.setOnClickListener(this);
		leftMenuBtn.setOnClickListener(this);
		rightMenuImgbtn.setOnClickListener(this);
		menuDownload.setOnClickListener(this);
	}

	private void initDatas() {
		// Must be set before initTaskFragment, whose setHeaderView calls begin transactions on it.
		fragmentManager = this.getSupportFragmentManager();

		// 初始化fragment
		initTaskFragment();
		// firstFragment is still false here, so this shows the notice sub-tab and marks the task
		// footer as selected.
		footerTaskBtn.performClick();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		SettingsFragment settingFragment = new SettingsFragment();
		ft.replace(R.id.menu_left_view, settingFragment);
		ft.commitAllowingStateLoss();

		MTApplication.setLoginState(true);

		menuBiz = new MenuBiz(this);
		// menuBiz is rebuilt here, and the drawer is tied to the left menu button through it.
		menuBiz.initDragLayout(dl, leftMenuBtn);

		showBottomTabs();
	}

	private void setButton(View v) {
		// The previous button is re-enabled only when it differs, so choosing the same tab twice
		// leaves it disabled.
		if (null != currentButton) {
			if (currentButton.getId() != v.getId()) {
				currentButton.setEnabled(true);
			}
		}
		v.setEnabled(false);
		currentButton = v;
	}

	private void setTextColor(TextView v) {
		if (null != currentText) {
			if (currentText.getId() != v.getId()) {
				currentText.setTextColor(getResources().getColor(R.color.task_grey));
			}
		}
		v.setTextColor(getResources().getColor(R.color.task_green));
		currentText = v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 跳转到作业页面 并刷新作业页面
		case 1:
			// Captured before the click below, which may create workFragment; only a fragment that
			// already existed gets the result forwarded.
			boolean firstWork = false;
			if (workFragment == null) {
				firstWork = true;
			}
			// Routes the task tab to the work sub-tab for the click that follows. Example: from
			// the chat tab, result 1 closes the menu, selects task and shows work.
			firstFragment = true;
			if (dl.getStatus() == DragLayout.Status.Open) {
				dl.close();
			}
			footerTaskBtn.performClick();
			if (!firstWork) {
				workFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		// 跳转到通知页面 并刷新通知页面
		case 2:
			// Only RESULT_OK switches to the notice sub-tab; any other result code is ignored.
			switch (resultCode) {
			case Activity.RESULT_OK:
				boolean firstNotice = false;
				if (noticeFragment == null) {
					firstNotice = true;
				}
				firstFragment = false;
				if (dl.getStatus() == DragLayout.Status.Open) {
					dl.close();
				}
				footerTaskBtn.performClick();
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
			// Result 106 rebuilds both task fragments: it removes the old ones and clears the
			// fields so initTaskFragment makes and adds new ones, then clicks the tab in
			// nowClickView again to restore the header and the visible fragment. Example: with
			// nowClickView 1, chat ends up shown over the fresh task fragments.
			case 106:
				setRemoveFragment(noticeFragment);
				setRemoveFragment(workFragment);
				noticeFragment = null;
				workFragment = null;
				initTaskFragment();
				switch (nowClickView) {
				case 0:
					footerTaskBtn.performClick();
					break;
				case 1:
					footerChatBtn.performClick();
					break;
				case 2:
					footerFoundBtn.performClick();
					break;
				}
				break;

			default:
				break;
			}
			break;
		case ADD_STUDENT_SUCCESS:
			Intent intent = new Intent();
			intent.setClass(this, PersonalDataActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化任务页面
	 */
	private void initTaskFragment() {
		// Each task fragment is added in its own transaction that hides the rest. btnInform is
		// passed both times so the header shows the sub-tab pair, and the footer click that
		// follows decides which fragment stays visible.
		if (noticeFragment == null) {
			noticeFragment = new NewNoticeFragment();
			Bundle bundle = new Bundle();
			// The notice fragment gets the launching intent's "position" extra, or 0 when it is
			// absent.
			bundle.putInt("position", getIntent().getIntExtra("position", 0));
			noticeFragment.setArguments(bundle);
            setHeaderView(btnInform, 0, noticeFragment, 0, "NoticeFragment");
		} else {
            setHeaderView(btnInform, 0, noticeFragment, 1, "NoticeFragment");
		}
		if (workFragment == null) {
			workFragment = new NewWorkFragment();
			setHeaderView(btnInform, 0, workFragment, 0, "WorkFragment");
		} else {
            setHeaderView(btnInform, 0, workFragment, 1, "WorkFragment");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_download:
            if (logger.isInfoEnabled())
                logger.info("click download");
			break;
		case R.id.left_menu_btn:
			dl.open();
			break;
		case R.id.btn_notice:
			setButtonStyle(TASK_NOTICE);
			// Remembers notice so that a later footer task click returns here.
			firstFragment = false;
            // Static field on MenuBiz; holds "notice" or "work" for the active sub-tab.
            MenuBiz.currentFragment = "notice";
			if (noticeFragment == null) {
				noticeFragment = new NewNoticeFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", getIntent().getIntExtra("position", 0));
				noticeFragment.setArguments(bundle);
                setHeaderView(v, 0, noticeFragment, 0, "NoticeFragment");
			} else {
                setHeaderView(v, 0, noticeFragment, 1, "NoticeFragment");
			}
			break;
		case R.id.btn_work:
            MenuBiz.currentFragment = "work";
			setButtonStyle(TASK_WORK);
			firstFragment = true;
			if (workFragment == null) {
				workFragment = new NewWorkFragment();
                setHeaderView(v, 0, workFragment, 0, "WorkFragment");
			} else {
                setHeaderView(v, 0, workFragment, 1, "WorkFragment");
			}
			break;
		case R.id.right_menu_imgbtn:
			Intent intent = new Intent(this, ContactListActivity.class);
			startActivity(intent);
			break;
		case R.id.footer_task_btn:
			setButton(v);
			setTextColor(footerTaskTxt);
			// The contacts button belongs to the chat tab only; setHeaderView turns it on for chat
			// and off for found.
			rightMenuImgbtn.setVisibility(View.GONE);
			nowClickView = 0;
			// The footer task click hands off to a sub-tab click, which does the fragment switch
			// and the header setup.
			if (firstFragment) {
				btnWork.performClick();
			} else {
				btnInform.performClick();
			}
			break;
		case R.id.footer_chat_btn:
			nowClickView = 1;
			// Created on the first visit and passed show 0 so it is added; later visits pass 1 and
			// only show it.
			if (iMFragment == null) {
				iMFragment = new IMFragment();
                setHeaderView(v, R.string.menu_title_chat, iMFragment, 0, "IMFragment");
			} else {
                setHeaderView(v, R.string.menu_title_chat, iMFragment, 1, "IMFragment");
			}
			setButton(v);
			setTextColor(footerChatTxt);
			break;
		case R.id.footer_found_btn:
			nowClickView = 2;
			if (foundFragment == null) {
				foundFragment = new FoundFragment();
                setHeaderView(v, R.string.menu_title_found, foundFragment, 0, "FoundFragment");
			} else {
                setHeaderView(v, R.string.menu_title_found, foundFragment, 1, "FoundFragment");
			}
			setButton(v);
			setTextColor(footerFoundTxt);
			break;
		default:
			break;
		}
	}

	private void setRemoveFragment(Fragment fragment) {
		// Null check skips a fragment that was never created.
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setHeaderView(View v, int rStr, Fragment fragment, int show, String tag) {
		if (!isFinished) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Hiding all four first leaves only the given fragment visible after the commit.
			hideFragments(transaction);
			if (APPConfiguration.enableBottomTab()) {
				if (show == 0) {
                    transaction.add(R.id.content_main, fragment, tag);
					transaction.show(fragment);
				} else {
					transaction.show(fragment);
				}
			} else {
				if (show == 0) {
                    transaction.add(R.id.content_main_small, fragment, tag);
					transaction.show(fragment);
				} else {
					transaction.show(fragment);
				}
			}
			// isDestroyed exists from API 17, but this check calls it only above 17; either way a
			// finishing activity drops the transaction uncommitted and leaves the header
			// untouched.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (isFinishing() || isDestroyed())
					return;
			} else {
				if (isFinishing())
					return;
			}

            // Stores the shown fragment's tag in a static on MenuBiz before committing.
            MenuBiz.NOW_FRAGMENT = fragment.getTag();
			// Allowing state loss lets a switch go through even after state would have been saved;
			// onSaveInstanceState here does not save any.
			transaction.commitAllowingStateLoss();

			// v picks the header: notice and work show the sub-tab pair, chat shows its title and
			// the contacts button, and anything else shows rStr as the title without that button.
			switch (v.getId()) {
			case R.id.btn_notice:
				headerBtns.setVisibility(View.VISIBLE);
				headerTitle.setVisibility(View.GONE);
				break;
			case R.id.btn_work:
				headerBtns.setVisibility(View.VISIBLE);
				headerTitle.setVisibility(View.GONE);
				break;
			case R.id.footer_chat_btn:
				rightMenuImgbtn.setVisibility(View.VISIBLE);
				headerTitle.setText(rStr);
				headerBtns.setVisibility(View.GONE);
				headerTitle.setVisibility(View.VISIBLE);
				break;
			default:
				headerTitle.setText(rStr);
				headerBtns.setVisibility(View.GONE);
				headerTitle.setVisibility(View.VISIBLE);
				rightMenuImgbtn.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (noticeFragment != null) {
			transaction.hide(noticeFragment);
		}
		if (workFragment != null) {
			transaction.hide(workFragment);
		}
		if (iMFragment != null) {
			transaction.hide(iMFragment);
		}
		if (foundFragment != null) {
			transaction.hide(foundFragment);
		}
	}

	// 不保存状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super is not called, so the fragment and view state never reach outState, and a
		// recreated activity builds its fragments again in createInit.
		Log.e("menu_debug", "onSaveInstanceState");
	}

	private void setButtonStyle(int index) {
		// Swaps text colours and backgrounds so the chosen header button looks selected; any other
		// index changes nothing.
		switch (index) {
		case TASK_NOTICE:
			btnInform.setTextColor(mContext.getResources().getColor(R.color.app_title_background));
			btnWork.setTextColor(mContext.getResources().getColor(R.color.white));
			btnInform.setBackgroundResource(R.drawable.common_tab_nav_selected_left);
			btnWork.setBackgroundResource(R.drawable.common_tab_nav_unselected_right);
			break;
		case TASK_WORK:
			btnInform.setTextColor(mContext.getResources().getColor(R.color.white));
			btnWork.setTextColor(mContext.getResources().getColor(R.color.app_title_background));
			btnInform.setBackgroundResource(R.drawable.common_tab_nav_unselected_left);
			btnWork.setBackgroundResource(R.drawable.common_tab_nav_selected_right);
			break;

		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(Event event) {
		switch (event) {
		case LOGOUT_SUCCESSFUL:
		    // Clears the launcher icon badge.
		    ShortcutBadger.with(MTApplication.getContext()).remove();
            ShortcutBadger.with(MTApplication.getContext()).remove();
			PreferencesUtils.putBoolean("loginState", false, PreferencesUtils.PREFERENCE_LOGIN);
			MTApplication.setLoginState(false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// The login screen is started first; after 500 ms the thread posts
			// MENU_AVTIVITY_FINISHED, which this activity's own handler below receives and uses to
			// finish.
			new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                        EventBus.getDefault().post(Event.MENU_AVTIVITY_FINISHED);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
			overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			break;
		case LOGIN_STATUS_SUCCESSFUL:
			// On a confirmed login, menuBiz switches to its logged-in network mode and drops its
			// callback, then the client IP is sent and system notices are fetched.
			menuBiz.changeNetWorkLogin();
			menuBiz.removeCallback();
			menuBiz.asyUploadClientIpToServer();
			GetSysNtyBiz.fetchSysNty();
			break;
		case LOGIN_TIME_OUT:
			// On a timeout it returns to not-logged-in mode and tries the login again.
			menuBiz.changeNetWorkNoLogin();
			menuBiz.login();
			break;
		case LOGIN_STATUS_FAIL:
			Log.d("AbstractBaseActivity", "LOGIN_STATUS_FAIL");
			// WINDOW_RELOGIN stops repeated failures from stacking dialogs; only the OK handler
			// sets it back to false.
			if (!WINDOW_RELOGIN) {
				WINDOW_RELOGIN = true;
				// The dialog goes on the top activity from ActivityManager, which need not be this
				// one, and is not shown while that activity is a LoadingActivity.
				final Activity activity = ActivityManager.getInstance().getLastActivity();
				if (!(activity instanceof LoadingActivity)) {
					AlertUtil.alertOk(activity, getString(R.string.psd_change_login_againe), false,
							new AlertUtil.AlertCallback() {
								@Override
								public void onOKClicked() {
									WINDOW_RELOGIN = false;
									MTApplication.setLoginState(false);
									PreferencesUtils.putBoolean("loginState", false, PreferencesUtils.PREFERENCE_LOGIN);
									// Both tokens are cleared before the top activity opens the
									// login screen; the same delayed event then finishes this
									// screen.
									MTApplication.getModel().setEduToken("");
									MTApplication.getModel().setToken("");
                                    Intent intent = new Intent();
                                    intent.setClass(activity, LoginActivity.class);
                                    activity.startActivity(intent);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(500);
                                                EventBus.getDefault().post(Event.MENU_AVTIVITY_FINISHED);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }.start();
                                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
								}

								@Override
								public void onCancelClicked() {
								}
							});

				}
			}
			break;
		case MENU_AVTIVITY_FINISHED:
			// finish() also sets isFinished, so any later setHeaderView call does nothing.
			finish();
			break;
        case UPLOAD_USER_LOG:
            uploadUserLog();
            break;
		default:
			break;
		}
	}

    private void uploadUserLog() {
        // Bundles the model's pull-log id, the configured upload URL and a fixed version string
        // through LogUploadBundleFormat, then hands them to LogUploadService.
        String logId = MTApplication.getModel().getPullLogId();
        String url = APPConfiguration.getUploadUserLogURL();
        String version = "1.5.0.1";
        if (logger.isInfoEnabled()) {
            logger.info("UserLogUploadURL ='" + url + "', logId ='" + logId
                    + "', version ='" + version + "'");
        }

        Intent it = new Intent(this, LogUploadService.class);
        it.putExtras(LogUploadBundleFormat.fetchUserLog(url, logId, version));
        startService(it);
    }

	/** 返回键：菜单打开时关闭菜单，否则退到后台 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back: an open menu is only closed; otherwise the task moves to
		// the background and this activity is kept instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (dl.getStatus() == DragLayout.Status.Open) {
				dl.close();
                Log.d("onKeyDown", "610");
			} else {
				moveTaskToBack(true);
                Log.d("onKeyDown", "618");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// Read by setHeaderView; it is set after super.finish(), including when finish comes from
		// MENU_AVTIVITY_FINISHED.
		isFinished = true;
	}

    @Override
    public void updateCourseUpdateNotice(boolean hasUpdate){

    }

	@Override
	public String getName() {
		return "主界面";
	}

}
