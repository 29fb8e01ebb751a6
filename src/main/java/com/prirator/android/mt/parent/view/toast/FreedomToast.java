/*
 * Shows an arbitrary view as a toast-style window for a number of seconds. A Toast is created only
 * to take its view and gravity, which init copies into window layout parameters. show adds the
 * view straight to the WindowManager and schedules cancel to remove it after the given time.
 * cancel can also be called earlier.
 */
package com.prirator.android.mt.parent.view.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.prirator.android.components.mt.sdk.util.TaskUtil;

import java.util.concurrent.TimeUnit;

public class FreedomToast {
    private long time;
    private WindowManager wdm;
    private WindowManager.LayoutParams params;
    private View mView;

    private FreedomToast(Context context, View view, long time, int gravity) {
        wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, 0, 0);
        toast.setView(view);
        init(time, toast);
    }

    private void init(long time, Toast toast) {
        mView = toast.getView();
        params = new WindowManager.LayoutParams();
        params.gravity = toast.getGravity();

        // A horizontal or vertical fill gravity is turned into a weight of 1 on that axis, so the
        // window stretches in that direction.
        if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            params.horizontalWeight = 1.0f;
        }

        if ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            params.verticalWeight = 1.0f;
        }

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        toast.getView().getAnimation();
        params.windowAnimations = -1;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        // The window takes neither focus nor touches, so input goes to whatever lies beneath, and
        // the screen stays on while the toast is shown.
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.time = time;
    }

    /**
     * The time is measured in seconds, because show schedules removal with TimeUnit.SECONDS.
     */
    public static FreedomToast makeView(Context context, View view, int time, int gravity) {
        return new FreedomToast(context, view, time, gravity);
    }

    public void show() {
        wdm.addView(mView, params);

        // 在指定秒数后自动移除
        TaskUtil.schedule(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, time, TimeUnit.SECONDS);
    }

    public void cancel() {
        try {
            // Errors from removal are swallowed, so a manual cancel followed by the scheduled one
            // does no harm.
            wdm.removeView(mView);
        } catch (Throwable t) {

        }
    }

}
