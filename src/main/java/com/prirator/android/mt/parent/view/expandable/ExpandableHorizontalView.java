/*
 * Shows a tappable title at the left with a row of added views at the right, and toggles the row
 * with a 200 ms scale-and-fade animation. Each tap reads the expand flag to choose the direction,
 * and the end listener of each animation, which is handed this view, updates the state afterwards.
 * The flag starts true, so the first tap collapses.
 */
package com.prirator.android.mt.parent.view.expandable;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可展开/收起的分组，标题在左侧，内容横排在右侧；点标题展开或收起。
 * 动画结束后的状态由{@link ExpandEndListener}和{@link CollapseEndListener}设置。
 */
public class ExpandableHorizontalView extends LinearLayout implements View.OnClickListener {

    private static final long ANIM_DURATION = 200L;

    /** True while the body is open; set by the end listeners. */
    final AtomicBoolean expand = new AtomicBoolean(true);
    /** The part that opens and closes. */
    View mBody;

    private TextView mTitleTv;
    private LinearLayout mContainer;

    public ExpandableHorizontalView(Context context) {
        this(context, null);
    }

    public ExpandableHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.vw_expandable_horizontal, this, true);
        mTitleTv = (TextView) findViewById(R.id.vw_expandable_h_title_tv);
        mContainer = (LinearLayout) findViewById(R.id.vw_expandable_h_container_ll);
        // The body is the same container that addItem fills, so the added views are what animates.
        mBody = mContainer;
        mTitleTv.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void addItem(View view) {
        mContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The flag changes only when an animation ends, so a tap during a running animation still
        // sees the old state.
        if (expand.get()) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        // The starting values are set before the view is made visible, so its first visible frame
        // is already shrunk and nearly transparent.
        mBody.setAlpha(0.01f);
        mBody.setScaleY(0.01f);
        mBody.setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mBody, "scaleY", 0.01f, 1f))
                .with(ObjectAnimator.ofFloat(mBody, "alpha", 0.01f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(ANIM_DURATION);
        // The listener receives this view; expand and mBody are package-private, so classes in
        // this package can reach them.
        set.addListener(new ExpandEndListener(this));
        set.start();
    }

    private void collapse() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mBody, "scaleY", 1f, 0f))
                .with(ObjectAnimator.ofFloat(mBody, "alpha", 1f, 0f));
        // Collapsing speeds up toward zero, while expanding slows down toward full size.
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(ANIM_DURATION);
        set.addListener(new CollapseEndListener(this));
        set.start();
    }
}
