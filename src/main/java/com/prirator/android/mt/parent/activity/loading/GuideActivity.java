/*
 * Shows a swipeable intro whose pages are inflated layouts chosen by the "guideVersion" extra,
 * with a row of dots marking the current page and login/register buttons shown or hidden to match.
 * initData creates the presenter, reads the version into tag, inflates the pages, then builds the
 * adapter and the dots, so pages exist before anything that counts them. Every way out (login,
 * register, the bottom-right skip area, or dragging past the last page) hands tag to
 * presenter.skip and finishes this screen. skipToLogin and skipToMain are the IGuideView callbacks
 * through which the next screen is opened.
 */
package com.prirator.android.mt.parent.activity.loading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.biz.loading.GuidePresenter;
import com.prirator.android.mt.parent.biz.loading.IGuideView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>类功能描述 引导页</p>
 */

public class GuideActivity extends BaseActivity<GuidePresenter>
        implements View.OnClickListener, IGuideView {
    // 引导页
    private ViewPager             mGuidePager;
    // 底部进度指示器
    private LinearLayout          mDotsContainer;
    // view容器
    private List<View>            views;
    // 页面适配器
    private GuidePagerAdapter     guidePagerAdapter;
    private LayoutInflater        mInflater;
    private ImageView[]           dots;
    private int                   currentIndex;
    private Button                btnLogin;
    private Button                btnRegister;
    /**
     * Guide version from the intent: -1 when absent means the two-page intro, while 1, 2 and 3
     * each pick a single feature page.
     */
    private int tag;

    /**
     * True only while the user's finger is dragging the pager; onPageScrolled reads it so that
     * settling or idle scrolls never leave the guide.
     */
    private boolean               isScrolling = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole guide.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override public void initViews(Context context, View containerView, Bundle savedInstanceState) {
        mGuidePager = (ViewPager) findViewById(R.id.vp_guide_pager);
        mGuidePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDotsContainer = (LinearLayout) findViewById(R.id.ll_dots_container);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
    }

    @Override public void initListeners() {
        mGuidePager.addOnPageChangeListener(listener);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override public void initData() {
        // The presenter must exist before initGuideViews, which asks it for the login state.
        presenter = new GuidePresenter();
        presenter.attachView(this);
        mInflater = LayoutInflater.from(this);
        // tag has to be read first because it decides which pages initGuideViews inflates.
        initTag();
        initGuideViews();
        guidePagerAdapter = new GuidePagerAdapter(views);
        mGuidePager.setAdapter(guidePagerAdapter);
        // Runs after the adapter is set, so the number of dots equals the number of pages.
        initDots();
    }

    @Override public String getName() {
        return getString(R.string.guide_activity);
    }

    private void initTag() {
        Bundle bundle = getIntent().getExtras();
        if (GeneralUtils.isNotNull(bundle)) {
            // A missing key yields the default -1, the same as having no extras at all.
            tag = bundle.getInt("guideVersion", -1);
        } else {
            tag = -1;
        }
    }

    /**
     * 初始化引导页Views
     */
    private void initGuideViews() {
        // This login-based choice only survives for tags other than -1 to 3; for example, tag -1
        // shows both buttons below even when the user is logged in.
        if (presenter.isHasLogin()) {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            btnRegister.setVisibility(View.VISIBLE);
        }
        views = new ArrayList<View>();
        // For a tag outside -1 to 3 no branch matches and views stays empty.
        if (tag == -1) {
            btnLogin.setVisibility(View.VISIBLE);
            btnRegister.setVisibility(View.VISIBLE);
            views.add(mInflater.inflate(R.layout.item_guide2, null));
            views.add(mInflater.inflate(R.layout.item_guide1, null));
        }
        if (tag == 1) {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            views.add(mInflater.inflate(R.layout.item_guide_func_add_parent, null));
        }
        if (tag == 2) {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            views.add(mInflater.inflate(R.layout.item_guide_func_class_number, null));
        }
        if (tag == 3) {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            views.add(mInflater.inflate(R.layout.item_guide_func_my_curriculum, null));
        }

        // 右下角跳过
        if (GeneralUtils.isNotNullOrZeroSize(views)) {
            for (int i = 0; i < views.size(); i++) {
                // Not every page layout contains the skip area, so the listener is attached only
                // where findViewById finds it.
                if (GeneralUtils.isNotNull(views.get(i).findViewById(R.id.rl_right_buttom))) {
                    views.get(i).findViewById(R.id.rl_right_buttom).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * 设置底部小点
     */
    private void initDots() {
        // One dot per page, all normal at first; the first page's dot is then switched to
        // selected.
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) mInflater.inflate(R.layout.item_guide_dot, null);
            dots[i].setImageResource(R.drawable.shape_guide_point_normal);
            mDotsContainer.addView(dots[i]);
        }
        currentIndex = 0;
        dots[currentIndex].setImageResource(R.drawable.shape_guide_point_selected);
        // A single page needs no position indicator, so the dot row is hidden for tags 1 to 3.
        if (views.size() > 1) {
            mDotsContainer.setVisibility(View.VISIBLE);
        } else {
            mDotsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前view
     *
     * @param position 选中的页面位置
     */
    private void setCurrentDots(int position) {
        // Ignores positions outside the page range and repeats of the current page; moving from
        // page 0 to 1 selects dot 1, resets dot 0 and stores 1.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }
        dots[position].setImageResource(R.drawable.shape_guide_point_selected);
        dots[currentIndex].setImageResource(R.drawable.shape_guide_point_normal);
        currentIndex = position;
    }

    /**
     * 监听页面改变事件
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isScrolling) {
                // position is the leftmost visible page. A drag on the last page keeps position at
                // views.size() - 1, so swiping past the end leaves the guide. With one page (tags 1
                // to 3), any drag leaves.
                if (position == views.size() - 1) {
                    // Cleared first so that further onPageScrolled calls during the same drag do
                    // not call skip and finish a second time.
                    isScrolling = false;
                    presenter.skip(tag, false);
                    finish();
                }
            }
        }

        @Override public void onPageSelected(int position) {
            setCurrentDots(position);
        }

        @Override public void onPageScrollStateChanged(int state) {
            // Idle and settling both clear the flag; only dragging sets it.
            isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING ? true : false;
        }
    };

    @Override public void skipToLogin(boolean openRegisterDirectly) {
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity reads this flag to decide whether to open straight on registration.
        intent.putExtra("openRegisterDirectly", openRegisterDirectly);
        startActivity(intent);
    }

    @Override public void skipToMain() {
        startActivity(MainActivity.class, null);
        finish();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Login and the skip area pass false; only the register button passes true.
                presenter.skip(tag, false);
                finish();
                break;
            case R.id.btn_register:
                presenter.skip(tag, true);
                finish();
                break;
            case R.id.rl_right_buttom:
                presenter.skip(tag, false);
                finish();
                break;
        }
    }

    @Override public void onBackPressed() {
        // Back sends the whole task to the background instead of closing the guide, so it is still
        // showing when the app is brought back.
        moveTaskToBack(true);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_guide;
    }
}
