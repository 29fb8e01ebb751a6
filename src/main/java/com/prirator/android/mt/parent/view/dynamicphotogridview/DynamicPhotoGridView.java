/*
 * Displays photo identifiers in a NoScrollGridView through DynamicPhotoAdapter and reports taps on
 * them. setData works out the square cell side from the column count, spacing and available width,
 * keeps its own list of identifiers and hands the data to the adapter. onItemClick looks up the
 * tapped position in that list and passes the identifier and the whole list to the listener. Each
 * constructor runs the same steps in order: inflate, create the adapter, attach it, register the
 * click listener.
 */
package com.prirator.android.mt.parent.view.dynamicphotogridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态照片展示
 */
public class DynamicPhotoGridView extends FrameLayout implements AdapterView.OnItemClickListener {

    private NoScrollGridView mGridView;
    private DynamicPhotoAdapter mAdapter;
    private Context mContext;
    private ArrayList<String> mFileIds;
    private OnPhotoItemClickListener mListener;

    public void setListener(OnPhotoItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller also change what later
     * clicks report.
     */
    public List<String> getmFileIds() {
        return mFileIds;
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(int position,String imageId,ArrayList<String> mFileIds);
    }

    public DynamicPhotoGridView(Context context) {
        super(context);
        initView(context);
        initData();
        initListener();
    }

    public DynamicPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
        initListener();
    }

    public DynamicPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener();
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_selected_photo, this);
        mGridView = (NoScrollGridView) findViewById(R.id.photo_gv);
        mAdapter = new DynamicPhotoAdapter(mContext);
    }

    private void initData() {
        mFileIds = new ArrayList<>();
        mGridView.setAdapter(mAdapter);
    }

    private void initListener() {
        mGridView.setOnItemClickListener(this);
    }

    public void setData(List<String> datas, int gridNumber, int dividerWidth, int parentWidth) {
        // Example: parentWidth 330, gridNumber 3, dividerWidth 15 gives (330 - 2 * 15) / 3 = 100.
        // Integer division drops any remainder, and a gridNumber of 0 throws ArithmeticException.
        int ivWidth = (parentWidth - (gridNumber - 1) * dividerWidth) / gridNumber;
        // datas must not be null. Unlike the adapter, this list is cleared even when datas is
        // empty.
        mFileIds.clear();
        mFileIds.addAll(datas);
        mGridView.setHorizontalSpacing(dividerWidth);
        mGridView.setVerticalSpacing(dividerWidth);
        // A transparent selector removes the grid's default press highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter.setDataList(datas,ivWidth);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check covers the case where this list is shorter than the adapter's. For
        // example, after setData with an empty list the adapter keeps its old items while this
        // list is empty, so those taps are ignored.
        if(mListener != null && position < mFileIds.size()){
            mListener.onPhotoItemClick(position,mFileIds.get(position),mFileIds);
        }
    }
}
