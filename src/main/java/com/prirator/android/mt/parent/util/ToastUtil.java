/*
 * Shows custom centred toasts with an optional icon. Every public method ends in show(), which
 * moves itself to the main thread if needed. show() then cancels the previous toast and remembers
 * the new one in a static field, so only the latest message stays visible. Warning and success
 * variants differ only in the icon. makeText shows text only and uses the long duration.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;

/**
 * 应用内的提示：Focus 为警示提示（失败、注意），Ok 为成功提示，均居中显示，带图标。
 * 同一时间只显示最新的一条；可在任意线程调用。
 */
public class ToastUtil {

    /**
     * Handler on the main looper, used to re-run show() when it is called from another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The last toast shown; it is only read and written on the main thread, because show() posts
     * itself there first.
     */
    private static Toast sToast;

    private ToastUtil() {
    }

    /**
     * 警示提示
     */
    public static void showFocusToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showFocusToast(context, context.getString(resId));
    }

    /**
     * 警示提示
     */
    public static void showFocusToast(Context context, String msg) {
        show(context, msg, R.drawable.base_toast_focus, Toast.LENGTH_SHORT);
    }

    /**
     * 成功提示
     */
    public static void showOkToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showOkToast(context, context.getString(resId));
    }

    /**
     * 成功提示
     */
    public static void showOkToast(Context context, String msg) {
        show(context, msg, R.drawable.base_toast_ok, Toast.LENGTH_SHORT);
    }

    /**
     * 成功提示，用应用上下文显示，界面关闭后仍可见
     */
    public static void showOkToastWithoutActivity(Context context, int resId) {
        if (context == null) {
            return;
        }
        // Falls back to the passed context when getApplicationContext() returns null. show()
        // performs the same lookup again.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        show(app, app.getString(resId), R.drawable.base_toast_ok, Toast.LENGTH_SHORT);
    }

    /**
     * 警示提示，用应用上下文显示，界面关闭后仍可见
     */
    public static void showFocusToastWithoutActivity(Context context, String msg) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        show(app, msg, R.drawable.base_toast_focus, Toast.LENGTH_SHORT);
    }

    /**
     * 清除缓存成功的提示
     */
    public static void showCleanCacheSuccessToast(Context context) {
        showOkToast(context, R.string.base_clean_cache_success);
    }

    /**
     * 在当前界面上显示一条消息文字（无图标，显示时间较长），例如应用在前台时收到的推送
     */
    public static void makeText(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity, text, 0, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int iconRes, final int duration) {
        // A null or empty message shows nothing, so a string resource that resolves to "" is
        // silently dropped.
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        // Called off the main thread, the same arguments are posted to the main Handler and the
        // call returns at once; the toast appears later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, iconRes, duration);
                }
            });
            return;
        }
        // Cancelling first makes a quick second call replace the first message instead of queuing
        // behind it.
        if (sToast != null) {
            sToast.cancel();
        }
        // The toast is built on the application context, so the kept reference holds no screen.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(app, msg, duration);
        View view = LayoutInflater.from(app).inflate(R.layout.base_toast, null);
        ImageView icon = (ImageView) view.findViewById(R.id.base_toast_icon);
        // iconRes 0 means no icon. makeText uses it, and the icon view is then removed from the
        // layout with GONE.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.base_toast_text)).setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Stored only after show(), so the next call can cancel this toast.
        sToast = toast;
    }
}
