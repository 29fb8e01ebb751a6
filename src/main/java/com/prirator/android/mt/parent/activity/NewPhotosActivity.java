/*
 * Shows the device's JPEG and PNG images from one album folder in a four-column grid. The grid
 * serves two modes: single pick for an avatar, or multi-select up to a maximum count. When no
 * album data is held, onStart runs a worker thread that queries MediaStore and groups each image
 * by a derived folder name in mFolderMap, also adding some images to a recent-pictures bucket.
 * That thread then builds and sorts mFolders and posts an EventBus event, and onEventMainThread
 * fills the adapter with the list stored under the current title. Selections collect in
 * mReplyFiles, which commit hands to FocusTeachData. Back passes the folder list on to
 * PhotoFolderActivity or to the caller as a result.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.main.work.WorkReplyActivity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.NewPhotosAdapter;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.animation.PicturesItemAnimator;
import com.prirator.android.mt.parent.biz.WorkReplyBiz;
import com.prirator.android.mt.parent.conf.PictureFolderPinyinComparator;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.PhotoFolder;
import com.prirator.android.mt.parent.model.PhotoImage;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.DeviceInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.NativeImageLoader;
import com.prirator.android.mt.parent.util.SerializableMap;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.view.AutoLoadRecyclerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewPhotosActivity extends AbstractBaseActivity implements View.OnClickListener {
    /**
     * 本页新选中的图片数量
     */
    private int newSelectedCount = 0;
    /**
     * Selected images keyed by their adapter position (boxed Integer), valued by
     * WorkReplyBiz.setReplyImg. The LinkedHashMap keeps the order of selection for
     * ShowPhotoActivity and FocusTeachData.
     */
    private Map<Object, Object> mReplyFiles;
    /**
     * The value "avatar" switches to single-pick mode: the selector and the bottom toolbar are
     * hidden, and a click opens PersonalPhotoActivity.
     */
    private String from;
    /**
     * Maps a folder display name to its images. It also holds the recent-pictures key, and one
     * PhotoImage may sit in two lists. It is filled on the loader thread and read on the main
     * thread only after COMPLETE_LOADING_PHOTO_FOLDERS arrives.
     */
    private HashMap<String, List<PhotoImage>> mFolderMap;

    private Button opShow;
    private Button opCommit;

    /**
     * Upper bound on previously selected plus newly selected images; it defaults to 4 when the
     * intent has no value.
     */
    private int maxCount;
    /**
     * The adapter also answers selection state per position, which onMultiChoice uses to decide
     * between select and deselect.
     */
    private NewPhotosAdapter mAdapter;
    private AutoLoadRecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private String mFolderTitle;
    /**
     * One PhotoFolder per mFolderMap key, sorted by PictureFolderPinyinComparator, and passed back
     * through the intent by conveyFolderData.
     */
    private ArrayList<PhotoFolder> mFolders;
    /**
     * -1：最近图片
     */
    private int folder_type;
    /**
     * Images chosen before this screen opened. It is written back unchanged on back, but as the
     * new total on commit.
     */
    private int selectedCount;
    /**
     * Set on the main thread before the worker starts and cleared in the worker's finally block,
     * so onStart cannot start a second concurrent load.
     */
    private volatile boolean mLoadingImages;

    /**
     * The result is both the screen title and the key used to pick the grid's list out of
     * mFolderMap, so it must match a key built in loadImages.
     */
    public String getFolderTitle() {
        return mFolderTitle == null ? getString(R.string.recent_pictures) : mFolderTitle;
    }

    /**
     * initEmptyData must run first so the maps exist. getIntentData must precede the toolbar and
     * grid setup, because those read from, maxCount and selectedCount.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_photos);
        initEmptyData();
        getIntentData();
        initTitle();
        initBottomToolbar();
        initRecyclerView();
    }

    private void initEmptyData() {
        mReplyFiles = new LinkedHashMap<>();
        mFolderMap = new HashMap<>();
        mFolders = new ArrayList<>();
    }

    private void getIntentData() {
        from = getIntent().getStringExtra("pic_selector_start_from");
        // A value of -1 means the recent-pictures view with a title from resources. Otherwise the
        // folder name extra is the title; a missing type reads as 0.
        folder_type = getIntent().getIntExtra("pic_selector_type", 0);
        if(folder_type == -1){
            mFolderTitle =  getString(R.string.recent_pictures);
        }else {
            mFolderTitle = getIntent().getStringExtra("pic_selector_folder_name");
        }
        maxCount  = getIntent().getIntExtra("pic_selector_max_count",4);
        selectedCount  = getIntent().getIntExtra("pic_selector_current_count",0);
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getFolderTitle());
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText(getString(R.string.login_tv_dialog_left));
    }

    /**
     * In avatar mode opShow and opCommit are never assigned. This is harmless because clicks in
     * that mode go to onSelectAvatar, and the button-updating methods are reached only from the
     * multi-select path.
     */
    private void initBottomToolbar() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.activity_new_photos_rl_tools);
        if("avatar".equals(from)){
            toolbar.setVisibility(View.GONE);
        }else {
            LinearLayout container = (LinearLayout) findViewById(R.id.activity_new_photos_ll_recycle_container);
            // The -1 values are MATCH_PARENT for both width and height; the bottom margin keeps
            // 50dp under the grid container while the toolbar is visible.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,-1);
            int _50dp = (int) ActivityUtil.dip2px(this,50f);
            params.setMargins(0,0,0,_50dp);
            container.setLayoutParams(params);
            toolbar.setVisibility(View.VISIBLE);
            opShow = (Button) findViewById(R.id.activity_new_photos_btn_show);
            opShow.setOnClickListener(this);
            opCommit = (Button) findViewById(R.id.activity_new_photos_btn_commit);
            opCommit.setOnClickListener(this);
            changeBottomSureButtonText();
        }
    }

    private void initRecyclerView() {
        mAdapter = new NewPhotosAdapter();
        if("avatar".equals(from)){
            mAdapter.hideSelector();
        }
        mAdapter.set_1dp((int) ActivityUtil.dip2px(this, 1f));
        // The target size comes from the same four columns that the GridLayoutManager below uses,
        // so the decoded bitmaps match the cell width.
        mAdapter.setImageTargetSize(calculateIvItemSpec());
        mAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.i("photo_position",String.valueOf(position));
                if("avatar".equals(from)){
                    onSelectAvatar(v,position);
                }else {
                    onMultiChoice(v,position);
                }
            }
        });
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.activity_new_photos_recycle_photos);
        mRecyclerView.setHasFixedSize(true);
        // The span count must stay equal to spanCount in calculateIvItemSpec, or the cell size and
        // the image target size drift apart.
        mLayoutManager = new GridLayoutManager(this,4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new PicturesItemAnimator());
        mRecyclerView.setOnPauseListenerParams(NativeImageLoader.getInstance(), true, true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to this screen does not query again once both collections are non-empty, and a
        // load already in flight is not duplicated.
        if(!hasAlbumData() && !mLoadingImages) {
            loadImages();
        }
    }

    private boolean hasAlbumData() {
        return mFolderMap != null && mFolders != null && mFolderMap.size() > 0 && mFolders.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 500 from an activity started here is forwarded to this screen's caller
        // with the same code, and this screen closes.
        if (resultCode == 500) {
            LogUtils.LOGD("NewPhotosActivity", "onActivityResult RESULT_CODE_UPDATE_AVATAR_SUCCESS");
            setResult(500);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载图片，放入mFoldermap里
     */
    private void loadImages() {
        Log.d("NewPhotosActivity","loadImages()");
        // The flag is set before the thread starts, so an onStart that arrives while the thread is
        // still being scheduled already sees the load in progress.
        mLoadingImages = true;
        TurnMessageUtil.showTurnMessage(R.string.photo_preparing, this);
        new Thread(new Runnable() {
            public void run() {
                // 外部存储中图片的uri
                Uri pictureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver pictureContentResolver = NewPhotosActivity.this
                        .getContentResolver();
                // 只查询jpeg和png图片
                Cursor cursor = null;
                try {
                    // Sorting by DATE_MODIFIED descending makes each list in mFolderMap
                    // newest-first as rows are appended. As a result, get(0) in setupFolders is
                    // the newest image.
                    String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
                    cursor = pictureContentResolver.query(pictureUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "= ?",
                            new String[]{"image/jpeg", "image/png"}, orderBy
                                    + " desc");
                    if (cursor == null) {
                        return;
                    }
                    while (cursor.moveToNext()) {
                        // 获得图片的路径
                        String path = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // DATE_MODIFIED is in seconds. Casting to long before multiplying avoids
                        // int overflow: 1500000000 s becomes 1500000000000 ms, matching
                        // File.lastModified, which addSpecialFolderPhoto compares against.
                        Integer lastModifiedSecond = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        // 获得图片的父目录名称
                        String folderName = getFolderName(path);
                        PhotoImage pi = new PhotoImage();
                        pi.setImagePath(path);
                        pi.setImageId(id);
                        pi.setLastModified((long)lastModifiedSecond * 1000);
                        // A null or empty folder name drops the image from per-folder lists. It
                        // can still join recent pictures only through shouldAddIntoRecentPicture,
                        // which also rejects null.
                        if (shouldHaveOwnFolder(folderName)) {
                            if (!mFolderMap.containsKey(folderName)) {
                                List<PhotoImage> childList = new ArrayList<>();
                                childList.add(pi);
                                mFolderMap.put(folderName, childList);
                            } else {
                                mFolderMap.get(folderName).add(pi);
                            }
                        }
                        // 过滤掉[其他]类目下的folder
                        if (shouldAddIntoRecentPicture(folderName)) {
                            // The recent-pictures key is the same resource string that
                            // getFolderTitle falls back to, so the recent view finds this list.
                            String recent_picture = getString(R.string.recent_pictures);
                            if (!mFolderMap.containsKey(recent_picture)) {
                                List<PhotoImage> childList = new ArrayList<>();
                                childList.add(pi);
                                mFolderMap.put(recent_picture, childList);
                            } else {
                                mFolderMap.get(recent_picture).add(pi);
                            }
                        }
                    }
                    // The cursor is set to null after closing so the finally block does not close
                    // it a second time.
                    cursor.close();
                    cursor = null;

                    // 根据mFolderMap生成文件夹列表
                    setupFolders(mFolderMap);
                    // This runs after setupFolders because it appends screenshot files and
                    // rebuilds the screenshots and recent entries in mFolders, removing any
                    // existing entry that mFolders reports as contained.
                    addSpecialFolderPhoto(mFolderMap);
                    sort(mFolders);
                    // The maps are filled on this worker thread, and the UI reads them only after
                    // this event arrives on the main thread. A null cursor returns without
                    // posting it; an exception posts it from the catch block.
                    EventBus.getDefault().post(Event.COMPLETE_LOADING_PHOTO_FOLDERS);

                } catch (Exception e) {
                    // 加载失败时也通知加载结束，关掉加载提示
                    Log.e("NewPhotosActivity", "loadImages failed", e);
                    EventBus.getDefault().post(Event.COMPLETE_LOADING_PHOTO_FOLDERS);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Cleared in finally so that every exit clears it, including the early return
                    // on a null cursor. Otherwise a later onStart could load again.
                    mLoadingImages = false;
                }
            }
        }).start();
    }

    private boolean shouldAddIntoRecentPicture(String folderName) {
        // Only images whose derived name equals the screenshots or DCIM resource strings, or
        // equals "Pictures" ignoring case, join recent pictures. For example, a file directly in
        // Pictures/ keeps the parent name "Pictures" and qualifies.
        return folderName != null &&
                (folderName.equals(getString(R.string.folder_name_screenshots)) ||
                        folderName.equals(getString(R.string.folder_name_dcim)) ||
                        folderName.equalsIgnoreCase("Pictures"));
    }

    /**
     * 文件夹名非空时，图片归入自己的类目
     * @param folderName
     * @return
     */
    private boolean shouldHaveOwnFolder(String folderName) {
        // getFolderName returns "" for files directly in the storage root, so those images get no
        // folder of their own.
        return folderName != null && !folderName.equals("");
    }

    /**
     * 根据图片路径获取图片父目录名称
     * @param path
     * @return
     */
    private String getFolderName(String path) {

        // The default is the immediate parent directory name. It applies to paths outside the SD
        // path, to two-level paths under an unlisted top folder (such as App/x.jpg giving "App"),
        // and to unmatched Pictures or Tencent subpaths.
        String folderName = new File(path).getParentFile().getName();
        String sdPath = DeviceInfoUtil.getSDPath();
        if (sdPath != null && path.startsWith(sdPath) && path.length() > sdPath.length()) {
            int sdPathLength = sdPath.length();
            // Skips the SD path plus one character, assumed to be the separator. With an SD path
            // of /storage/emulated/0, the path /storage/emulated/0/DCIM/Camera/a.jpg gives folders
            // [DCIM, Camera, a.jpg].
            String remain= path.substring(sdPathLength + 1);
            String[] folders = remain.split(File.separator);
            if(folders.length == 1){
                //直接在Storage跟目录
                folderName = "";
            }else if(folders.length > 1){
                if(folders[0].equals("Download")){
                    folderName = getString(R.string.folder_name_download);
                }else if(folders[0].equals("Camera")){
                    folderName = getString(R.string.folder_name_dcim);
                }else if(folders[0].equals("DCIM")){
                    // DCIM/Screenshots/x.png maps to screenshots. DCIM/Camera/x.jpg and a plain
                    // DCIM/x.jpg both map to the DCIM name.
                    if(folders.length > 2 && folders[1].equals("Screenshots")) {
                        folderName = getString(R.string.folder_name_screenshots);
                    }else {
                        folderName = getString(R.string.folder_name_dcim);
                    }
                }else if(folders[0].equals("Pictures")){
                    if(folders.length > 2 && folders[1].equals("Screenshots")) {
                        folderName = getString(R.string.folder_name_screenshots);
                    }
                }else if(folders[0].equals(ImgLoaderUtil.focusTeachImage)){
                    folderName = getString(R.string.folder_name_focus_teach);
                }else if(folders[0].equalsIgnoreCase("Tencent")){
                    if(folders.length > 2 && folders[1].equalsIgnoreCase("QQfile_recv")) {
                        folderName = getString(R.string.folder_name_qqfile_recv);
                    }
                }else if(folders.length > 2){
                    //多级目录中含有图片类子目录时只取一级文件夹名，否则为null
                    for (int i = 1;i < folders.length - 1;i++){
                        // The loop scans only the middle segments. For App/cache/img/x.jpg,
                        // "cache" fails, then "img" matches, giving "App".
                        String s = folders[i];
                        if(isImageFolder(s)){
                            folderName = folders[0];
                            break;
                        }
                        // The null is set only after the last middle segment fails. For
                        // App/a/x.jpg, i=1 is also the last middle index, so the result is null
                        // and the image is left out of all folders.
                        if(i + 1 == folders.length - 1){
                            folderName = null;
                        }
                    }
                }
            }
        }
        return folderName;
    }

    /**
     * The comparison ignores case, so "IMG" and "Pictures" also count as image folders.
     */
    private boolean isImageFolder(String s) {
        return s.equalsIgnoreCase("img") || s.equalsIgnoreCase("pic") || s.equalsIgnoreCase("image") || s.equalsIgnoreCase("picture") || s.equalsIgnoreCase("images") || s.equalsIgnoreCase("pictures");
    }

    /**
     * 更新文件夹列表
     * @param mGroupMap
     */
    private void setupFolders(HashMap<String, List<PhotoImage>> mGroupMap) {
        // An empty map leaves mFolders unchanged. Every list in the map was created with one
        // element, so get(0) below cannot fail on an empty list.
        if (mGroupMap.size() == 0) {
            return;
        }
        for (Map.Entry<String, List<PhotoImage>> mGroupEntry : mGroupMap.entrySet()) {
            PhotoFolder mImageFolder = new PhotoFolder();
            String key = mGroupEntry.getKey();
            mImageFolder.setBucketName(key);

            mImageFolder.setCount(mGroupEntry.getValue().size());
            // Because the cursor order is newest first, the cover path is the most recently
            // modified image in that folder.
            mImageFolder.setFirstImagePath(mGroupEntry.getValue().get(0)
                    .getImagePath());
            mFolders.add(mImageFolder);
        }

    }

    /**
     * 将存储根目录下/Photo/Screenshots/中的图片加入截图文件夹和最近图片
     * @param mFolderMap
     */
    private void addSpecialFolderPhoto(HashMap<String, List<PhotoImage>> mFolderMap) {
        // Reads the file system directly rather than MediaStore, so these PhotoImage objects carry
        // no image id.
        String sdPath = DeviceInfoUtil.getSDPath();
        if(sdPath == null){
            return;
        }
        File folder = new File(sdPath + "/Photo/Screenshots/");
        if (folder.exists() && folder.isDirectory()) {
            File[] listFiles = folder.listFiles();
            for (File subFile : listFiles) {
                if (subFile.isFile()) {
                    String fileName = subFile.getName();
                    // The suffix test is case-sensitive, so ".JPG" files are skipped.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||fileName.endsWith(".png")) {
                        PhotoImage pi = new PhotoImage();
                        pi.setImagePath(subFile.getAbsolutePath());
                        pi.setLastModified(subFile.lastModified());
                        if (mFolderMap.get(getString(R.string.folder_name_screenshots)) != null) {
                            mFolderMap.get(getString(R.string.folder_name_screenshots)).add(pi);
                        } else {
                            List<PhotoImage> childList = new ArrayList<>();
                            childList.add(pi);
                            mFolderMap.put(getString(R.string.folder_name_screenshots), childList);
                        }
                        if (mFolderMap.get(getString(R.string.recent_pictures)) != null) {
                            mFolderMap.get(getString(R.string.recent_pictures)).add(pi);
                        } else {
                            List<PhotoImage> childList = new ArrayList<>();
                            childList.add(pi);
                            mFolderMap.put(getString(R.string.recent_pictures), childList);
                        }
                    }
                }
            }
            //Screenshots
            List<PhotoImage> picList = mFolderMap.get(getString(R.string.folder_name_screenshots));
            // Both lists are re-sorted newest first in milliseconds, which merges the appended
            // files into the cursor-ordered entries. This happens only when the directory exists;
            // otherwise the lists keep cursor order.
            if (picList != null && picList.size() > 0) {
                Collections.sort(picList, new Comparator<PhotoImage>() {
                    @Override
                    public int compare(PhotoImage lhs, PhotoImage rhs) {
                        return lhs.getLastModified() > rhs.getLastModified() ? -1
                                : (lhs.getLastModified() < rhs.getLastModified() ? 1 : 0);
                    }
                });
                PhotoFolder mImageFolder = new PhotoFolder();
                mImageFolder.setBucketName(getString(R.string.folder_name_screenshots));

                mImageFolder.setCount(picList.size());
                mImageFolder.setFirstImagePath(picList.get(0).getImagePath());
                // The entry built by setupFolders has a stale count and cover. It is removed only
                // if PhotoFolder equality matches it, and then appended with the merged values.
                if (mFolders.contains(mImageFolder)) {
                    mFolders.remove(mImageFolder);
                }
                mFolders.add(mImageFolder);
            }
            //RecentPicture
            List<PhotoImage> pictureList = mFolderMap.get(getString(R.string.recent_pictures));
            if (pictureList != null && pictureList.size() > 0) {
                Collections.sort(pictureList, new Comparator<PhotoImage>() {
                    @Override
                    public int compare(PhotoImage lhs, PhotoImage rhs) {
                        return lhs.getLastModified() > rhs.getLastModified() ? -1
                                : (lhs.getLastModified() < rhs.getLastModified() ? 1 : 0);
                    }
                });
                PhotoFolder mImageFolder = new PhotoFolder();
                mImageFolder.setBucketName(getString(R.string.recent_pictures));

                mImageFolder.setCount(pictureList.size());
                mImageFolder.setFirstImagePath(pictureList.get(0).getImagePath());
                if (mFolders.contains(mImageFolder)) {
                    mFolders.remove(mImageFolder);
                }
                mFolders.add(mImageFolder);
            }
        }
    }

    /**
     * The final folder order is whatever PictureFolderPinyinComparator, built with this context,
     * defines.
     */
    private void sort(List<PhotoFolder> mFolders) {
        PictureFolderPinyinComparator comparator = new PictureFolderPinyinComparator(this);
        Collections.sort(mFolders, comparator);
    }

    /**
     * A null or empty list, such as a title absent from the map, leaves the grid empty. The cast
     * works because every list in the map is created as an ArrayList.
     */
    private void firstInsertAdapterData(ArrayList<PhotoImage> images) {
        if(images != null && images.size() > 0) {
            mAdapter.setData(images);
            mAdapter.notifyItemRangeInserted(0, images.size());
            mLayoutManager.onItemsAdded(mRecyclerView, 0, images.size());
        }
    }

    /**
     * 头像模块处理点击图标
     * @param v
     * @param position
     */
    private void onSelectAvatar(View v, int position) {
        // The request code is 0; a result of 500 from the started screen is handled in
        // onActivityResult.
        Intent i = new Intent();
        i.setClass(this, PersonalPhotoActivity.class);
        i.putExtra("pos", "album");
        i.putExtra("path", mAdapter.getItem(position).getImagePath());
        startActivityForResult(i, 0);
    }

    /**
     * 图片多选处理，数量不超过maxCount，单张最大10M
     */
    private void onMultiChoice(View v, int position) {
        ImageView iv_pic = (ImageView) v.findViewById(R.id.iv_photo);
        ImageView iv_selected = (ImageView) v.findViewById(R.id.iv_selector);
        // A disabled image ignores the click, leaving counts and the map untouched.
        if(!iv_pic.isEnabled()){
            return;
        }
        // The count is raised before checking so that beyondMaxCount sees the prospective total.
        // Example: selectedCount 2, maxCount 4, newSelectedCount 2 rises to 3, total 5 > 4, so it
        // is reverted with a toast.
        if (!mAdapter.isItemSelected(position)) {
            //未选择图片，点击之后选中

            newSelectedCount ++;
            if (beyondMaxCount()) {
                //超过数量上限，复原并提示
                newSelectedCount --;
                DialogMessage.showToast(this, R.string.photo_max_count);
            } else if (imageFileBeyond10MB(mAdapter.getItem(position).getImagePath())) {
                //文件过大，复原，提示：文件大于10M，无法添加
                newSelectedCount --;
                DialogMessage.showToast(this, R.string.photo_max_length);
            } else {
                mAdapter.setItemSelected(position);
                // The semi-transparent black filter marks a selected cell; deselecting removes it
                // with setColorFilter(null).
                iv_pic.setColorFilter(Color.parseColor("#77000000"));
                iv_selected.setImageResource(R.drawable.album_radiobt_selected);
                addAnimation(iv_selected);
                // Keyed by position, so the same position always replaces or removes its own entry
                // on deselect.
                mReplyFiles.put(position, WorkReplyBiz.setReplyImg(mAdapter.getItem(position)));
            }
        } else {
            //选择图片，点击之后取消选中
            mAdapter.setItemUnSelected(position);
            iv_pic.setColorFilter(null);
            iv_selected.setImageResource(R.drawable.album_radiobt_unselected);
            mReplyFiles.remove(position);
            newSelectedCount --;
        }
        changeBottomSureButtonText();
        changeBottomToolButtonsColor();
    }

    /**
     * Both axes scale together from 0.5 up to 1.3 and back down to 1 within 150 ms, so the
     * selector ends at its normal size.
     */
    private void addAnimation(View view) {
        float[] vaules = new float[]{0.5f,0.6f,0.7f,0.8f,0.9f,1f,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules)
        );
        set.setDuration(150);
        set.start();
    }

    /**
     * 更新底部确定按钮的文字
     */
    private void changeBottomSureButtonText() {
        // The format gets two integers: the total (earlier plus new) and maxCount.
        opCommit.setText(String.format(getString(R.string.sure_format), getPhotoCount(),maxCount));
    }

    /**
     * 根据有无选中的图片来修改底部两个按钮的状态和颜色
     */
    private void changeBottomToolButtonsColor() {
        // Earlier selections do not enable the buttons; only images added on this screen do.
        // Before the first click, the buttons keep their layout state.
        if (noNewImageSelected()) {
            opShow.setTextColor(getResources().getColor(R.color.task_transparent_black_xxl));
            opCommit.setTextColor(getResources().getColor(R.color.task_transparent_black_xxl));
            opShow.setEnabled(false);
            opCommit.setEnabled(false);
        } else {
            opShow.setTextColor(getResources().getColor(R.color.task_black));
            opCommit.setTextColor(getResources().getColor(R.color.task_white));
            opShow.setEnabled(true);
            opCommit.setEnabled(true);
        }
    }

    /**
     * 选中图片数量已经超过最大上限
     *
     * @return
     */
    private boolean beyondMaxCount() {
        // The limit is inclusive: a total equal to maxCount is allowed.
        return getPhotoCount() > maxCount;
    }

    /**
     * 指定图片文件是否已经超过上限10M
     *
     * @param imgPath
     * @return
     */
    private boolean imageFileBeyond10MB(String imgPath) {
        File imgFile = new File(imgPath);
        long fileSizeM = imgFile.length() / 1024 / 1024;
        long fileSizeK = imgFile.length() % (1024 * 1024);
        // Example: exactly 10×1048576 bytes gives M=10 and K=0, so it is allowed; one byte more
        // gives K=1, so it is rejected. A missing file has length 0 and passes.
        if ((fileSizeM == 10 && fileSizeK > 0) || fileSizeM > 10) {
            return true;
        }
        return false;
    }

    private boolean noNewImageSelected() {
        return newSelectedCount == 0;
    }

    /**
     * The sum drives both the limit check and the count shown on the commit button.
     */
    private int getPhotoCount() {
        return newSelectedCount + selectedCount;
    }

    /**
     * 根据屏幕宽度和列数计算出imageView的大小
     *
     * @return
     */
    private int calculateIvItemSpec() {
        int screenWidth = ActivityUtil.getScreenWidth(this);
        int spanCount = 4;
        int spacing = (int) ActivityUtil.dip2px(this, 4f);
        int spacingTotal = spacing * (spanCount - 1);
        // Example: width 1080px at density 3 gives spacing 12, total 36, and a cell of (1080−36)/4
        // = 261px.
        return (screenWidth - spacingTotal) / spanCount;
    }

    @Override
    public void onBackPressed() {
        back(1);
    }

    /**
     * 返回
     *
     * @param pos (1:返回 ； 2:右上角按钮)
     */
    private void back(int pos) {
        // Writes back only the previous count, because the selections made here are discarded on
        // back.
        getIntent().putExtra("pic_selector_current_count", selectedCount);
        clearViews();
        switch (pos) {
            case 1:
                // Recent pictures opens PhotoFolderActivity with this intent, which carries the
                // folder list. Folder type 0 returns result 1 with the list instead. Any other
                // type only finishes.
                if(folder_type == -1){
                    conveyFolderData();
                    startActivity(getIntent().setClass(this, PhotoFolderActivity.class));
                } else if(folder_type == 0){
                    conveyFolderData();
                    setResult(1,getIntent());
                }
                break;
            case 2:
                setResult(2,getIntent());
                break;
        }
        finish();
    }

    private void clearViews() {
        // The count is read before clear so the removal notification covers the items that were
        // actually shown.
        int oldItemCount = mAdapter.getItemCount();
        mAdapter.clear();
        mAdapter.notifyItemRangeRemoved(0,oldItemCount);
        mLayoutManager.onItemsRemoved(mRecyclerView, 0, oldItemCount);
    }

    /**
     * 传递文件夹列表到图片文件夹
     */
    private void conveyFolderData() {
        // Before loading finishes, the intent carries no folder list. The put compiles only
        // because PhotoFolder is Parcelable.
        if (hasAlbumData()) {
            Bundle mBundle = new Bundle();
            mBundle.putParcelableArrayList("pic_folder_list", mFolders);
            getIntent().putExtras(mBundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_new_photos_btn_show:
                showSelectedPhotos();
                break;
            case R.id.activity_new_photos_btn_commit:
                commitSelectedPhotos();
                break;
            case R.id.ll_back:
                back(1);
                break;
            case R.id.tv_right:
                back(2);
                break;
        }
    }

    /**
     * mReplyFiles is wrapped in SerializableMap and put as a Parcelable so ShowPhotoActivity can
     * read the current selection.
     */
    private void showSelectedPhotos() {
        Bundle sBundle = new Bundle();
        Intent intent = new Intent();
        SerializableMap sMap = new SerializableMap();
        sMap.setMap(mReplyFiles);
        sBundle.putParcelable("replyfile", sMap);
        intent.setClass(this, ShowPhotoActivity.class);
        intent.putExtras(sBundle);
        startActivity(intent);
    }

    private void commitSelectedPhotos() {

        // 1 将图片放入ftd
        FocusTeachData data = FocusTeachData.getInstance();
        // The selection reaches the reply screen through the FocusTeachData singleton rather than
        // through intent extras.
        data.set_Obj(mReplyFiles);
        // On commit the new total is written, unlike back, which writes only the previous count.
        getIntent().putExtra("pic_selector_current_count", getPhotoCount());
        if(folder_type == -1){
            //最近图片：直接返回结果
            setResult(RESULT_OK,getIntent());
        } else {
            // 2 回到WorkReplyActivity
            ActivityManager.getInstance().popToActivity(WorkReplyActivity.class.getName());
            // After popping to WorkReplyActivity, the top activity gets this intent through a
            // direct onActivityResult call with request code 0 and RESULT_OK.
            Activity mLastActivty = ActivityManager.getInstance().getLastActivity();
            // 3 栈顶是WorkReplyActivity时，主动把结果交给它
            if(mLastActivty != null && mLastActivty instanceof WorkReplyActivity) {
                ((WorkReplyActivity) mLastActivty).onActivityResult(0, Activity.RESULT_OK, getIntent());
            }
        }
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.personal_photo);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case COMPLETE_LOADING_PHOTO_FOLDERS:
                TurnMessageUtil.hideTurnMessage();
                // Only COMPLETE_LOADING_PHOTO_FOLDERS is handled. The progress message is hidden
                // even when the load failed or found nothing, and the grid is filled only when
                // both collections are non-empty.
                if (mFolders != null && mFolderMap != null && mFolders.size() > 0 && mFolderMap.size() > 0) {
                    LogUtils.LOGD("NewPhotosActivity","handler async firstInsertData folders.size="+mFolders.size()+",mFolderMap.size"+mFolderMap.size());
                    firstInsertAdapterData((ArrayList<PhotoImage>) mFolderMap.get(getFolderTitle()));
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit path here (back, commit, the 500 result) passes through finish, so the loader
        // is released each time.
        super.finish();
        recycle();
    }

    private void recycle() {
        // The release runs on a TaskUtil task rather than the main thread, followed by a request
        // for garbage collection.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                NativeImageLoader.getInstance().release();
                System.gc();
            }
        });
    }
}
