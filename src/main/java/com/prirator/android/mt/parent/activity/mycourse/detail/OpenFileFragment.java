/*
 * Shows the images of one course file as a scrolling list and opens them in a full-screen photo
 * browser. initData reads a TeachingSnapshotRecord and a child id from the arguments, builds a
 * ShowFileAdapter with the record's content type and asks OpenFilePresenter to load. The presenter
 * reports back through the IOpenFileView callbacks, and showDetails fills the adapter. Taps act on
 * the adapter's per-row load state. Scrolling to the end can show a one-time toast when the
 * record's document size is above the adapter's row cap.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.biz.mycourse.detail.IOpenFileView;
import com.prirator.android.mt.parent.biz.mycourse.detail.OpenFilePresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.constant.FileType;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

/**
 * @description: 打开文件
 *
 */
public class OpenFileFragment extends BaseFragment<OpenFilePresenter> implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, IOpenFileView, SFLoadingView.LoadingRefreshListener {

    private ListView mListView;
    private ShowFileAdapter mAdapter;
    /**
     * Kept after initData so onScroll can compare its content type and document size with the row
     * cap; it stays null when the arguments carry no record.
     */
    private TeachingSnapshotRecord record;

    /**
     * The Bundle should hold the record under "course_res_data" and the child id under "childId",
     * the keys initData reads.
     */
    public static Fragment newInstance(final Bundle args) {
        OpenFileFragment fragment = new OpenFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(final Context context, final View view, final Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.lv_file);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is attached before the arguments are checked, so the view callbacks are
        // wired even when no record arrives and nothing is requested.
        presenter = new OpenFilePresenter(false);
        presenter.attachView(this);
        if (getArguments() != null) {
            record = (TeachingSnapshotRecord) getArguments().getSerializable("course_res_data");
            // Without a record there is no adapter, no scroll listener and no load request.
            if (record == null) {
                return;
            }
            String childId = getArguments().getString("childId");
            String recordId = record.getTeachingSnapshotRecordId();
            // The content type sets the adapter's row cap: 20 for PDF or Word, 35 for anything
            // else.
            mAdapter = new ShowFileAdapter(this, record.getContentType());
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(this);
            presenter.initData(childId, recordId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_open_file;
    }

    @Override
    public String getName() {
        return "浏览文件";
    }

    @Override
    public void loadingStart() {
        mLoadView.showLoading();
    }

    @Override
    public void loadingComplete() {
        mLoadView.setGone();
    }

    @Override
    public void toastErr(String err) {
        ToastUtil.showFocusToast(getContext(), err);
    }

    @Override
    public void showErr(String err) {
        mLoadView.showErr(err);
    }

    @Override
    public void showDetails(final List<CourseResDetail> details) {
        mAdapter.setDataList(details);
    }

    @Override
    public void doRefresh() {
        // Retry from the loading view's error state; it asks the presenter to fetch the teaching
        // record again rather than re-reading the arguments.
        presenter.getTeachingRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A failed row is rebound by calling getView with the clicked view as convertView, which
        // clears its old Glide request and starts a new one. A row that is still loading ignores
        // the tap.
        if (mAdapter.isLoadingFailed(position)) {
            mAdapter.getView(position, view, mListView);
        } else if (mAdapter.isLoadingComplete(position)) {
            // The browser needs at least one image id. The lists passed on hold every loaded
            // detail, not only the capped rows.
            if (mAdapter.getFileIds() == null || mAdapter.getFileIds().size() == 0)
                return;
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // The tapped row's type6 id tells the browser which image to show first.
            data.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, mAdapter.getItem(position).getImages().getType6());
            data.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, mAdapter.getFileIds());
            data.putStringArrayList(Constants.NET_ORIGINAL_PHOTO_FILES_KEY, mAdapter.getRawFileIds());
            data.putInt(Constants.NET_PHOTO_SOURCE, 2);
            data.putInt(Constants.NET_PHOTO_SHOW_TYPE, 1);
            intent.putExtras(data);
            intent.setClass(getContext(), NetPhotoBrowserActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Set once the size toast has shown, so the toast appears at most once per fragment instance.
     */
    boolean isShow = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible: for example, first 30, 5 visible and 35 total gives
        // 35 >= 35.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // A totalItemCount of 0 skips the check until the adapter has rows.
            if (record != null && totalItemCount != 0 && !isShow) {
                FileType type = FileType.parse(record.getContentType());
                if (type == FileType.PDF || type == FileType.WORD) {
                    // These limits match the adapter's row caps, so the toast fires only when the
                    // record's document size is above the cap for its type.
                    if (record.getDocumentSize() > 20) {
                        ToastUtil.showFocusToast(getContext(), R.string.to_web_download);
                        isShow = true;
                    }
                } else {
                    if (record.getDocumentSize() > 35) {
                        ToastUtil.showFocusToast(getContext(), R.string.to_web_download);
                        isShow = true;
                    }
                }

            }
        }
    }

}
