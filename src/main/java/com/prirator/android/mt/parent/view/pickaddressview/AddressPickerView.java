/*
 * Picks one entry from a string-array resource and reports it when the confirm view is tapped.
 * Tapping a list row stores its index, shows that entry in the header text and refreshes the list
 * so ProvinceAdapter colors the chosen row differently. Confirm passes the chosen entry as the
 * first argument and empty strings for the other three.
 */
package com.prirator.android.mt.parent.view.pickaddressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 地址选择：从省级行政区列表中点选一项，点"确定"后回调。
 * 只有省一级数据，所以市、区县、乡镇回调为空串。
 */
public class AddressPickerView extends LinearLayout implements View.OnClickListener {

    public interface OnAddressPickerSureListener {
        void onSureClick(String province, String city, String county, String town);
    }

    private final String[] mProvinces;
    private final TextView mSelectedTv;
    private final ProvinceAdapter mAdapter;
    /**
     * -1 means nothing is picked yet.
     */
    private int mSelectedIndex = -1;
    private OnAddressPickerSureListener mListener;

    public AddressPickerView(Context context) {
        this(context, null);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.vw_address_picker, this, true);
        mProvinces = getResources().getStringArray(R.array.vw_provinces);
        mSelectedTv = (TextView) findViewById(R.id.vw_address_selected_tv);
        findViewById(R.id.vw_address_sure_tv).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.vw_address_lv);
        mAdapter = new ProvinceAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedIndex = position;
                mSelectedTv.setText(mProvinces[position]);
                // Redraws every row so the previous selection loses its highlight color.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Nothing is reported until a province has been picked.
        if (v.getId() == R.id.vw_address_sure_tv && mSelectedIndex >= 0 && mListener != null) {
            // The three lower levels are always "" here.
            mListener.onSureClick(mProvinces[mSelectedIndex], "", "", "");
        }
    }

    private class ProvinceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mProvinces.length;
        }

        @Override
        public Object getItem(int position) {
            return mProvinces[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; the row layout's root must be a TextView
            // for this cast.
            TextView item = (TextView) convertView;
            if (item == null) {
                item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vw_item_select, parent, false);
            }
            item.setText(mProvinces[position]);
            // The color reflects mSelectedIndex at draw time, which is why a selection triggers
            // notifyDataSetChanged.
            item.setTextColor(getResources().getColor(position == mSelectedIndex ? R.color.vw_text_link : R.color.vw_text_dark));
            return item;
        }
    }
}
