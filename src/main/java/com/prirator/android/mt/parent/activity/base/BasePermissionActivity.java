/*
 * Adds a runtime-permission step to BaseActivity. Each request first tests permissions with
 * lacksPermission and either calls hasPermission at once or asks the system. The system's answer
 * is passed unchanged to the subclass's requestPermissionsResult, which decides what to do next.
 */
package com.prirator.android.mt.parent.activity.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.prirator.android.mt.parent.biz.BasePresenter;

/**
 * 需要运行时权限的页面基类。
 * <p>
 * 申请：{@link #reqPermission(String, int)} / {@link #reqPermissions(String[], int)}，权限都已具备时直接回调
 * {@link #hasPermission()}；否则向系统申请，结果交给 {@link #requestPermissionsResult(int, String[], int[])}，
 * 子类在其中判断结果，授权后调用 hasPermission，拒绝时调用 {@link #showPermissionRationale(String, int)} 说明原因。
 * 用户选择了"不再询问"时可用 {@link #jumpToPermissionSetting(Context)} 打开本应用的系统设置页。
 */
public abstract class BasePermissionActivity<P extends BasePresenter> extends BaseActivity<P> {

    /**
     * 所需权限都已具备
     */
    public abstract void hasPermission();

    /**
     * 权限被拒绝后向用户说明为什么需要它
     *
     * @param permission  被拒绝的权限
     * @param requestCode 申请时的请求码
     */
    public abstract void showPermissionRationale(String permission, int requestCode);

    /**
     * 系统返回的申请结果
     */
    public abstract void requestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults);

    /**
     * 申请一项权限；已具备时直接调用 hasPermission
     */
    public void reqPermission(String permission, int requestCode) {
        // When the permission is missing, the answer arrives later through
        // onRequestPermissionsResult, not here.
        if (lacksPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            hasPermission();
        }
    }

    /**
     * 一起申请多项权限（结果的顺序与参数相同）；都已具备时直接调用 hasPermission
     */
    public void reqPermissions(String[] permissions, int requestCode) {
        // Stops at the first missing permission but requests the whole array, granted ones
        // included, so grantResults lines up with the caller's list. For example, [camera granted,
        // storage missing] requests both. An empty array calls hasPermission at once.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        hasPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super runs first so the parent classes still handle the result before the subclass sees
        // it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 打开本应用在系统设置中的详情页，用户可在那里打开权限
     */
    public void jumpToPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:<name>" URI selects this app's details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context needs a new task, or the framework
            // refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
