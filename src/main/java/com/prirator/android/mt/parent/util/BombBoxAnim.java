/*
 * Slides the ll_message panel inside a PersonalView up into view or down out of view, and records
 * in the static isView flag whether such a view is showing. Showing adds the whole view to the
 * activity's content, hiding removes it from its parent once the slide-down ends, and clearView
 * removes it at once with no animation.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.R;

/**
 * 创建框显示屏幕动画
 */
public class BombBoxAnim {

    public static boolean isView = false;

    /**
     * UNSPECIFIED specs give the height the layout wants with no parent limit; it serves as the
     * slide distance, so the panel starts or ends fully below its resting place.
     */
    public static int getHeight(LinearLayout llMessage){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        llMessage.measure(w, h);
        return llMessage.getMeasuredHeight();
    }
	/**
	 * 消息框 底部动画【⬇ 顶部】
	 * @param activity {@link Activity} 
	 * @param view {@link View}
	 */
	public static void getAnimDownToTop(Activity activity,final PersonalView view){
        isView = true;
        final LinearLayout llMessage= (LinearLayout) view.findViewById(R.id.ll_message);
        int height = getHeight(llMessage);
        llMessage.clearAnimation();
        // Moves from height pixels below up to the laid-out position over 300 ms; fillAfter holds
        // the end position, and the animation begins when the view is first drawn after
        // addContentView.
        Animation anim = new TranslateAnimation(0.0F, 0.0F, height, 0.0F);
        anim.setFillAfter(true);
		anim.setDuration(300);
        llMessage.setAnimation(anim);
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 消息框 顶部动画 【 底部 ⬇】
	 * @param view {@link View}
	 */
	public static void getAnimTopToDown(final PersonalView view){
        isView = false;
        final LinearLayout llMessage= (LinearLayout) view.findViewById(R.id.ll_message);
        int height = getHeight(llMessage);
        llMessage.clearAnimation();
        Animation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, height);
        anim.setFillAfter(true);
        anim.setDuration(300);
        llMessage.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

	}
	
	/**
	 * 清楚存在 的view
	 * @param view {@link View}
	 */
	public static void clearView(PersonalView view){
		// A null view is ignored; a non-null view must still be attached, because its parent is
		// cast and used without a check.
		if(view != null){
			((ViewGroup) view.getParent()).removeView(view);
            isView = false;
		}
	}
	

}
