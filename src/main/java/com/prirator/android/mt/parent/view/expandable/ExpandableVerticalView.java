/*
 * Shows a header row, with a title and optional right-hand text, above a vertical list of added
 * views, and toggles the list's body with a 200 ms scale-and-fade animation when the header is
 * tapped. The expand flag starts true and is written only by setDefaultExpand and the animation
 * end handlers, so a tap acts on the last settled state. setDefaultExpand jumps straight to a
 * state without animation and resets the alpha and scale left over from a collapse.
 */
package com.prirator.android.mt.parent.view.expandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
 * 可纵向展开/收起的分组：标题行（左标题、右侧说明）下面是条目列表，点标题行展开或收起
 */
public class ExpandableVerticalView extends LinearLayout implements View.OnClickListener {

    private static final long ANIM_DURATION = 200L;

    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mContainer;
    private View mBody;

    /** True while the body is open; it changes when an animation ends. */
    private final AtomicBoolean expand = new AtomicBoolean(true);

    public ExpandableVerticalView(Context context) {
        this(context, null);
    }

    public ExpandableVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.vw_expandable_vertical, this, true);
        mTitleTv = (TextView) findViewById(R.id.vw_expandable_title_tv);
        mRightTv = (TextView) findViewById(R.id.vw_expandable_right_tv);
        mContainer = (LinearLayout) findViewById(R.id.vw_expandable_container_ll);
        // mBody and mContainer are looked up by different ids; the animations act on mBody, while
        // items go into mContainer.
        mBody = findViewById(R.id.vw_expandable_body);
        // The listener sits on the header row, which is why onClick checks for this id.
        findViewById(R.id.vw_expandable_title_rl).setOnClickListener(this);
    }

    /**
     * 按调用顺序加到列表末尾
     */
    public void addItem(View view) {
        mContainer.addView(view);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * Makes the right-hand text visible again even after setRightGone.
     */
    public void setRightText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(VISIBLE);
    }

    /**
     * 不显示右侧说明
     */
    public void setRightGone() {
        mRightTv.setVisibility(GONE);
    }

    /**
     * @param expand true展开，false收起（无动画）
     */
    public void setDefaultExpand(boolean expand) {
        this.expand.set(expand);
        // A finished collapse leaves alpha and scale at 0, so both are reset to 1 here; without
        // this, expanding without animation would show an invisible body.
        mBody.setAlpha(1f);
        mBody.setScaleY(1f);
        mBody.setVisibility(expand ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vw_expandable_title_rl) {
            // A tap while an animation runs sees the flag from before that animation, so it starts
            // the same direction again.
            if (expand.get()) {
                collapse();
            } else {
                expand();
            }
        }
    }

    private void expand() {
        // A pivot at the top edge makes the body grow downward from the header rather than from
        // its centre.
        mBody.setPivotY(0);
        // Alpha and scale are preset before the body becomes visible, since a finished collapse
        // leaves both at 0.
        mBody.setAlpha(0.01f);
        mBody.setScaleY(0.01f);
        mBody.setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mBody, "scaleY", 0.01f, 1f))
                .with(ObjectAnimator.ofFloat(mBody, "alpha", 0.01f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(ANIM_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The state flips only here, and alpha and scale are pinned to exactly 1 whether
                // the animation finished or was cut short.
                expand.set(true);
                mBody.setAlpha(1f);
                mBody.setScaleY(1f);
            }
        });
        set.start();
    }

    private void collapse() {
        mBody.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mBody, "scaleY", 1f, 0f))
                .with(ObjectAnimator.ofFloat(mBody, "alpha", 1f, 0f));
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(ANIM_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expand.set(false);
                // GONE frees the body's layout space once it has shrunk; alpha and scale stay at 0
                // until expand() or setDefaultExpand resets them.
                mBody.setVisibility(GONE);
            }
        });
        set.start();
    }
}
