/*
 * Shows a full-width bottom sheet of text options built from a String array, plus a separate
 * cancel view. Each rebuild replaces every row, tags each row with its index and colours the
 * highlighted one differently. Any click dismisses the sheet; an option click then passes its
 * index to the listener, while cancel reports nothing.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 底部弹出的选项框（如"拍照/相册"），点选一项后关闭并回调其下标
 */
public class SFSelectDialog extends Dialog implements View.OnClickListener {

    public interface SFSelectDialogListener {
        /**
         * @param which 被点击选项的下标
         */
        void selectDialogitemClick(int which);
    }

    private final LinearLayout mItemsLl;
    /**
     * Never null, because setSelectData swaps null for an empty array, so refreshItems can always
     * loop over it.
     */
    private String[] mData = new String[0];
    /** Highlighted item, -1 for none. */
    private int mSelectIndex = -1;
    private SFSelectDialogListener mListener;

    public SFSelectDialog(Context context) {
        super(context, R.style.vw_dialog_bottom);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_dialog_select);
        mItemsLl = (LinearLayout) findViewById(R.id.vw_select_items_ll);
        findViewById(R.id.vw_select_cancel).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Resets the highlight to -1, so setSelectIndex has to be called after this, not before.
     */
    public SFSelectDialog setSelectData(String[] data) {
        mData = data == null ? new String[0] : data;
        mSelectIndex = -1;
        refreshItems();
        return this;
    }

    /**
     * 高亮当前已选的一项
     */
    public SFSelectDialog setSelectIndex(int index) {
        // There is no range check: an index outside the data, such as -1 or data.length,
        // highlights nothing.
        mSelectIndex = index;
        refreshItems();
        return this;
    }

    public SFSelectDialog setListener(SFSelectDialogListener listener) {
        this.mListener = listener;
        return this;
    }

    private void refreshItems() {
        // Rows are rebuilt from scratch on each call, so old rows and their listeners do not pile
        // up.
        mItemsLl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mData.length; i++) {
            // A 1-pixel divider goes before every row but the first, so three options give five
            // children: row, divider, row, divider, row.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(getContext().getResources().getColor(R.color.vw_divider));
                mItemsLl.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = (TextView) inflater.inflate(R.layout.vw_item_select, mItemsLl, false);
            item.setText(mData[i]);
            // onClick reads this boxed index back; dividers get no tag and no listener.
            item.setTag(i);
            item.setTextColor(getContext().getResources().getColor(
                    i == mSelectIndex ? R.color.vw_text_link : R.color.vw_text_dark));
            item.setOnClickListener(this);
            mItemsLl.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, cancel included; the cancel view returns before its tag is
        // read.
        dismiss();
        if (v.getId() == R.id.vw_select_cancel) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof Integer && mListener != null) {
            mListener.selectDialogitemClick((Integer) tag);
        }
    }
}
