/*
 * Base for plain activities. onCreate registers the activity with the ActivityManager, enables its
 * event-bus configuration and runs the login and push setup, and only then calls the subclass's
 * createInit; onDestroy undoes the registration and event binding. onResume and onPause report the
 * page named by getName to MobclickAgent. A lazily built progress dialog is shown, hidden and
 * released through three methods that share mDialog. When a subclass calls
 * attachKeyboardListeners, a layout listener on the view with id rootLayout infers whether the
 * keyboard is open from height changes, calls onShowKeyboard or onHideKeyboard, and sends a
 * matching local broadcast.
 */
package com.prirator.android.mt.parent.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.prirator.android.lib.eventbus.EventBusConfig;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.interfaces.Cycle;
import com.prirator.android.mt.parent.activity.interfaces.Named;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * @describe 抽象Activity（不使用ActionBar）
 */
public abstract class AbstractBaseActivity extends Activity implements Cycle,Named {

    /**
     * Built during field initialization with this activity as its target; it is enabled in
     * onCreate and disabled in onDestroy.
     */
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);

    /**
     * Created by the first showProgressDialogMessage call and set back to null by
     * releaseProgressDialogMessage.
     */
    private ProgressDialog mDialog;


    public void onEventMainThread(Event event) {

    }

    private AtomicBoolean mNoAlertTwice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoAlertTwice = new AtomicBoolean(false);
        // Paired with removeActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        mEventConf.enable();
        ActivityUtil.checkLogin(this, savedInstanceState,true);
        ActivityUtil.umengPush(isRecivePush(), this);
        // Runs last, so subclass initialization sees the activity already registered and its
        // events enabled.
        createInit(savedInstanceState);
    }

    /**
     * 是否接收推送
     * 
     * @return 接收true不接收false，默认接收
     */
    protected boolean isRecivePush() {
        // Subclasses override this to return false; the value is passed to ActivityUtil.umengPush
        // during onCreate.
        return true;
    }

    @Override
    protected void onDestroy() {
        mEventConf.disable();
        ActivityManager.getInstance().removeActivity(this);
        if (keyboardListenersAttached) {
            // The listener is removed only if attachKeyboardListeners ran, because rootLayout is
            // null otherwise.
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        // The dialog is dismissed here directly because releaseProgressDialogMessage returns early
        // while the activity is finishing, which is the case when onDestroy follows finish().
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        releaseProgressDialogMessage();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 一般来说有几个页面就需要实现几个统计的页面，所以我们通过复写 getName() 方法，让子类返回一个页面名称即可。
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName()); // 保证 onPageEnd 在 onPause 之前调用,因为 onPause 中会保存信息。
        MobclickAgent.onPause(this);
    };

    protected void onShowKeyboard(int keyboardHeight) {
    }

    protected void onHideKeyboard() {
    }

    /**
     * Call this after the content view is set. The layout must contain a view with id rootLayout,
     * or adding the listener throws. The flag makes repeated calls add the listener only once.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    private ViewGroup rootLayout;

    /**
     * Runs on every layout pass of the view tree, so the show or hide callback and broadcast
     * repeat even while the keyboard state is unchanged.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The root view keeps the full window height, so the difference grows when
                    // rootLayout is shortened, as when the window resizes for a keyboard.
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();

                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AbstractBaseActivity.this);
                    // A difference no larger than the content's top offset counts as no keyboard.
                    // Example: root 1920, rootLayout 1845 and content top 75 give a difference of
                    // 75, so hide. With rootLayout 1000 the difference is 920, so show with height
                    // 845.
                    if (heightDiff <= contentViewTop) {
                        onHideKeyboard();

                        Intent intent = new Intent("KeyboardWillHide");
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        int keyboardHeight = heightDiff - contentViewTop;
                        onShowKeyboard(keyboardHeight);

                        Intent intent = new Intent("KeyboardWillShow");
                        intent.putExtra("KeyboardHeight", keyboardHeight);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            };

    /**
     * Set by attachKeyboardListeners and checked by onDestroy before the listener is removed.
     */
    private boolean keyboardListenersAttached = false;

    /**
     * 进度框(提示文案：请稍候...)-显示
     */
    public void showProgressDialogMessage() {
        // Nothing is shown once the activity is finishing. The first call builds the dialog, which
        // outside touches can't cancel; later calls only show it again.
        if (!AbstractBaseActivity.this.isFinishing()) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.requestWindowFeature(Window.FEATURE_PROGRESS);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setMessage("请稍候...");
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * 进度框-隐藏
     */
    public void hideProgressDialogMessage() {
        // While the activity is finishing the dialog is left as is. Otherwise mDialog is kept so a
        // later show can reuse it.
        if (AbstractBaseActivity.this.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 进度框-释放
     */
    public void releaseProgressDialogMessage() {
        // Unlike hide, this also drops mDialog, so the next show builds a new dialog. It does
        // nothing while the activity is finishing.
        if (AbstractBaseActivity.this.isFinishing()) {
            return;
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
   
   /**
    * With a null bundle the target starts with no extras.
    */
   public void openActivity(Class<?> pageClass, Bundle bundle) {
       Intent intent = new Intent(this, pageClass);
       if (bundle != null) {
           intent.putExtras(bundle);
       }
       startActivity(intent);

   }
   
   /**
    * Same as openActivity, but the result comes back to onActivityResult under requestCode.
    */
   public void openActivityForResult(Class<?> pageClass, Bundle bundle,int requestCode) {
       Intent intent = new Intent(this, pageClass);
       if (bundle != null) {
           intent.putExtras(bundle);
       }
       startActivityForResult(intent, requestCode);
       
   }
}
