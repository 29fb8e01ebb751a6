/*
 * Runs the main tab screen, which shows one fragment at a time in a single container. A tab
 * selection from TabLayoutView goes to onTabSelected, and turnToFragment then reuses the fragment
 * found by tag or creates it, hiding every other visible BaseFragment. initData attaches a
 * MainPresenter, starts the push and unread-count queries, and selects the workbench tab. onStart
 * runs the login check once per instance. Results from child screens clear cached data and
 * fragments, switch tabs, or re-check child binding. The IMainView callbacks show the welcome,
 * forced-password and logout dialogs, which the user cannot cancel.
 */
package com.prirator.android.mt.parent.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.children.signup.FreshmanSignUpActivity;
import com.prirator.android.mt.parent.activity.login.VerifyPhoneNumberActivity;
import com.prirator.android.mt.parent.activity.main.more.MoreFragment;
import com.prirator.android.mt.parent.activity.main.workbench.WorkbenchFragment;
import com.prirator.android.mt.parent.biz.main.IMainView;
import com.prirator.android.mt.parent.biz.main.MainPresenter;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.function.edge.EdgeNum;
import com.prirator.android.mt.parent.function.push.AppPushManager;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.taskmanage.DynamicDataManager;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.WelcomeDialog;
import com.prirator.android.mt.parent.view.tab.TabLayoutView;

import java.util.List;

public class MainActivity extends BaseActivity<MainPresenter> implements IMainView, WelcomeDialog.WelcomeDialogCallBack {

    /**
     * Lets onStart call presenter.checkLogin only on the first start of this instance, not on each
     * later return to the foreground.
     */
    private boolean isFirstCreate = true;

    /**
     * Tab positions used with TabLayoutView. onTabSelected maps only WORKBENCH_INDEX and
     * MORE_INDEX to a fragment, so selecting WORK_INDEX or NOTICE_INDEX leaves the container
     * unchanged.
     */
    public final static int WORK_INDEX = 0;
    public final static int NOTICE_INDEX = 1;
    public final static int WORKBENCH_INDEX = 2;
    public final static int MORE_INDEX = 3;

    private TabLayoutView mTabView;

    private WelcomeDialog mWelcomeDialog;

    /**
     * Static, so it is shared by every instance. It stays -1 until the tab listener reports a
     * selection.
     */
    public static int mCurrIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Context mContext, View rootView, Bundle savedInstanceState) {
        mTabView = (TabLayoutView)findViewById(R.id.activity_main_tab);

    }

    @Override
    public void initListeners() {
        mTabView.setListener(new TabLayoutView.Listener() {
            @Override
            public void onItemSelect(int index) {
                // The index is recorded before the fragment switch, so mCurrIndex already holds
                // the new tab while the fragments change.
                mCurrIndex = index;
                onTabSelected(index);
            }
        });
    }

    @Override
    public void initData() {
        // Created and attached here because onStart, onTabSelected (more tab), onActivityResult
        // and the dialog callbacks all dereference presenter.
        presenter = new MainPresenter(true);
        presenter.attachView(this);
        AppPushManager.connectHMSAgent(this);
        //启动后调用角标相关查询接口
        EdgeFactory.getInstance(MTApplication.getContext(), UserSession.getInstance().getUserId())
                .getIconUnreadcount();
        // The launching intent goes to the presenter before the person data is initialised.
        presenter.initIntentData(this.getIntent());
        presenter.initPersonData();
        //默认加载工作台tab
        mTabView.setSelectItem(WORKBENCH_INDEX);
    }

    @Override
    public void setHeader() {
        super.setHeader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enabled on every start. It is disabled only in onDestroy.
        LoginManager.getInstance().enable();
        if (isFirstCreate) {
            presenter.checkLogin();
            isFirstCreate = false;
        }
    }

    /**
     * Any index other than WORKBENCH_INDEX or MORE_INDEX does nothing. For the more tab it also
     * tells the presenter that MoreFragment has been set up.
     */
    public void onTabSelected(int index) {
        switch (index) {
            case WORKBENCH_INDEX:
                turnToFragment(WorkbenchFragment.class, R.id.activity_main_container, WorkbenchFragment.class.getSimpleName());
                break;
            case MORE_INDEX:
                turnToFragment(MoreFragment.class, R.id.activity_main_container, MoreFragment.class.getSimpleName());
                presenter.setmHasInitMoreFragment(true);
                break;
        }
    }

    /**
     * A fragment is looked up by tag first. If none is found, a new one is built through its
     * no-arg constructor and added under that tag; otherwise the existing one is shown again. For
     * example, the first selection of the more tab adds a new MoreFragment tagged "MoreFragment".
     * Going to the workbench then hides it and calls its onStop. Selecting more again finds the
     * tag, shows the same instance and calls onStart.
     */
    private void turnToFragment(Class<? extends Fragment> toClass, int container, String tag) {
        Fragment tempFragment = null;
        boolean isFragmentNull = false;
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // 查找指定的fragment
        tempFragment = mFragmentManager.findFragmentByTag(tag);
        if (tempFragment == null) {
            isFragmentNull = true;
            try {
                tempFragment = toClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Hiding the others and adding or showing the target happen in one transaction, so they
        // take effect together.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        // 隐藏其它所有frgment
        hideFragmentExceptTarget(mFragmentManager, mFragmentTransaction, toClass.getName());
        if (isFragmentNull) {
            mFragmentTransaction.add(container, tempFragment, tag);
        } else {
            mFragmentTransaction.show(tempFragment);
            // Hiding and showing do not move a fragment through its lifecycle, so onStart is
            // called by hand to mirror the onStop that hideFragmentExceptTarget calls.
            tempFragment.onStart();
        }

        try {
            // commitAllowingStateLoss does not throw after the activity state has been saved. The
            // switch can then be lost if the state is restored later.
            mFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-null BaseFragment instances that are not already hidden are changed. The target is
     * skipped by comparing fully qualified class names, ignoring case. Each fragment that gets
     * hidden also receives onStop.
     */
    private void hideFragmentExceptTarget(FragmentManager mFragmentManager, FragmentTransaction mFragmentTransaction, String className) {
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            int size = fragmentList.size();
            BaseFragment tempFragment = null;
            for (int i = 0;i< size ;i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment == null || !(fragment instanceof BaseFragment)) continue;
                tempFragment = (BaseFragment)fragment;

                if (tempFragment == null) continue;
                if (!tempFragment.isHidden()) {
                    if (!tempFragment.getClass().getName().equalsIgnoreCase(className)) {
                        mFragmentTransaction.hide(tempFragment);
                        tempFragment.onStop();
                    }
                }
            }
        }
    }

    /**
     * Removes each BaseFragment in its own transaction. When isOnDestory is false, MoreFragment is
     * kept. For example, with [WorkbenchFragment, MoreFragment] and false, only the workbench is
     * removed, so the next workbench selection finds no tag and builds a fresh one. All exceptions
     * are printed and swallowed.
     */
    private void removeAllFragments(boolean isOnDestory) {
        try {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            if (mFragmentManager != null) {
                List<Fragment> fragmentList = mFragmentManager.getFragments();
                if (fragmentList == null || fragmentList.isEmpty()) return;

                int size = fragmentList.size();
                BaseFragment tempFragment = null;
                for (int i = 0;i< size;i++) {
                    Fragment fragment = fragmentList.get(i);
                    if (fragment != null && fragment instanceof BaseFragment) {
                        if (fragment instanceof MoreFragment && !isOnDestory) continue;
                        tempFragment = (BaseFragment) fragment;
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.remove(tempFragment);

                        try {
                            mFragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return getString(R.string.main_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 and 19 are the request codes MoreFragment uses for SettingActivity and
        // ClazzManageActivity, and 19 is also used by onJoinClazz. 31 comes from the forced
        // password screen. Code 20 (freshman sign-up) has no case and is ignored.
        switch (requestCode) {
            case 18:
                if (resultCode == Activity.RESULT_OK) {  //清理缓存动态
                    // Work, notice and dynamic caches are cleared before the fragments are
                    // removed, so rebuilt fragments start from empty data.
                    WorkDataManager.getInstance(MTApplication.getContext()).clear();
                    NoticeDataManager.getInstance(MTApplication.getContext()).clear();
                    DynamicDataManager.getInstance().clearLocalCache();
                    removeAllFragments(false);  //移除除了more的所有fragment
                }
                break;

            case 19: // 加入班级回调
                if (resultCode == Activity.RESULT_OK) {
                    // After joining a class, the screen switches to the more tab through the same
                    // listener path as a user tap.
                    mTabView.setSelectItem(MORE_INDEX);
                }
                break;
            case 31:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful forced password reset, the presenter checks whether any
                    // child is still unbound.
                    presenter.checkNoBindChild();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the enable call in onStart. A failure here is swallowed so that the fragment
        // removal still runs.
        try{
            LoginManager.getInstance().disable();
        }catch ( Exception e){
            e.printStackTrace();
        }
        // true also removes MoreFragment, which a cache clear keeps.
        removeAllFragments(true);
        Log.d("MainActivity", "onDestroy");
    }

    @Override
    public void modifyEdgeNum(EdgeNum params) {
        mTabView.setEdge(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 精彩界面
     */
    @Override
    public void showWelcomeDialog() {
        // The dialog is created once and reused. The callback is set again on each show. The
        // presenter marks the welcome as shown right away, and every callback below marks it
        // again.
        if (null == mWelcomeDialog) {
            mWelcomeDialog = new WelcomeDialog(this);
        }
        mWelcomeDialog.setCallBack(this).showDialog();

        presenter.setHasShowWelcomeDialog();
    }

    /**
     * 关闭欢迎弹窗
     */
    @Override
    public void onClose() {
        presenter.setHasShowWelcomeDialog();
    }

    /**
     * 新生入学
     */
    @Override
    public void onFreshRegistion() {
        presenter.setHasShowWelcomeDialog();
        // Uses request code 20, which onActivityResult has no case for.
        startActivityForResult(FreshmanSignUpActivity.class, 20, null);
    }

    /**
     * 其他方式加入班级
     */
    @Override
    public void onJoinClazz() {
        presenter.setHasShowWelcomeDialog();

        // 跳转到加入班级界面
        startActivityForResult(ClazzManageActivity.class, 19, null);
    }

    /**
     * 提示后引导用户退出到登录页
     */
    public void showLogout(int msgRes) {
        // The user cache is cleared and the keyboard hidden before the alert appears, so logout is
        // already under way whatever the dialog does.
        LoginManager.getInstance().clearUserCache();
        LoginManager.getInstance().hideInputSoft(this);
        mLayerHelper.showAlert(getString(msgRes), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.sure));
        // The alert cannot be cancelled, ignores outside touches, and its key listener consumes
        // the first back press. The single button, which calls logoutToLogin, is the only way out.
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String inputText, int tag) {
            }

            @Override
            public void singleOk(String inputText, int tag) {
                LoginManager.getInstance().logoutToLogin();
            }

            @Override
            public void clickCancel(int tag) {
            }
        });
        mLayerHelper.getAlertDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 屏蔽返回键
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });
    }

    @Override
    public void showForceUpdatePwd() {
        // Uses the same locked single-button dialog as showLogout. The button opens phone
        // verification with the FORCE_UPDATE_PASSWORD operation name, and returnable is false. The
        // result comes back as request code 31.
        mLayerHelper.showAlert(getString(R.string.warning_password_too_simple), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.reset_password_right_now));
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String inputText, int tag) {


            }

            @Override
            public void singleOk(String inputText, int tag) {
                Intent forceUpdatePwdIntent = new Intent();
                forceUpdatePwdIntent.setClass(MainActivity.this, VerifyPhoneNumberActivity.class);
                forceUpdatePwdIntent.putExtra("accountOperation", Constants.AccountOperation.FORCE_UPDATE_PASSWORD.name());
                forceUpdatePwdIntent.putExtra("actionBarTitle", MainActivity.this.getString(R.string.verify_phone_number));
                forceUpdatePwdIntent.putExtra("returnable", false);  //不可返回。
                startActivityForResult(forceUpdatePwdIntent, 31);

            }

            @Override
            public void clickCancel(int tag) {
            }
        });
        mLayerHelper.getAlertDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 屏蔽返回键
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });
    }

    @Override
    public boolean dialogIsShow() {
        // Returns true only when the layer helper exists and is currently showing.
        if (mLayerHelper != null && mLayerHelper.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFragmentActivity() {
        return true;
    }

}
