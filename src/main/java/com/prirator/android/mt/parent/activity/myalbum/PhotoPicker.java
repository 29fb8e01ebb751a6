/*
 * Lists gallery image paths from MediaStore in a grid, optionally led by a camera cell, and
 * returns up to mMaxSelectable chosen paths. PhotoPickerBuilder packs the options into a Bundle,
 * and onCreate reads them back with defaults. loadPhotos then fills mPhotos, and refreshState sets
 * the done counter and the empty message. mPhotos and mSelected are shared with PhotoGridAdapter,
 * which shifts positions by one when the camera cell is shown. A tap starts the camera, opens a
 * preview in LocalPhotoBrowserActivity, or toggles the picture, and toggle redraws both the grid
 * and the counter.
 */
package com.prirator.android.mt.parent.activity.myalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks pictures from the phone's gallery (MediaStore). Started through the builder:
 * <pre>
 * PhotoPicker.builder().setPhotoCount(9).setSelectedCount(2).setShowCamera(false).start(activity, 102);
 * </pre>
 * RESULT_OK carries the chosen file paths as the string list KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Key of the ArrayList of chosen paths in the RESULT_OK intent.
     */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    /**
     * These option keys are written by PhotoPickerBuilder and read back in onCreate.
     */
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SELECTED_COUNT = "SELECTED_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_GRID_COLUMN = "column";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_CAN_DO_PREVIEW = "CAN_DO_PREVIEW";

    private static final int DEFAULT_MAX_COUNT = 9;
    private static final int DEFAULT_COLUMN = 3;

    private GridView mGridView;
    private TextView mDoneTv;
    private TextView mEmptyTv;
    private TextView mPreviewTv;

    /**
     * Paths shown in the grid, newest first; the adapter maps grid positions onto this list.
     */
    private final List<String> mPhotos = new ArrayList<String>();
    /**
     * Chosen paths, in the order they were chosen, which is also the order returned.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private PhotoGridAdapter mAdapter;

    /**
     * How many more pictures may be chosen (the caller's limit minus what it already holds).
     */
    private int mMaxSelectable;
    private boolean mShowCamera;
    private boolean mShowGif;
    private boolean mPreviewEnabled;
    private int mColumns;

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        Intent intent = getIntent();
        int photoCount = intent.getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        int selectedCount = intent.getIntExtra(EXTRA_SELECTED_COUNT, 0);
        // For example, a limit of 9 with 2 already held leaves 7. A caller already at or over its
        // limit gets 0, so toggle refuses every pick.
        mMaxSelectable = Math.max(photoCount - selectedCount, 0);
        // Unless told otherwise, the camera cell is shown, GIFs are hidden and a tap opens the
        // preview.
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mShowGif = intent.getBooleanExtra(EXTRA_SHOW_GIF, false);
        mPreviewEnabled = intent.getBooleanExtra(EXTRA_PREVIEW_ENABLED, true);
        // Clamped to at least 1, because getView divides the screen width by this value.
        mColumns = Math.max(intent.getIntExtra(EXTRA_GRID_COLUMN, DEFAULT_COLUMN), 1);
        boolean canDoPreview = intent.getBooleanExtra(EXTRA_CAN_DO_PREVIEW, false);

        mGridView = (GridView) findViewById(R.id.photo_picker_gv);
        mDoneTv = (TextView) findViewById(R.id.photo_picker_done_tv);
        mEmptyTv = (TextView) findViewById(R.id.photo_picker_empty_tv);
        mPreviewTv = (TextView) findViewById(R.id.photo_picker_preview_tv);
        findViewById(R.id.photo_picker_back_tv).setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mPreviewTv.setOnClickListener(this);
        mPreviewTv.setVisibility(canDoPreview ? View.VISIBLE : View.GONE);

        mGridView.setNumColumns(mColumns);
        mAdapter = new PhotoGridAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // loadPhotos runs after mAdapter is set, since it notifies the adapter at the end.
        loadPhotos();
        refreshState();
    }

    /**
     * The gallery's pictures, newest first.
     */
    private void loadPhotos() {
        mPhotos.clear();
        // DATA gives the file path and MIME_TYPE lets GIFs be filtered out; cursor columns 0 and 1
        // follow this order.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mime = cursor.getString(1);
                // Rows without a path are always skipped, and "image/gif" rows are skipped unless
                // GIFs were asked for.
                if (path == null || (!mShowGif && "image/gif".equals(mime))) {
                    continue;
                }
                // Only entries whose file exists on disk are listed, so the grid and the returned
                // paths point at existing files.
                if (new File(path).isFile()) {
                    mPhotos.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No permission to read the gallery: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refreshState() {
        mDoneTv.setText(String.format(Locale.getDefault(), getString(R.string.photo_picker_done),
                mSelected.size(), mMaxSelectable));
        // Done and preview stay disabled until at least one picture is chosen.
        mDoneTv.setEnabled(!mSelected.isEmpty());
        mPreviewTv.setEnabled(!mSelected.isEmpty());
        // The empty message shows only when there are no pictures and no camera cell to fill the
        // grid.
        mEmptyTv.setVisibility(mPhotos.isEmpty() && !mShowCamera ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera shown, grid position 0 is the camera cell, not a picture.
        if (mShowCamera && position == 0) {
            // The photo arrives at the caller through the camera broadcast.
            startActivity(new Intent(this, CameraActivity.class));
            // The picker itself closes with RESULT_CANCELED, so the caller gets no paths through
            // this result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String path = mAdapter.getItem(position);
        // In preview mode a tap opens the whole gallery list at this picture, and choosing is done
        // with the check mark set up in getView.
        if (mPreviewEnabled) {
            openPreview(mPhotos, path);
        } else {
            toggle(path);
        }
    }

    private void toggle(String path) {
        // Tapping a chosen path removes it. Adding is refused with a toast once mSelected.size()
        // reaches mMaxSelectable; with 7 allowed, the eighth pick is refused.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxSelectable) {
            Toast.makeText(this, R.string.photo_max_count, Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        // Redraws the check marks and the done counter.
        mAdapter.notifyDataSetChanged();
        refreshState();
    }

    private void openPreview(List<String> files, String current) {
        Intent intent = new Intent(this, LocalPhotoBrowserActivity.class);
        // The list is copied into a new ArrayList, the type this string-list extra takes.
        intent.putStringArrayListExtra(LocalPhotoBrowserActivity.EXTRA_FILES, new ArrayList<String>(files));
        intent.putExtra(LocalPhotoBrowserActivity.EXTRA_CURRENT, current);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_picker_back_tv) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.photo_picker_done_tv) {
            // Matches the disabled state that refreshState sets while nothing is chosen.
            if (mSelected.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            // A copy of mSelected is returned, in the order the pictures were chosen.
            data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, new ArrayList<String>(mSelected));
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.photo_picker_preview_tv) {
            if (!mSelected.isEmpty()) {
                // Previews only the chosen pictures, opening at the first one chosen.
                openPreview(mSelected, mSelected.get(0));
            }
        }
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one extra cell when the camera is shown.
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Shifts back by one past the camera cell. onItemClick and getView both return before
            // calling this for the camera cell at position 0.
            return mPhotos.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its old visibilities and listener, so each branch below sets
            // them again.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoPicker.this).inflate(R.layout.item_photo_picker, parent, false);
            }
            // Square cells across the screen width.
            int size = getResources().getDisplayMetrics().widthPixels / mColumns;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView photoIv = (ImageView) convertView.findViewById(R.id.photo_picker_item_iv);
            final ImageView checkIv = (ImageView) convertView.findViewById(R.id.photo_picker_item_check_iv);
            TextView cameraTv = (TextView) convertView.findViewById(R.id.photo_picker_item_camera_tv);
            if (mShowCamera && position == 0) {
                cameraTv.setVisibility(View.VISIBLE);
                photoIv.setVisibility(View.GONE);
                checkIv.setVisibility(View.GONE);
                return convertView;
            }
            cameraTv.setVisibility(View.GONE);
            photoIv.setVisibility(View.VISIBLE);
            checkIv.setVisibility(View.VISIBLE);
            final String path = getItem(position);
            Glide.with(PhotoPicker.this).load(new File(path)).centerCrop().into(photoIv);
            // The check mark reflects whether this path is in mSelected on every bind.
            checkIv.setImageResource(mSelected.contains(path)
                    ? R.drawable.album_radiobt_selected : R.drawable.album_radiobt_unselected);
            // Each bind sets a new listener holding this cell's path, so a recycled view never
            // toggles the picture it showed before.
            checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            return convertView;
        }
    }

    /**
     * Options of the picker; each setter returns the builder.
     */
    public static class PhotoPickerBuilder {

        /**
         * Options collected here become the intent extras; any key left unset falls back to
         * onCreate's defaults.
         */
        private final Bundle mOptions = new Bundle();

        /**
         * The most pictures the caller holds in all.
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mOptions.putInt(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /**
         * How many the caller already holds; only the rest can be chosen.
         */
        public PhotoPickerBuilder setSelectedCount(int selectedCount) {
            mOptions.putInt(EXTRA_SELECTED_COUNT, selectedCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mOptions.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mOptions.putBoolean(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            mOptions.putInt(EXTRA_GRID_COLUMN, columnCount);
            return this;
        }

        /**
         * true: a tap on a picture opens it large (the check mark chooses it); false: a tap
         * chooses it.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mOptions.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /**
         * Shows a button that opens the chosen pictures large.
         */
        public PhotoPickerBuilder setCanDoPreview(boolean canDoPreview) {
            mOptions.putBoolean(EXTRA_CAN_DO_PREVIEW, canDoPreview);
            return this;
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, PhotoPicker.class);
            // putExtras copies every option in the bundle into the intent.
            intent.putExtras(mOptions);
            return intent;
        }

        public void start(Activity activity, int requestCode) {
            // The result returns to this activity's onActivityResult under requestCode.
            activity.startActivityForResult(getIntent(activity), requestCode);
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            // Started from the fragment so the fragment's onActivityResult receives the result;
            // the context is used only to build the intent.
            fragment.startActivityForResult(getIntent(context), requestCode);
        }
    }
}
