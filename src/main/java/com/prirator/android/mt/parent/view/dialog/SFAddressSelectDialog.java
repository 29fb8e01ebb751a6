/*
 * Shows a full-width picker anchored to the bottom of the screen, built on AddressPickerView. When
 * the picker is confirmed, the dialog closes and hands the listener "中国 " followed by the chosen
 * province. The city, county and town values the picker reports are not passed on. The listener is
 * read only at confirm time, so it can be set before or after show().
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.pickaddressview.AddressPickerView;

/**
 * 描述：地址选择弹出层
 *
 */
public class SFAddressSelectDialog extends Dialog {
    private OnAddressChooseListener mListener;
    private AddressPickerView addressView;
    private Context context;

    public SFAddressSelectDialog(@NonNull Context context) {
        super(context, R.style.FilterDialogStyle);
        // The context must be an Activity, or the cast throws ClassCastException.
        setOwnerActivity((Activity) context);
        this.context = context;
        Window window = getWindow();
        // Bottom gravity together with full width and zero decor padding lays the dialog along the
        // bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_address_picker);
        addressView = (AddressPickerView) findViewById(R.id.apvAddress);
        // addressView exists only after setContentView, so the confirm listener is attached here
        // in onCreate.
        initDataAndListener();
    }

    private void initDataAndListener() {
        addressView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String province, String city, String county, String town) {
                // The dialog closes before the listener runs, and a null listener just closes it.
                dismiss();
                if (null != mListener) {
                    // 每次都在地址前拼上“中国”
                    mListener.addressChoosed("中国 " + province);
                }
            }
        });
    }

    public void setListener(OnAddressChooseListener listener) {
        this.mListener = listener;
    }

    public interface OnAddressChooseListener{
        void addressChoosed(String address);
    }
}
