/*
 * Full-screen, swipeable viewer for a list of images, with an option to save the current one. Each
 * page may have a matching original image. The intent supplies the image ids, an optional parallel
 * list of original ids and the id to open on. Three flag arrays, indexed by page, tie the parts
 * together. The adapter and its loading listener write them, the page-change listener and the
 * raw-image button read them, and getCurrentUrl uses them to choose between a normal and an
 * original URL. Saving goes through ImgLoaderUtil, and the outcome arrives as an Event shown as a
 * toast.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.view.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DownloadImgActivity extends AbstractBaseActivity {
    private final String TAG = DownloadImgActivity.class.getSimpleName();
    private   ViewPager viewPager;
    private   TextView currentPageText;// 当前的页面索引
    private   ImageButton activity_notice_images_download;//用于下载图片
    private   TextView btnRawImage;//查看原图按钮

    private List<String> fileIds;// 图片的fileId
    private String firstFileId;// 外部传来的要显示的图片的fileId
    private int currentPage = 0;// 当前要显示的第几页
    private  List<String> rawFileIds; // 原图 Id
    private boolean isFormCourseImage = false;// 是否从课程表选择的图片过来

    /**
     * All three arrays are sized to fileIds and filled in initFlags, which must run before
     * setupRawImageBtn or any page loads.
     */
    private boolean[] imgDownloads;//图片是否显示了的标识数组
    private boolean[] hasRawImgId;//是否存在原图ID的标识数组
    private boolean[] rawBtnClicked;//原图按钮被点击的标识数组

    /**
     * Screen height divided by width; onLoadingComplete compares it with each image's own ratio.
     */
    private float mScreenPro;//手机屏幕宽高比

    @Override
    public void createInit(Bundle savedInstanceState) {

        // Hides the status bar; must come before setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notice_images);
        findViewsById();//绑定ID
        getExtras();

        LinearLayout mTips = (LinearLayout) findViewById(R.id.tipsBox);
        TextView totalPage = (TextView) findViewById(R.id.totalPage);
        if(onlyOneImage()){
            // 只有一张图片时不显示多页提示
            mTips.setVisibility(View.GONE);
        }
        // Uses the same match as the pager, falling back to 0 when firstFileId matches nothing.
        currentPage = getInitialization();//从通知或者课程表中获得要显示的当前图片
        // Pages are zero-based internally but shown from 1, so page 0 is shown as "1".
        currentPageText.setText(String.valueOf(currentPage+1));// 设置页数文字
        totalPage.setText(String.valueOf(fileIds.size()));
        /*初始化标识数组 */
        initFlags();
        // Called after initFlags because it indexes hasRawImgId.
        setupRawImageBtn(currentPage);
        // Must run before the adapter is set, since loaded images read mScreenPro.
        getScreenAtr();//获取屏幕信息
        PageAdapter adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        // Recomputes the same start page as currentPage, so the pager and the counter agree.
        int  position = getInitialization();//获取初始显示的页
        viewPager.setCurrentItem(position);//设置初始显示的页
        OverScrollDecoratorHelper.setUpOverScroll(viewPager);
        /*ViewPager的当前页面改变时会调用这个事件 */
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {// 滑动改变页面触发
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                currentPageText.setText("" + (currentPage+1));
                if(imgDownloads[position]){
                    activity_notice_images_download.setAlpha(1f);
                }else{
                    activity_notice_images_download.setAlpha(0.3f);
                }
                setupRawImageBtn(position);
            }
        });
    }

    private void initFlags() {
        imgDownloads = new boolean[fileIds.size()];
        //从来没有显示过
        hasRawImgId = new boolean[fileIds.size()];
        //是否存在的标志初始化为false
        rawBtnClicked = new boolean[fileIds.size()];
        //原图按钮是否被点击的标志初始化为false
        if(rawFileIds!=null){
            // count keeps the position in rawFileIds so that each flag lines up with the page of
            // the same index.
            int count = 0;
            for (String rawId : rawFileIds) {
                if(!StringUtils.isEmpty(rawId)){
                    hasRawImgId[count] = true;
                }
                count++;
            }
        }
    }

    /**
     * The button shows only when this page has an original id and that original is not yet cached
     * on disk; once cached, getCurrentUrl already serves the original.
     */
    private void setupRawImageBtn(int currentPage) {
        if(hasRawImgId[currentPage]){
            if(existRawImageFile(currentPage)){
                hideRawImageBtn();
            }else{
                visibleRawImageBtn();
            }
        }else{
            hideRawImageBtn();
        }
    }

    /**
     * 判断原图是否缓存了
     */
    private boolean existRawImageFile(int position){
        // Checks the loader's disk cache for the original's URL, not the normal one.
        return ImgLoaderUtil.existsOnDisk(CourseResUrlFormatter.formatRawImage(rawFileIds.get(position)));
    }
    /**
     * 获取控件
     */
    private void findViewsById() {
        viewPager = (ViewPager) findViewById(R.id.viewpager1);
        currentPageText = (TextView) findViewById(R.id.currentPage);
        activity_notice_images_download = (ImageButton) findViewById(R.id.activity_notice_images_download);
        activity_notice_images_download.setOnClickListener(listener);//给下载图片按钮添加点击监听事件

        btnRawImage = (TextView) findViewById(R.id.activity_raw_image);//显示原图的按钮
        btnRawImage.setOnClickListener(listener);
    }
    /**
     * 从上一个活动获取传递过来的数据
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        isFormCourseImage = bundle.getBoolean("fromCourseImage");

        fileIds = bundle.getStringArrayList("fileIds");// 所有图片的 fileIds
        rawFileIds = bundle.getStringArrayList("rawFileIds");// 所有原图的 fileIds

        firstFileId = bundle.getString("firstFileId");//fileId of the image showing first
    }

    private void getScreenAtr() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // For a 1080x1920 screen this gives 1920/1080 ≈ 1.78.
        mScreenPro = (point.y*1.0f)/point.x;
    }

    /**
     * 获取ViewPager初始显示的页，找不到时为第一页
     */
    private int getInitialization() {
        // Matches in either direction and takes the first hit. For example, firstFileId "abc.jpg"
        // selects page "abc". With no hit, the pager opens on page 0.
        for (int i = 0; i < fileIds.size(); i++) {
            if (firstFileId.contains(fileIds.get(i))
                    || fileIds.get(i).contains(firstFileId)) {
                return i;
            }
        }
        return 0;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_raw_image:// 需要显示原图
                    // getCurrentUrl reads this flag, so reloading this page now fetches the
                    // original.
                    rawBtnClicked[currentPage] = true;// 按钮已经点击，这一页以后的显示都变成原图的了。
                    // Triggers getItemPosition, which asks the pager to rebuild only the view
                    // tagged with currentPage.
                    viewPager.getAdapter().notifyDataSetChanged();// 刷新页面，当前页会重新加载
                    btnRawImage.setVisibility(View.GONE);//当点击按钮显示原图的时候按钮隐藏
                    break;
                case R.id.activity_notice_images_download:// 保存当前图片
                    // The button's alpha only signals whether the page has loaded; this handler
                    // does not check imgDownloads, it only bounds-checks the index.
                    if(currentPage <= fileIds.size() && currentPage >= 0){
                        String fileName = getCurrentFileName(currentPage);// 大图的文件名
                        String imgUrl = getCurrentUrl(currentPage);// 大图的URL
                        ImgLoaderUtil imgLoaderUtil = new ImgLoaderUtil();
                        imgLoaderUtil.downLoadImage(DownloadImgActivity.this, imgUrl, false, fileName);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * ViewPager 的适配器
     *
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return fileIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and re-instantiate that view, so it
         * loads again with the URL getCurrentUrl now gives. Every other page stays as it is.
         */
        @Override
        public int getItemPosition(Object object ) {
            View view = (View)object;
            if(currentPage == (Integer)view.getTag()){
                return POSITION_NONE;
            }else {
                return  POSITION_UNCHANGED ;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View photoItem = LayoutInflater.from(DownloadImgActivity.this).inflate(
                    R.layout.item_pre_photo_view, container, false);
            // The position tag is what getItemPosition compares with currentPage.
            photoItem.setTag(position);
            final ProgressBar progressBar = (ProgressBar) photoItem.findViewById(R.id.progressbar);
            final PhotoView photoView = (PhotoView) photoItem.findViewById(R.id.photoview);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Tapping the image closes the viewer.
                    finish();
                }
            });
            String imgUrl = getCurrentUrl(position);//获取当前的图片的下载链接
            // The same listener handles both the normal and the original load, so the failure
            // branch can fall back by reusing it.
            ImgLoaderUtil.loadNetImg(imgUrl, photoView,Bitmap.Config.ARGB_8888, ImageScaleType.EXACTLY,true, new SimpleImageLoadingListener(){

                @Override
                public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                    //调准图片大小
                    float bitmapPro = (loadedImage.getHeight()*1.0f)/loadedImage.getWidth();//图片宽高比
                    ViewGroup.LayoutParams param = view.getLayoutParams();
                    param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(param);
                    progressBar.setVisibility(View.GONE);
                    // Images at least 350 pixels wide are fitted when they are relatively wider
                    // than the screen. For example, a 1000x500 image has ratio 0.5 < 1.78 and gets
                    // FIT_CENTER, while a 400x1600 image has ratio 4 and gets CENTER_CROP.
                    if(loadedImage.getWidth()>= 350){
                        if(mScreenPro >bitmapPro){
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }else {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }else{
                        // Narrow images are rebuilt at the sizes ActivityUtil.dip2px returns for
                        // their width and height, then shown centred without cropping.
                        loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, (int)ActivityUtil.dip2px(MTApplication.getContext(),loadedImage.getWidth()), (int)ActivityUtil.dip2px(MTApplication.getContext(), loadedImage.getHeight()));
                        photoView.setImageBitmap(loadedImage);
                        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    // Pages next to the visible one load too; only the visible page may brighten
                    // the button.
                    if(viewPager.getCurrentItem() == position){
                        activity_notice_images_download.setAlpha(1f);
                    }
                    imgDownloads[position] = true;//将下载状态改为true
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 加载失败时:
                    // a. 原图：1｜没有原图 ；2. 有原图，但是加载失败
                    // b. 普通图：加载不成功
                    if(rawBtnClicked[position]){// 2. 显示的是原图但是加载失败
                        rawBtnClicked[position] = false;// 重新显示普通图
                        // The flag was just cleared, so getCurrentUrl returns the normal URL,
                        // unless the original is in the disk cache. A second failure of that load
                        // then takes the else branch and shows the error picture.
                        ImgLoaderUtil.loadNetImg(getCurrentUrl(position), photoView, Bitmap.Config.ARGB_8888, ImageScaleType.EXACTLY, true, this);// 重新加载这一页
                    }else{ // 1. 没有原图或者显示的是普通图加载失败
                         progressBar.setVisibility(View.GONE);
                         photoView.setImageResource(R.drawable.common_pic_error);
                    }
                    if(imgDownloads != null && imgDownloads.length > position){
                        imgDownloads[position] = false;//将下载按钮的下载状态改为false
                    }
                    if(viewPager.getCurrentItem() == position){
                        activity_notice_images_download.setAlpha(0.3f);
                    }
                    super.onLoadingFailed(imageUri, view, failReason);
                }

            });
            container.addView(photoItem);
            return photoItem;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // Handles the save outcome started by the download button.
        switch (event) {
            case NOTICE_IMAGES_DOWNLOAG_SUCCESS:
                DialogMessage.showToastOK(this, "成功保存到相册");
                break;
            case NOTICE_IMAGES_DOWNLOAG_FAIL:
                DialogMessage.showToast(this, "保存失败");
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否只有一张图片
     */
    private boolean onlyOneImage(){
        return fileIds != null && fileIds.size() == 1;
    }

    /**
     * 判断大图的原图是否存在
     * @return 是否存在
     */
    private boolean hasRawImages(){
        // Looks only at the whole list; whether a single page has an original is kept in
        // hasRawImgId.
        return rawFileIds != null && rawFileIds.size() >0;
    }

    /**
     * 设置查看原图按钮可见
     */
    private void visibleRawImageBtn(){
        btnRawImage.setVisibility(View.VISIBLE);
    }

    private void hideRawImageBtn(){
        btnRawImage.setVisibility(View.GONE);
    }
    /**
     * 获取当前要显示的大图的URL
     */
    private String getCurrentUrl(int position){
        // With an original list, the original URL is used once its button was clicked or once it
        // is cached. Without a list, the plain download URL plus "/" and the id is used.
        String imgUrl ;
        //如果存在原图
        if(hasRawImages()){
            //原图没有显示过并且原图没有缓存
            if(!rawBtnClicked[position]&& !existRawImageFile(position)){
                imgUrl = CourseResUrlFormatter.format(fileIds.get(position));
            }else{
                imgUrl = CourseResUrlFormatter.formatRawImage(rawFileIds.get(position));
            }
        }else{
            imgUrl = APPConfiguration.getDownloadImgURL() + "/" + fileIds.get(position);
        }
        return imgUrl;
    }

    /**
     * 获取当前要下载的大图的名字
     */
    private String getCurrentFileName(int position){
        String name;
        if(hasRawImages()){
            if(!rawBtnClicked[position] && !existRawImageFile(position)){//如果原图没有显示并且原图没有被缓存
                name = fileIds.get(position);
            }else{
                // The "_big" suffix keeps a saved original apart from the normal image saved under
                // its bare id.
                name = rawFileIds.get(position) + "_big";
            }
        }else{
            name = fileIds.get(position);
        }
        return name;
    }
    @Override
    public String getName() {
        return getString(R.string.name_download_image);
    }

}
