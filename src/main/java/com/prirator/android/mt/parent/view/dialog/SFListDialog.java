/*
 * Shows a full-width dialog at the bottom of the screen that lists Child entries, with a check
 * icon on the selected row and dividers between rows. The constructor sizes the window, and
 * onCreate inflates the layout and wires up the adapter and click handling. The type passed at
 * construction controls both the row colour in getView and what a tap does. TYPE_LEAVE always
 * reports a selection. TYPE_ELECTRON_MSG reports a selection only for children holding the
 * "electron" permission and reports the rest as disabled. Any other type just closes the dialog.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt.Child;

import java.util.List;

/**
 * 自定义dialog
 *
 */

public class SFListDialog extends Dialog {

    /**
     * With this type a tap reports nothing to the listener, and the row text keeps the layout's
     * default colour.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ELECTRON_MSG = 1;
    public static final int TYPE_LEAVE = 2;

    private SFListDialogItemSelected listener;

    private ListView lvContainer;

    private TextView tvCancel;

    private List<Child> mList;

    private int mType = TYPE_DEFAULT;

    /**
     * Index of the row that shows the check icon; it starts at 0, so the first row is marked
     * unless setSelectedPosition is called before the list is drawn.
     */
    private int selectedPosition;

    private Context context;

    public SFListDialog(Context context, List<Child> mList, int type) {
        super(context, R.style.FilterDialogStyle);
        this.context = context;

        this.mList = mList;
        this.mType = type;

        // The window is set up before show: it sits at the bottom edge with no decor padding,
        // spans the screen width and is only as tall as its content.
        Window window = getWindow();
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

        setContentView(R.layout.view_list_dialog);

        lvContainer = (ListView) findViewById(R.id.lv_data_container);
        tvCancel = (TextView) findViewById(R.id.tv_sf_list_dialog_cancel);

        // Cancel closes the dialog without notifying the listener.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        initView();
    }

    private void initView() {
        ListDialogAdapter adapter = new ListDialogAdapter();
        lvContainer.setAdapter(adapter);
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mType == TYPE_LEAVE) {
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                } else if (mType == TYPE_ELECTRON_MSG) {
                    // getItemAtPosition goes through the adapter's getItem, so this is the same
                    // Child whose row was coloured in getView.
                    Child child = (Child) parent.getItemAtPosition(position);
                    if (hasElectronPer(child)) {
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onItemSelected(position);
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemDisabled(position);
                        }
                    }
                }
                // The dialog is dismissed after every tap, including taps on disabled rows and
                // under TYPE_DEFAULT, so the listener always runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }

    /**
     * The colours follow the same rules as taps: a tappable row gets the selected-tab colour and a
     * child without the permission gets the disabled colour. Any other type leaves the colour as
     * it is.
     */
    private void checkPermission(int mType, Child child, ViewHolder holder) {
        if (mType == TYPE_ELECTRON_MSG) {
            if (hasElectronPer(child)) {
                holder.mTv.setTextColor(ContextCompat.getColor(context, R.color.tab_txt_sel_color));
            } else {
                holder.mTv.setTextColor(ContextCompat.getColor(context, R.color.app_disable_color));
            }
        } else if (mType == TYPE_LEAVE) {
            holder.mTv.setTextColor(ContextCompat.getColor(context, R.color.tab_txt_sel_color));
        }
    }

    /**
     * Returns true only when the extend-permission array contains the exact string "electron"; a
     * null or empty array gives false. Example: for {"x", "electron"}, the loop returns true at
     * the second element.
     */
    private boolean hasElectronPer(Child child) {
        if (child.getExtendPerm() != null && child.getExtendPerm().length > 0) {
            String[] extendPerms = child.getExtendPerm();
            for (String str : extendPerms) {
                if ("electron".equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnItemSelectedListener(SFListDialogItemSelected listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; rows drawn after this call show the check icon at the new position.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public class ListDialogAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Child getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * When a recycled convertView is passed in, its tagged ViewHolder is reused; otherwise a
         * new row is inflated and tagged, so the findViewById lookups run once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sf_list_dialog,
                        null);
                holder = new ViewHolder();
                holder.mTv = (TextView) convertView.findViewById(R.id.list_dialog_tv);
                holder.mIv = (ImageView) convertView.findViewById(R.id.list_dialog_iv);
                holder.mDiver = convertView.findViewById(R.id.list_dialog_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Child child = getItem(position);
            holder.mTv.setText(child.getName());

            // Recycled rows have their icon reset explicitly, so only the row at selectedPosition
            // shows it.
            if (selectedPosition == position) {
                holder.mIv.setVisibility(View.VISIBLE);
            } else {
                holder.mIv.setVisibility(View.GONE);
            }

            // The divider is hidden on the last row: with 3 children, positions 0 and 1 show it
            // and position 2 does not.
            if (position < getCount() - 1) {
                holder.mDiver.setVisibility(View.VISIBLE);
            } else {
                holder.mDiver.setVisibility(View.GONE);
            }

            checkPermission(mType, child, holder);

            return convertView;
        }
    }

    class ViewHolder {
        TextView mTv;
        ImageView mIv;
        View mDiver;
    }

    /**
     * onItemDisabled is called only under TYPE_ELECTRON_MSG, for a child that lacks the "electron"
     * permission.
     */
    public interface SFListDialogItemSelected {
        void onItemSelected(int position);
        void onItemDisabled(int position);
    }

}
