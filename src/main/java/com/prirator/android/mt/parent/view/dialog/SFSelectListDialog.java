/*
 * Shows a full-width bottom sheet whose options sit in a scrolling ListView fed by an
 * ArrayAdapter. Picking a row dismisses the sheet and then passes the row position to the
 * listener; the cancel view only dismisses. The listener is looked up at click time, so setting it
 * after construction still works.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的列表选择框，条目多时可滚动。点选一项后关闭并回调其下标。
 */
public class SFSelectListDialog extends Dialog {

    public interface SFSelectListDialogItemSelected {
        void onItemSelected(int position);
    }

    private SFSelectListDialogItemSelected mListener;

    public SFSelectListDialog(Context context, List<String> data) {
        super(context, R.style.vw_dialog_bottom);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vw_dialog_select_list);
        ListView listView = (ListView) findViewById(R.id.vw_select_list_lv);
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // list gives an empty sheet.
        List<String> items = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView;
        // SFSelectDialog also casts this same layout to TextView.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.vw_item_select, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(position);
                }
            }
        });
        findViewById(R.id.vw_select_list_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Clearing the decor view's padding removes the inset around the content, so the sheet
            // spans the full width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void setOnItemSelectedListener(SFSelectListDialogItemSelected listener) {
        this.mListener = listener;
    }
}
