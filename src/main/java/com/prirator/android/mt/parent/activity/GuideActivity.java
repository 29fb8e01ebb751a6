/*
 * Full-screen onboarding pager whose pages depend on the "guideVersion" int extra: -1 shows the
 * two general pages, and 1 to 3 each show one feature page. The pages sit in a ViewPager with a
 * dot indicator that the page listener keeps in step. The user leaves either by dragging on the
 * last page or by tapping a page's rl_right_buttom. Both ways open LoginActivity, record in the
 * guide preferences that the guide was seen along with a version string, and finish.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.GuideViewPagerAdapter;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 *
 */
public class GuideActivity extends AbstractBaseActivity implements View.OnClickListener {

    private List<View> views;
    private ViewPager vp;
    private GuideViewPagerAdapter vpAdapter;

    /**
     * True only while the user is dragging, so settling scrolls cannot end the guide.
     */
    private boolean isScrolling = false;
    /**
     * Goes false on the first exit by dragging. onPageScrolled fires many times per drag, so this
     * makes it start LoginActivity only once.
     */
    private boolean isGuide = true;

    private ImageView[] dots;
    private int currentIndex;

    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        // Must run before initGuideViews, which chooses pages from tag.
        initTag();
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_guide, null);
        this.addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initGuideViews();
        for (int i = 0; i < views.size(); i++) {
            // Every page layout must contain rl_right_buttom; otherwise findViewById returns null
            // here and the call fails.
            views.get(i).findViewById(R.id.rl_right_buttom).setOnClickListener(this);
        }
        vpAdapter = new GuideViewPagerAdapter(views);
        vp = (ViewPager) contentView.findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);

        // 绑定回调
        vp.setOnPageChangeListener(listener);
        initDots();
    }

    @Override
    protected boolean isRecivePush() {
        return false;
    }

    /**
     * 初始化引导页
     */
    private void initGuideViews() {
        views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Any tag other than -1, 1, 2 or 3 leaves the list empty, but initDots needs at least one
        // page.
        if(tag == -1){
            views.add(inflater.inflate(R.layout.item_guide1, null));
            views.add(inflater.inflate(R.layout.item_guide2, null));
        }
        if(tag == 1){
            views.add(inflater.inflate(R.layout.item_guide_func_add_parent, null));
        }
        if(tag == 2){
            views.add(inflater.inflate(R.layout.item_guide_func_class_number, null));
        }
        if(tag == 3){
            views.add(inflater.inflate(R.layout.item_guide_func_my_curriculum, null));
        }
    }

    private void initTag() {
        Intent intent = getIntent();
        // -1 is the default when the extra is missing, which selects the general two-page guide.
        tag = intent.getIntExtra("guideVersion", -1);
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            // Requires the ll container in activity_guide to hold at least views.size() ImageView
            // children, one per page in order.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setImageResource(R.drawable.guide_point_unselected);// 都设为未选中状态
        }

        currentIndex = 0;
        dots[currentIndex].setImageResource(R.drawable.guide_point_selected);// 设置为选中状态
        // A single feature page needs no indicator. INVISIBLE keeps the row's space in the layout.
        if (views.size() == 1) {
            ll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurrentDot(int position) {
        // Ignores out-of-range positions and reselection of the current dot, so only a real change
        // repaints two dots.
        if (position < 0 || position > views.size() - 1
                || currentIndex == position) {
            return;
        }

        dots[position].setImageResource(R.drawable.guide_point_selected);
        dots[currentIndex].setImageResource(R.drawable.guide_point_unselected);

        currentIndex = position;

    }

    /**
     * 实现OnPageChangeListener接口,监听器
     */
    public ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            setCurrentDot(position);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge, so this fires for a drag that starts on the
            // last page, such as page 1 of the two-page guide or page 0 of a feature guide.
            if (isScrolling && position == (views.size() - 1) && isGuide) {
                isGuide = false;
                // The general guide stores APPConfiguration.getGuideVersion(), while a feature
                // guide stores its own tag as the version string.
                if(tag == -1){
                    Intent intent = new Intent();
                    intent.setClass(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    PreferencesUtils.putBoolean("guide", true,
                            PreferencesUtils.PREFERENCE_GUIDE);
                    PreferencesUtils.putString("guideVersion", APPConfiguration.getGuideVersion(),
                            PreferencesUtils.PREFERENCE_GUIDE);
                    finish();
                }
                if(tag > 0){
                    Intent intent = new Intent();
                    intent.setClass(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    PreferencesUtils.putString("guideVersion", String.valueOf(tag),
                            PreferencesUtils.PREFERENCE_GUIDE);
                    PreferencesUtils.putBoolean("guide", true, PreferencesUtils.PREFERENCE_GUIDE);
                    finish();
                }
            }

        }

        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING sets the flag; SETTLING and IDLE clear it.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Unlike the drag exit, this stores APPConfiguration.getGuideVersion() for every tag,
        // feature guides included.
        if (v.getId() == R.id.rl_right_buttom) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            PreferencesUtils.putBoolean("guide", true,
                    PreferencesUtils.PREFERENCE_GUIDE);
            PreferencesUtils.putString("guideVersion", APPConfiguration.getGuideVersion(),
                    PreferencesUtils.PREFERENCE_GUIDE);
            finish();
        }

    }

    @Override
    public String getName() {
        return "引导页";
    }
}
