/*
 * Wraps each page in base_activity. The subclass layout goes into the content frame below the
 * loading layer, the action bar and LayerHelper get this activity as their listener, and a
 * HeaderWatcher is attached after the subclass hooks run and checked again on every resume.
 * Lifecycle methods register the page in ActivityManager and report analytics unless the page
 * holds fragments. On destroy they detach the presenter, the watcher, the keyboard listener and
 * LayerHelper. controlKeyboardLayout and getKeyboardHeight share one keyboard height in
 * SharedPreferences, written while the keyboard is seen open and read back later.
 */
package com.prirator.android.mt.parent.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.feedback.FeedbackProblemActivity;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.header.SFActionBar;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面基类。页面由三层组成：标题栏 {@link #mHeader}（页面第一次设置它后才显示）、
 * getLayoutId() 的内容、盖在内容上的加载状态层 {@link #mLoadView}（默认隐藏）。
 * onCreate 中依次调用 {@link #setHeader()}、initViews、initListeners、initData。
 * 标题栏按钮、加载失败的刷新、{@link #mLayerHelper} 的提示框按钮都回调到本页面的对应方法，子类按需覆盖。
 *
 * @param <P> 页面的 Presenter，子类在 initData 中创建并 attachView，页面销毁时自动 detachView
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity
        implements SFActionBar.SFActionBarListener, SFLoadingView.LoadingRefreshListener,
        SFAlertDialog.SFAlertDialogListener {

    /**
     * 软键盘高度的保存位置与未测量时的默认值（dp）
     */
    private static final String PREF_KEYBOARD = "base_keyboard";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;

    /**
     * Uses the simple name of the runtime subclass, not BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Logger tagged with the runtime subclass.
     */
    protected final L l = new L(getClass());

    /**
     * Left null until the subclass creates it. onDestroy detaches it only when it is set.
     */
    public P presenter;

    /**
     * 标题栏
     */
    public SFActionBar mHeader;

    /**
     * 盖在内容上的加载状态层（加载中、失败、空）
     */
    protected SFLoadingView mLoadView;

    /**
     * 提示框、进度框、Toast、软键盘
     */
    public LayerHelper mLayerHelper;

    /**
     * 随页面生命周期的图片加载
     */
    protected RequestManager mGlideManager;

    /**
     * Created around mHeader in onCreate, attached after initData, checked in onResume and
     * detached in onDestroy.
     */
    private HeaderWatcher mHeaderWatcher;

    /**
     * Kept so that onDestroy can remove the listener from the same view it was added to.
     */
    private View mKeyboardRoot;
    /**
     * Non-null once controlKeyboardLayout has run, which also keeps a second call from adding
     * another listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    /**
     * Last known keyboard state, so the show and hide callbacks fire only when the state changes.
     */
    private boolean mKeyboardShowing;

    /**
     * 页面内容的布局
     */
    public abstract int getLayoutId();

    /**
     * 查找控件
     *
     * @param context       本页面
     * @param containerView getLayoutId() 填充出的内容View
     */
    public abstract void initViews(Context context, View containerView, Bundle savedInstanceState);

    /**
     * 设置监听
     */
    public abstract void initListeners();

    /**
     * 初始化数据，通常在这里创建 presenter
     */
    public abstract void initData();

    /**
     * 页面名称，用于统计
     */
    public abstract String getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // Glide.with(this) ties image loads to this activity's lifecycle.
        mGlideManager = Glide.with(this);

        setContentView(R.layout.base_activity);
        mHeader = (SFActionBar) findViewById(R.id.base_header);
        mLoadView = (SFLoadingView) findViewById(R.id.base_load_view);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.base_content);
        View contentView = null;
        // A layout id of 0 means the page has no content layout, and initViews then receives a
        // null containerView.
        if (getLayoutId() != 0) {
            contentView = LayoutInflater.from(this).inflate(getLayoutId(), contentFrame, false);
            // Below the loading layer, so the layer covers the content when shown.
            contentFrame.addView(contentView, 0);
        }
        mLoadView.setRefreshListener(this);
        // LayerHelper sends its dialog button callbacks to this activity's clickOk, singleOk and
        // clickCancel.
        mLayerHelper = new LayerHelper(this, this);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (!isDoStatusBarSelf() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_main_color));
        }

        mHeaderWatcher = new HeaderWatcher(mHeader);
        // The header is set before initViews, so a subclass can still change it there.
        setHeader();
        initViews(this, contentView, savedInstanceState);
        initListeners();
        initData();
        // Attached after initData, so the watcher starts from whatever header state the subclass
        // hooks left.
        mHeaderWatcher.attach();
    }

    /**
     * 设置标题栏：默认由本页面接收标题栏的点击。不要标题栏的页面覆盖为空方法。
     */
    public void setHeader() {
        mHeader.setSFActionBarListener(this);
    }

    /**
     * 是否由页面自己设置状态栏；返回 false 时使用应用的主色。
     * 子类可在覆盖的方法里设置自己的状态栏并返回 true（在 onCreate 中调用一次）。
     */
    public boolean isDoStatusBarSelf() {
        return false;
    }

    /**
     * 是否是放置 Fragment 的页面；是的话页面访问统计由其中的 Fragment 记录
     */
    public boolean isFragmentActivity() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics errors are caught and logged, so a reporting failure can't stop the page from
        // resuming.
        try {
            // Pages that hold fragments leave page statistics to their fragments, and a null name
            // skips the page record but not the session.
            if (!isFragmentActivity() && getName() != null) {
                MobclickAgent.onPageStart(getName());
            }
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            l.e("analytics onResume failed: " + e.getMessage());
        }
        if (mHeaderWatcher != null) {
            // Checked on every resume, not only once after onCreate.
            mHeaderWatcher.check();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!isFragmentActivity() && getName() != null) {
                MobclickAgent.onPageEnd(getName());
            }
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            l.e("analytics onPause failed: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first, before the helpers and the page entry are released.
        if (presenter != null) {
            presenter.detachView();
        }
        if (mHeaderWatcher != null) {
            mHeaderWatcher.detach();
        }
        if (mKeyboardRoot != null && mKeyboardListener != null) {
            // Removing the listener stops the view tree from keeping a reference to this activity
            // after it is destroyed.
            mKeyboardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardListener);
        }
        if (mLayerHelper != null) {
            // Releases whatever LayerHelper holds for this page.
            mLayerHelper.release();
        }
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /* ---------------- 标题栏、加载层、提示框的回调，子类按需覆盖 ---------------- */

    /**
     * 标题栏左侧（返回）按钮：关闭页面。
     * 不走 onBackPressed，因为不少页面的 onBackPressed 又转到 leftBtnClick。
     */
    @Override
    public void leftBtnClick() {
        // Closes only this page and does not call onBackPressed, so pages that send back presses
        // here do not loop.
        finish();
    }

    /**
     * Does nothing by default. Pages with a right button override it.
     */
    @Override
    public void rightBtnClick() {
    }

    @Override
    public void chooseIvClick(View chooseIv) {
    }

    /**
     * 加载失败后点击刷新
     */
    @Override
    public void doRefresh() {
    }

    @Override
    public void clickOk(String inputText, int tag) {
    }

    @Override
    public void singleOk(String inputText, int tag) {
    }

    @Override
    public void clickCancel(int tag) {
    }

    /* ---------------- 跳转 ---------------- */

    /**
     * 打开页面，bundle 可以为 null
     */
    public void startActivity(Class<?> pageClass, Bundle bundle) {
        // Both overloads build the Intent through buildIntent, so the null-bundle handling is the
        // same for each.
        startActivity(buildIntent(pageClass, bundle));
    }

    /**
     * 打开页面并等待结果，bundle 可以为 null
     */
    public void startActivityForResult(Class<?> pageClass, int requestCode, Bundle bundle) {
        startActivityForResult(buildIntent(pageClass, bundle), requestCode);
    }

    private Intent buildIntent(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 打开"反馈问题"页面
     *
     * @param mobile 预先填入的手机号，可以为空
     */
    public void feedbackProblem(String mobile) {
        Bundle bundle = new Bundle();
        // A null number is passed on as an empty string, so the feedback page always finds the
        // key.
        bundle.putString("mobile", mobile == null ? "" : mobile);
        startActivity(FeedbackProblemActivity.class, bundle);
    }

    /**
     * 是否缺少某项运行时权限
     */
    public boolean lacksPermission(String permission) {
        // Compares against PERMISSION_DENIED, so any state other than denied counts as granted.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    /* ---------------- 软键盘 ---------------- */

    /**
     * 监听软键盘的弹出与收起（根据根布局可见区域的变化），变化时回调 {@link #onKeyBoardShow()} /
     * {@link #onKeyBoardHide()}，并记下软键盘的高度供 {@link #getKeyboardHeight()} 使用。
     */
    protected void controlKeyboardLayout(final View root) {
        // A null root, or a listener that is already installed, makes the call do nothing.
        if (root == null || mKeyboardListener != null) {
            return;
        }
        mKeyboardRoot = root;
        mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                // Pixels at the bottom of the screen that the window can't see. For example, a
                // root height of 1920 with visible.bottom at 1100 gives 820.
                int hidden = screenHeight - visible.bottom;
                // More than the navigation bar plus 100dp hidden at the bottom: the keyboard is up.
                boolean showing = hidden > getNotUsableHeight() + DensityUtil.dip2px(BaseActivity.this, 100);
                if (showing) {
                    // Saved on every layout while the keyboard is open, so getKeyboardHeight
                    // returns the latest measurement. apply writes it in the background.
                    getSharedPreferences(PREF_KEYBOARD, MODE_PRIVATE).edit()
                            .putInt(KEY_KEYBOARD_HEIGHT, hidden).apply();
                }
                // Layout passes that do not change the state are ignored, so each callback fires
                // once per show or hide.
                if (showing != mKeyboardShowing) {
                    mKeyboardShowing = showing;
                    if (showing) {
                        onKeyBoardShow();
                    } else {
                        onKeyBoardHide();
                    }
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
    }

    /**
     * 软键盘弹出（需先调用 controlKeyboardLayout）
     */
    public void onKeyBoardShow() {
    }

    /**
     * 软键盘收起（需先调用 controlKeyboardLayout）
     */
    public void onKeyBoardHide() {
    }

    /**
     * 软键盘占用的高度（含底部导航栏），取最近一次测得的值；没测过时为 250dp 加导航栏高度
     */
    public int getKeyboardHeight() {
        SharedPreferences sp = getSharedPreferences(PREF_KEYBOARD, MODE_PRIVATE);
        int height = sp.getInt(KEY_KEYBOARD_HEIGHT, 0);
        // Zero or less means nothing has been measured yet. For example, at 3px per dp with no
        // navigation bar, the default is 750px.
        if (height <= 0) {
            height = DensityUtil.dip2px(this, DEFAULT_KEYBOARD_HEIGHT_DP) + getNotUsableHeight();
        }
        return height;
    }

    /**
     * 屏幕底部不可用的高度（虚拟导航栏），没有时为 0
     */
    public int getNotUsableHeight() {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(real);
        getWindowManager().getDefaultDisplay().getMetrics(usable);
        // The full display height minus the usable height, for example 2160 - 2040 = 120. max
        // keeps the result from going negative.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
