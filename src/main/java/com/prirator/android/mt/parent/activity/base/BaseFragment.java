/*
 * Builds every fragment inside a shared frame that holds a header bar, a content area filled from
 * getLayoutId(), and a loading view. Once the view exists it runs the subclass hooks in a fixed
 * order: setHeader, initViews, initListeners, initData. The header stays hidden until a
 * HeaderWatcher, created before those hooks, sees it change. Alerts and the keyboard go through
 * the host BaseActivity's LayerHelper when it has one. Resume and pause report the page to
 * analytics under getName(), and destroy detaches the presenter.
 */
package com.prirator.android.mt.parent.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.view.header.SFActionBar;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment 基类，结构与 {@link BaseActivity} 相同：自己的标题栏（设置后才显示）、内容、加载状态层。
 * onViewCreated 中依次调用 {@link #setHeader()}、initViews、initListeners、initData。
 * 提示层 {@link #mLayerHelper} 与所在的 BaseActivity 共用，提示框按钮回调到该 Activity。
 * 标题栏的按钮默认转给所在的 Activity 处理。
 *
 * @param <P> Fragment 的 Presenter，销毁时自动 detachView
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment
        implements View.OnClickListener, SFActionBar.SFActionBarListener, SFLoadingView.LoadingRefreshListener {

    protected final String TAG = getClass().getSimpleName();

    protected final L l = new L(getClass());

    /**
     * Subclasses set this. It is only read in onDestroy, where a non-null value is detached.
     */
    public P presenter;

    protected SFActionBar mHeader;

    protected SFLoadingView mLoadView;

    /**
     * Null until onViewCreated assigns it, which is why hideKeyBoard checks it first.
     */
    protected LayerHelper mLayerHelper;

    protected RequestManager mGlideManager;

    /**
     * Holds the inflated subclass layout, or null when getLayoutId() returns 0. In that case
     * initViews receives null as its view.
     */
    private View mContentView;
    /**
     * Null until the first onViewCreated, so onStart and onDestroyView guard against it.
     */
    private HeaderWatcher mHeaderWatcher;

    public abstract int getLayoutId();

    /**
     * @param context 所在的 Activity
     * @param view    getLayoutId() 填充出的内容View
     */
    public abstract void initViews(Context context, View view, Bundle savedInstanceState);

    public abstract void initListeners();

    public abstract void initData();

    /**
     * 页面名称，用于统计
     */
    public abstract String getName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_fragment, container, false);
        mHeader = (SFActionBar) root.findViewById(R.id.base_fragment_header);
        mLoadView = (SFLoadingView) root.findViewById(R.id.base_fragment_load_view);
        ViewGroup contentFrame = (ViewGroup) root.findViewById(R.id.base_fragment_content);
        // Reset on each pass because the fragment can build its view again after onDestroyView; a
        // content view from an earlier pass must not reach initViews.
        mContentView = null;
        if (getLayoutId() != 0) {
            mContentView = inflater.inflate(getLayoutId(), contentFrame, false);
            // Index 0 puts the content first among the frame's children, so anything the frame
            // already holds from base_fragment comes after it in drawing order.
            contentFrame.addView(mContentView, 0);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Sharing the host's helper means alert buttons call back into that activity. A helper
        // built here has a null alert listener.
        if (activity instanceof BaseActivity && ((BaseActivity) activity).mLayerHelper != null) {
            mLayerHelper = ((BaseActivity) activity).mLayerHelper;
        } else {
            mLayerHelper = new LayerHelper(activity, null);
        }
        // Glide bound to the fragment ties its image loads to the fragment's lifecycle.
        mGlideManager = Glide.with(this);
        mLoadView.setRefreshListener(this);

        // The watcher must be built before setHeader and the init hooks, so its snapshot is the
        // untouched header and anything those hooks set counts as a change.
        mHeaderWatcher = new HeaderWatcher(mHeader);
        setHeader();
        initViews(activity, mContentView, savedInstanceState);
        initListeners();
        initData();
        // Attaching last lets attach() run one immediate check that sees every synchronous change
        // made above; later, asynchronous changes are caught on layout.
        mHeaderWatcher.attach();
    }

    /**
     * 设置标题栏：默认由本 Fragment 接收标题栏的点击
     */
    public void setHeader() {
        // An override that skips this call, without setting another listener, stops the click
        // forwarding below.
        mHeader.setSFActionBarListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Catches header changes made while the fragment was stopped; the watcher is null if the
        // view was never created.
        if (mHeaderWatcher != null) {
            mHeaderWatcher.check();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics errors are logged and swallowed so they cannot break the lifecycle; a null
        // name skips tracking.
        try {
            if (getName() != null) {
                MobclickAgent.onPageStart(getName());
            }
        } catch (Exception e) {
            l.e("analytics onPageStart failed: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getName() != null) {
                MobclickAgent.onPageEnd(getName());
            }
        } catch (Exception e) {
            l.e("analytics onPageEnd failed: " + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the layout listener from the old header; the next onViewCreated creates a fresh
        // watcher.
        if (mHeaderWatcher != null) {
            mHeaderWatcher.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaching here and not in onDestroyView keeps the presenter attached while the view is
        // rebuilt.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /* ---------------- 点击与标题栏回调，默认交给所在的 Activity ---------------- */

    @Override
    public void onClick(View v) {
    }

    @Override
    public void leftBtnClick() {
        // A host that doesn't listen to the bar is simply finished, so by default the left button
        // acts as back.
        FragmentActivity activity = getActivity();
        if (activity instanceof SFActionBar.SFActionBarListener) {
            ((SFActionBar.SFActionBarListener) activity).leftBtnClick();
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void rightBtnClick() {
        // Does nothing when the host doesn't listen to the bar.
        FragmentActivity activity = getActivity();
        if (activity instanceof SFActionBar.SFActionBarListener) {
            ((SFActionBar.SFActionBarListener) activity).rightBtnClick();
        }
    }

    @Override
    public void chooseIvClick(View chooseIv) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SFActionBar.SFActionBarListener) {
            ((SFActionBar.SFActionBarListener) activity).chooseIvClick(chooseIv);
        }
    }

    /**
     * 加载失败后点击刷新
     */
    @Override
    public void doRefresh() {
    }

    /* ---------------- 跳转与键盘 ---------------- */

    /**
     * 打开页面，bundle 可以为 null
     */
    public void startActivity(Class<?> pageClass, Bundle bundle) {
        startActivity(buildIntent(pageClass, bundle));
    }

    /**
     * 打开页面，结果回到本 Fragment 的 onActivityResult
     */
    public void startActivityForResult(Class<?> pageClass, int requestCode, Bundle bundle) {
        // Goes through Fragment.startActivityForResult, so the framework routes the result back to
        // this fragment.
        startActivityForResult(buildIntent(pageClass, bundle), requestCode);
    }

    /**
     * 打开页面，结果回到所在 Activity 的 onActivityResult（请求码不经 Fragment 改写）
     */
    public void startActForResultBackToAct(Class<?> pageClass, int requestCode, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Called on the activity, so the request code is not rewritten and only the activity
            // sees the result; when detached nothing starts.
            activity.startActivityForResult(buildIntent(pageClass, bundle), requestCode);
        }
    }

    private Intent buildIntent(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), pageClass);
        // A null bundle leaves the intent without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 收起软键盘
     */
    public void hideKeyBoard(View view) {
        if (mLayerHelper != null) {
            mLayerHelper.hideSoftKeyboard(view);
        }
    }
}
