/*
 * Slides the upper part of a login page up while the keyboard is open, on screens too short to
 * show the content. The constructor measures the logo container and the moving block at their
 * natural size, then compares twice their combined height plus 100dp with the screen height minus
 * the status bar. openKeyBoard and closeKeyBoard animate only when the content fails that test.
 */
package com.prirator.android.mt.parent.biz;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.util.ActivityUtil;

/**
 * 该类在页面高度不足以在键盘出现时完整显示内容的情况下，
 * 在键盘出现的时候做动画处理，只让整个页面的上半部分上移
 *
 */
public class LoginAnimationService{
    
    private Context context;
    private RelativeLayout logoContainer;
    private RelativeLayout rlTranslateObject;
    private float translateDistance;
    private int keyboardHeight;
    private float totalVisibleHeight;
    private float activityHeight;

    public LoginAnimationService(Context context,RelativeLayout logoContainer,RelativeLayout rlTranslateObject){
        this.context = context;
        this.logoContainer = logoContainer;
        this.rlTranslateObject = rlTranslateObject;
        
        measure(this.logoContainer);
        // The logo's measured height sets how far the views move up and is also part of the height
        // test.
        this.translateDistance = this.logoContainer.getMeasuredHeight();
        Log.i("loginAnim","translateDistance="+translateDistance);
        measure(this.rlTranslateObject);
        Log.i("loginAnim","rlTranslateObject height="+this.rlTranslateObject.getMeasuredHeight());
        // Example: a 300px logo, a 500px block and 100dp at 300px give 1100px; on an activity area
        // of 1845px, 2×1100=2200 is larger, so the animations run.
        this.totalVisibleHeight = this.translateDistance + this.rlTranslateObject.getMeasuredHeight() + ActivityUtil.dip2px(this.context, 100);
        //上方logo区域不动的状态下，总高度+100dp
        Log.i("LoginAnim","totalVisibleHeight="+totalVisibleHeight);
        this.activityHeight = ActivityUtil.getScreenHeight(context)-ActivityUtil.getStatusBarHeight(context);
        Log.i("LoginAnim","activityHeight="+activityHeight);
    }
    
    /**
     * 测量组件
     * @param view
     */
    public void measure(View view) {
        // UNSPECIFIED with size 0 lets each view report its natural size before layout, so the
        // constructor can measure views that have not been laid out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }
    
    public void setKeyboardHeight(int keyboardHeight){
        this.keyboardHeight = keyboardHeight;
    }
    
    /**
     * 当键盘打开时逻辑处理
     */
    public void openKeyBoard()  {
        // The same test guards both directions, so open and close either both animate or neither
        // does.
        if(!(2*this.totalVisibleHeight <= this.activityHeight)){        
            AnimatorSet animatorSet = new AnimatorSet();
            // The logo fades out while both views move up by the logo's height together over
            // 200ms, keeping their relative positions.
            animatorSet.playTogether(ObjectAnimator.ofFloat(logoContainer,"alpha",1f,0f),ObjectAnimator.ofFloat(logoContainer, "translationY", 0, -translateDistance),ObjectAnimator.ofFloat(rlTranslateObject,"translationY",0,-translateDistance));
            animatorSet.setDuration(200).start();
        }
    }

    /**
     * 当键盘关闭时逻辑处理
     */
    public void closeKeyBoard(){
        if(!(2*this.totalVisibleHeight <= this.activityHeight)){
            AnimatorSet animatorSet = new AnimatorSet();
            // Reverses the open animation: both views start at -translateDistance and return to 0
            // as the logo fades back in.
            animatorSet.playTogether(ObjectAnimator.ofFloat(logoContainer,"alpha",0f,1f),ObjectAnimator.ofFloat(logoContainer, "translationY", -translateDistance,0),ObjectAnimator.ofFloat(rlTranslateObject, "translationY", -translateDistance, 0));
            animatorSet.setDuration(200).start();
        }
    }
    
}
