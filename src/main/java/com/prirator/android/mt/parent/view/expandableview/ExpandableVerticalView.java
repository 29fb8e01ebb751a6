/*
 * Shows a titled, collapsible panel that callers fill with child views through addItem; tapping
 * the title row animates the body open or closed when expansion is allowed. Children go into an
 * inner container view, while the animations act on the body view. onClick reads the expand flag
 * to choose an animation, and each animation writes the flag only when it ends. setDefaultExpand
 * sets both the flag and the body at once without animating.
 */
package com.prirator.android.mt.parent.view.expandableview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 带纵向展开动画的列表view
 */
public class ExpandableVerticalView extends LinearLayout implements View.OnClickListener{

    private LinearLayout mContainer;
    private RelativeLayout mBody;
    private TextView tvTitle;
    private TextView tvRight;

    private Context context;
    private boolean expandable = true;
    /**
     * Starts true to match an open body; during the 200 ms of an animation it still holds the
     * state from before the tap.
     */
    private AtomicBoolean expand = new AtomicBoolean(true);

    public ExpandableVerticalView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_vertical_expandable_view, this);
        this.context = context;
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right_title);
        mContainer = (LinearLayout) findViewById(R.id.ll_container);
        mBody = (RelativeLayout) findViewById(R.id.rl_container);
        findViewById(R.id.rl_title).setOnClickListener(this);
    }

    public void addItem(View view) {
        // Views are appended to the container in call order; nothing here removes them.
        mContainer.addView(view);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置右边侧标题
     * @param str
     */
    public void setRightText(String str) {
        tvRight.setText(str);
    }

    /**
     * @param expand 默认展开或折叠,true代表展开;false代表折叠
     */
    public void setDefaultExpand(boolean expand) {
        // Sets the state without animation; opening also restores the body's alpha and scale.
        if (expand) {
            this.expand.set(true);
            mBody.setAlpha(1);
            mBody.setScaleY(1);
            mBody.setVisibility(VISIBLE);
        } else {
            this.expand.set(false);
            mBody.setVisibility(GONE);
        }
    }

    /**
     * @param expandable 是否可展开
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        // Expandability and the visible state are set together: true opens the body, false
        // collapses it.
        setDefaultExpand(expandable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                // With expandable false the tap does nothing, leaving the body as setExpandable
                // left it.
                if (expandable) {
                    if (expand.get()) {
                        contract();
                    } else {
                        expand();
                    }
                }
                break;
        }
    }

    /**
     * 展开
     */
    private void expand() {
        AnimatorSet set = new AnimatorSet();
        // Becoming visible at the same near-zero values the animators begin from avoids a jump,
        // and it resets the zeros left by contract.
        mBody.setAlpha(0.009f);
        mBody.setScaleY(0.009f);
        mBody.setVisibility(VISIBLE);
        ObjectAnimator expands = ObjectAnimator.ofFloat(mBody, "scaleY", 0.009f, 1f);
        ObjectAnimator appear = ObjectAnimator.ofFloat(mBody, "alpha", 0.009f, 1f);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200L);
        set.play(expands).with(appear);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops this listener from the finished set; each tap builds a fresh set, so
                // nothing else reuses it.
                animation.removeAllListeners();
                expand.set(true);
                // Ends at exactly 1 so the body rests fully sized and opaque.
                mBody.setAlpha(1);
                mBody.setScaleY(1);
            }
        });
        set.start();
    }

    /**
     * 缩回
     */
    private void contract() {
        AnimatorSet set = new AnimatorSet();
        // Collapses scale and alpha to 0 with acceleration; these zeros stay on the body until the
        // next opening resets them.
        ObjectAnimator contract = ObjectAnimator.ofFloat(mBody, "scaleY", 1f, 0f);
        ObjectAnimator disappear = ObjectAnimator.ofFloat(mBody, "alpha", 1f, 0f);
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(200L);
        set.play(contract).with(disappear);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expand.set(false);
                // GONE hides the body and takes it out of layout.
                mBody.setVisibility(GONE);
            }
        });
        set.start();
    }
}
