/*
 * Shows a child's results for one completed practice. initData reads the child name, practice id
 * and subject from the launching intent, shows the loading view and asks the presenter to load.
 * The presenter answers through the view callbacks: showStatusNum fills the total, right and wrong
 * counts and the circular progress, showItems builds a six-column grid of items, and the show and
 * hide methods drive the loading view. Tapping an item opens the analysis screen at that index and
 * closes this one, while collapsing the app bar cross-fades the toolbar title and the result
 * summary.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.IPracticeAchievementView;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.PracticeAchievementPresenter;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.progress.CircleProgressView;

import java.util.List;

public class PracticeAchievementActivity extends BaseActivity<PracticeAchievementPresenter> implements PracticeListRvAdapter.IPracticeListCallBack, IPracticeAchievementView {

    private String childName;

    private String cpId;

    private String subjectName;

    private Toolbar mToolbar;

    private RecyclerView mExerciseListRv;

    private LinearLayout mExerciseResultLl;

    private TextView mTitleTv;

    private TextView mTotalNumTv;

    private TextView mRightNumTv;

    private TextView mWrongNumTv;

    private AppBarLayout mAppBarLayout;

    private LinearLayout mStatusLl;

    private CircleProgressView mCircleProgressView;

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mExerciseResultLl = (LinearLayout) findViewById(R.id.exercise_result_ll);
        mExerciseListRv = (RecyclerView) findViewById(R.id.exercise_list_gv);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        mTotalNumTv = (TextView) findViewById(R.id.total_num_tv);
        mRightNumTv = (TextView) findViewById(R.id.right_num_tv);
        mWrongNumTv = (TextView) findViewById(R.id.wrong_num_tv);
        mStatusLl = (LinearLayout) findViewById(R.id.status_ll);
        mCircleProgressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void initListeners() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses, so with the fixed 520 span an offset of 0 gives 1 (summary opaque,
                // title hidden), -260 gives 0.5 (both half visible) and -520 gives 0 (title
                // opaque, summary hidden).
                int maxScroll = 520;
                float percentage = (verticalOffset + maxScroll) / (float)maxScroll;
                mTitleTv.setAlpha(1 - percentage);
                mExerciseResultLl.setAlpha(percentage);
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the status area closes the screen the same way as the toolbar's back arrow.
        mStatusLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 空白页刷新按钮监听
        mLoadView.setRefreshListener(new SFLoadingView.LoadingRefreshListener() {
            @Override
            public void doRefresh() {
                // The blank page's refresh button asks the presenter to request the practice
                // again.
                presenter.requestCompenstatePractice();
            }
        });
    }

    @Override
    public void initData() {
        // The presenter is created and attached before any request, so its results have a view to
        // call back into.
        presenter = new PracticeAchievementPresenter();
        presenter.attachView(this);
        mHeader.setActionTitle(this.getName());
        Intent intent = getIntent();
        // Without an intent, no ids are read, no loading view is shown and no request is made.
        if (intent != null) {
            childName = intent.getStringExtra("childName");
            cpId = intent.getStringExtra("COMPONSTATE_PRACTICE_ID");
            subjectName = intent.getStringExtra("SUBJECT_NAME");
            // -1 selects the loading view's default style, as handled in showLoading.
            this.showLoading(-1);
            presenter.requestCompenstatePractice(cpId);
        }
    }

    @Override
    public String getName() {
        return getString(R.string.practice_achievement);
    }

    @Override
    public boolean isDoStatusBarSelf() {
        // On Lollipop and above the status bar takes the app color and content is laid out under
        // it. The method returns true on every version, telling the base class this screen sets up
        // its own status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_comment_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //使用魅族特定接口修改状态栏(沉浸式状态栏)
            ActivityUtil.flymeSetStatusBarLightMode(getWindow(), true, R.color.app_comment_color);
            //使用小米特定接口修改状态栏(沉浸式状态栏)
            ActivityUtil.mIUISetStatusBarLightMode(getWindow(), true, R.color.app_comment_color);
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_practice_achievement;
    }

    /**
     * -1 is the marker for the default loading appearance. Any other value is passed through as
     * the loading type.
     */
    public void showLoading(final int loadingType) {
        if (loadingType != -1) {
            mLoadView.showLoading(loadingType);
        } else {
            mLoadView.showLoading();
        }
    }

    /**
     * Makes the status bar translucent so the header shows through it once results are on screen.
     * It is called from showStatusNum.
     */
    private void setStatusTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.translucent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 使用魅族特定接口修改状态栏(沉浸式状态栏)
            ActivityUtil.flymeSetStatusBarLightMode(getWindow(), true, R.color.translucent);
            // 使用小米特定接口修改状态栏(沉浸式状态栏)
            ActivityUtil.mIUISetStatusBarLightMode(getWindow(), true, R.color.translucent);
        }
    }

    @Override
    public void showError(final int errorType) {
        mLoadView.showErr(errorType);
    }

    @Override
    public void showEmpty(int emptyType) {
        mLoadView.showEmpty(emptyType);
    }

    @Override
    public void showNetError(int errorType) {
        // Network errors use the same error view as general errors.
        mLoadView.showErr(errorType);
    }

    @Override
    public void hideLoadView() {
        mLoadView.setGone();
    }

    @Override
    public void showStatusNum(int allNum, int rightNum, int wrongNum) {
        // Once the counts arrive, the status area is hidden and the status bar switches from the
        // app color to translucent.
        mStatusLl.setVisibility(View.GONE);
        setStatusTranslucent();
        mTotalNumTv.setText(String.valueOf(allNum));
        mRightNumTv.setText(String.valueOf(rightNum));
        mWrongNumTv.setText(String.valueOf(wrongNum));
        // Multiplying by 1.0f forces float division, so 7 right out of 10 gives 0.7 rather than
        // the integer result 0.
        mCircleProgressView.setProgress(rightNum * 1.0f / allNum);
    }

    @Override
    public void showItems(List<CompensatePracticeValue.Items> itemsList) {
        // This activity serves as both the context and the click callback, so item taps come back
        // to showPractice.
        PracticeListRvAdapter adapter = new PracticeListRvAdapter(itemsList, this, this,-1,-1);
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        mExerciseListRv.setLayoutManager(manager);
        // The decoration's column count matches the manager's six spans. The spacings are given in
        // dp and converted to pixels.
        mExerciseListRv.addItemDecoration(new GridLayoutManagerSpaceItemDecoration(6, DensityUtil.dip2px(16), DensityUtil.dip2px(20), false));
        mExerciseListRv.setAdapter(adapter);
    }

    /**
     * 转跳到习题析
     */
    @Override
    public void showPractice(int position) {
        // The presenter's loaded practice value is passed whole as a Serializable, so the analysis
        // screen can open at the tapped index without loading it again.
        CompensatePracticeValue cpValue = presenter.getCompensatePracticeValue();
        Bundle bundle = new Bundle();
        bundle.putString("childName", childName);
        bundle.putInt("PRACTICE_INDEX", position);
        bundle.putInt("PRACTICE_USE_TYPE", 2);
        bundle.putString("SUBJECT_NAME", this.subjectName);
        bundle.putSerializable("COMPENSATE_PRACTICE_VALUE", cpValue);
        startActivity(PracticeAnalyzeActivity.class, bundle);
        // Finishing here means pressing back on the analysis screen does not return to this
        // results page.
        this.finish();
    }
}
