/*
 * Fills a ListView with feed entries (DynamicBean), each row showing an avatar, publisher name,
 * time, optional title, type-specific content, pictures and an optional detail link. getView
 * reuses rows through a ViewHolder, and initData fills every part of the row from the bean on each
 * call, so each field is set or hidden every time to clear what a recycled row showed before. The
 * bean's content is parsed by its type: class moral and personal moral entries go into a plain
 * text view, other types into an expandable text view. Pictures appear either as one size-limited
 * image loaded by Glide or as a three-column grid, and picture taps go to the photo click listener
 * given to the constructor.
 */
package com.prirator.android.mt.parent.activity.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicExcellentWorkBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicMoralBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicMyCourseBean;
import com.prirator.android.mt.parent.bean.dynamic.DynamicPersonMoralBean;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ImageTextUtil;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.view.ExpandableTextView;
import com.prirator.android.mt.parent.view.dynamicphotogridview.DynamicPhotoGridView;
import com.prirator.android.mt.parent.view.imageview.DynamicImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<DynamicBean> mList;

    //针对TextView setTag攒的
    private View.OnClickListener mListener;
    private DynamicPhotoGridView.OnPhotoItemClickListener mItemClickListener;
    private ActionCallBack mCallBack;

    /**
     * Spacing and width handed to the photo grid for multi-picture rows; both start at 0.
     */
    private int mSpace = 0; //格子空格
    private int mGridWidth = 0;//网格宽


    private int mMoralWidth = 0;//德育显示图片宽
    private int mMoralHeight = 0;//德育显示图片长

    /**
     * The plain listener serves the detail link and the photo listener serves every picture tap;
     * the 165 by 104 dp bounds computed here limit the single-picture size for every entry type,
     * not only moral ones.
     */
    public DynamicAdapter(Context context, View.OnClickListener listener, DynamicPhotoGridView.OnPhotoItemClickListener itemClickListener, ActionCallBack actionCallBack) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = new ArrayList<>();
        this.mListener = listener;
        this.mItemClickListener = itemClickListener;
        this.mCallBack = actionCallBack;
        mMoralWidth = DensityUtil.dip2px(mContext,165f);
        mMoralHeight = DensityUtil.dip2px(mContext,104f);
    }

    /**
     * A null list is ignored and leaves the current rows in place; otherwise the rows are replaced
     * with the given entries.
     */
    public void setData(List<DynamicBean> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加到List头部
     *
     * @param list
     */
    public void addToHead(List<DynamicBean> list) {
        if (list != null) {
            // Inserting at index 0 keeps the new entries in their given order, ahead of the
            // existing ones.
            mList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加到List后面
     *
     * @param list
     */
    public void addToLast(List<DynamicBean> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DynamicBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever addToHead inserts entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Row views are inflated once and their child views cached in a ViewHolder stored as the
        // tag; a recycled convertView reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_dynamic_view, parent, false);
            viewHolder.headIv = (RoundedImageView) convertView.findViewById(R.id.riv_dynamic_head);
            viewHolder.publishNameTv = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            viewHolder.publishTimeTv = (TextView) convertView.findViewById(R.id.tv_dynamic_time);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_dynamic_title);
            viewHolder.detailTv = (TextView) convertView.findViewById(R.id.tv_more_detail);
            viewHolder.moralityTv = (TextView) convertView.findViewById(R.id.tv_morality_content);
            viewHolder.contentTv = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            viewHolder.containerLl = (LinearLayout) convertView.findViewById(R.id.ll_custom_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Filling runs for both new and recycled rows, so each init method must overwrite or hide
        // everything it controls.
        initData(viewHolder, getItem(position), position);
        return convertView;
    }


    private void initData(ViewHolder viewHolder, DynamicBean bean, int position) {
        //显示DynamicFragment的头像
        initHead(viewHolder.headIv, bean);
        //显示DynamicFragment的姓名
        initName(viewHolder.publishNameTv, bean);
        //显示DynamicFragment的发布时间
        initPublishTime(viewHolder.publishTimeTv, bean);
        //显示DynamicFragment的Title
        initTitle(viewHolder.titleTv, bean);
        //显示DynamicFragment的内容
        initContent(viewHolder.moralityTv, viewHolder.contentTv, viewHolder.containerLl, bean, position);
        //显示DynamicFragment的前往按钮
        initDetailMore(viewHolder.detailTv, bean);
    }

    private void initHead(final RoundedImageView headIv, DynamicBean bean) {
        // The head id is turned into a URL by CourseResUrlFormatter; Glide falls back to the
        // default head drawable on failure, and loading straight into the view replaces any
        // earlier request made for that recycled view.
        String url = CourseResUrlFormatter.format(bean.getHeadId());
        Glide.with(MTApplication.getContext()).
                load(url).
                asBitmap().
                error(R.drawable.dynamic_default_head).
                into(headIv);
    }

    private void initName(TextView publishNameTv, DynamicBean bean) {
        publishNameTv.setText(bean.getPublishName());
    }

    /**
     * 组装时间
     *
     * @param publishTimeTv
     * @param bean
     */
    private void initPublishTime(TextView publishTimeTv, DynamicBean bean) {
        publishTimeTv.setText(TimeHelper.getDynamicTimeShowText(bean.getPublishTime()));
    }

    /**
     * 设置Title
     *
     * @param titleTv
     * @param bean
     */
    private void initTitle(TextView titleTv, DynamicBean bean) {
        String title = bean.getTitle();
        // The title is shown only when non-empty, decorated with left and right icons by
        // ImageTextUtil; an empty title hides the view so a recycled title does not linger.
        if (GeneralUtils.isNotNullOrEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(ImageTextUtil.getDynamicTitleText(mContext, title, R.drawable.dynamic_icon_title_left, R.drawable.dynamic_icon_title_right));
        } else {
            titleTv.setVisibility(View.GONE);
        }
    }

    //是否显示详情
    private void initDetailMore(TextView detailTv, DynamicBean bean) {
        if (bean.isDetail()) {
            // The bean is stored as the tag so the one shared listener can tell which entry was
            // tapped; the listener is removed when hidden so a recycled row cannot fire for an old
            // entry.
            detailTv.setTag(bean);//设置bean
            detailTv.setVisibility(View.VISIBLE);
            detailTv.setOnClickListener(mListener);
        } else {
            detailTv.setVisibility(View.GONE);
            detailTv.setOnClickListener(null);
        }
    }

    /**
     * 初始化内容
     *
     * @param contentTv
     * @param bean
     * @param position
     */
    private void initContent(TextView moralityTv, final ExpandableTextView contentTv, LinearLayout containerLl, final DynamicBean bean, int position) {
        // Records the row position on the expandable text view as its tag.
        contentTv.setTag(position);
        String content = bean.getContent();
        //德育类型隐藏可展开文本，其他类型隐藏德育文本
        if (bean.getType() == 2) {
            contentTv.setVisibility(View.GONE);
        } else if (bean.getType() == 13) {
            contentTv.setVisibility(View.GONE);
        } else {
            moralityTv.setVisibility(View.GONE);
            contentTv.setVisibility(View.VISIBLE);
        }
        //显示DynamicFragment的内容
        switch (bean.getType()) {
            case 2://班级德育、道德之星
                // The content is parsed into one DynamicMoralBean; when that yields null the moral
                // text is hidden, but the pictures are still shown.
                DynamicMoralBean moralBean = GsonHelper.toType(content, DynamicMoralBean.class);
                if (GeneralUtils.isNotNull(moralBean)) {
                    moralityTv.setVisibility(View.VISIBLE);
                    //获得奖章的名字
                    if(GeneralUtils.isNotNullOrEmpty(moralBean.getWinTitle())){
                        moralityTv.setText(mContext.getString(R.string.class_moral_score_name,
                                moralBean.getScore(),
                                moralBean.getRank(),
                                moralBean.getWinTitle()));
                    }else{
                        moralityTv.setText(mContext.getString(R.string.class_moral_score,
                                moralBean.getScore(),
                                moralBean.getRank()));
                    }
                    moralityTv.setMaxLines(3);
                } else {
                    moralityTv.setVisibility(View.GONE);
                }
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);
                break;
            case 13://个人德育
                // Here the content is a JSON array; at most the first six entries are formatted,
                // so an array of eight gives text from six entries, matching the six-line limit
                // set below.
                List<DynamicPersonMoralBean> dynamicPersonMoralBeen = GsonHelper.toArray(content, DynamicPersonMoralBean.class);
                if (GeneralUtils.isNotNullOrZeroSize(dynamicPersonMoralBeen)) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < dynamicPersonMoralBeen.size(); i++) {
                        if (i == 6) {
                            break;
                        }
                        DynamicPersonMoralBean moralControlBean = dynamicPersonMoralBeen.get(i);
                        if(GeneralUtils.isNotNullOrEmpty(moralControlBean.getWinTitle())){
                            builder.append(mContext.getString(R.string.personal_moral_score_name,
                                    moralControlBean.getItemName(),
                                    moralControlBean.getScore(),
                                    moralControlBean.getWinTitle()));
                        }else{
                            builder.append(mContext.getString(R.string.personal_moral_score,
                                    moralControlBean.getItemName(),
                                    moralControlBean.getScore()));
                        }
                    }
                    // The joined text has its final character dropped before display; an empty
                    // result hides the view.
                    if (builder.toString().length() > 0) {
                        moralityTv.setVisibility(View.VISIBLE);
                        moralityTv.setMaxLines(6);
                        moralityTv.setEllipsize(TextUtils.TruncateAt.END);
                        moralityTv.setText(builder.toString().substring(0, builder.toString().length() - 1));
                    } else {
                        moralityTv.setVisibility(View.GONE);
                    }
                } else {
                    moralityTv.setVisibility(View.GONE);
                }
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);
                break;
            case 14://学生佳作
                // Only the parsed bean's own content field is displayed, through the same
                // expandable path as plain text.
                DynamicExcellentWorkBean dynamicExcellentWorkBean = GsonHelper.toType(content, DynamicExcellentWorkBean.class);
                if (dynamicExcellentWorkBean != null) {
                    showTextContent(contentTv, bean, dynamicExcellentWorkBean.getContent());
                } else {
                    contentTv.setVisibility(View.GONE);
                }
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);
                break;
            case 15://我的优课
                DynamicMyCourseBean myCourseBean = GsonHelper.toType(content, DynamicMyCourseBean.class);
                if (myCourseBean != null) {
                    // The row text is built from the subject name, the course name and a
                    // start-to-end time string from TimeHelper.
                    String time = TimeHelper.getDynamicMyCourseTime(myCourseBean.getStartTime(), myCourseBean.getEndTime());
                    showTextContent(contentTv, bean, mContext.getString(R.string.my_course_dynamic, myCourseBean.getSubjectName(), myCourseBean.getCourseName(), time));
                } else {
                    contentTv.setVisibility(View.GONE);
                }
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);
                break;
            default:
                // For any other type the raw content string is shown as it is.
                showTextContent(contentTv, bean, content);
                showCustomPicsContent(bean, containerLl, bean.getPicIds(), mMoralWidth, mMoralHeight);
                break;
        }

    }

    /**
     * 显示文本展示的内容 具有展开和关闭的功能
     *
     * @param expandableTextView
     * @param moldel
     * @param content            显示
     */
    private void showTextContent(ExpandableTextView expandableTextView, final DynamicBean moldel, String content) {
        // Null or empty content hides the view. The bean keeps the spread state across scrolling:
        // the view gets true only when the state is 1, and the listener writes 2 on expand and 1
        // on collapse, so a recycled row is restored from the bean rather than from the view.
        if (GeneralUtils.isNotNullOrEmpty(content)) {
            expandableTextView.setVisibility(View.VISIBLE);
            expandableTextView.setText(content, moldel.getSpreadState() == 1);
            //注册动态的点击事件
            expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    moldel.setSpreadState(isExpanded ? 2 : 1);
                }
            });
        } else {
            expandableTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片的逻辑
     *
     * @param layout
     * @param picList
     */
    private void showCustomPicsContent(final DynamicBean dynamicBean, LinearLayout layout, List<String> picList,int width,int height) {
        // Old children are removed first because the container may come from a recycled row.
        layout.removeAllViews();
        layout.setVisibility(View.VISIBLE);
        if (picList == null || picList.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        if (picList.size() == 1) {
            // A single picture gets a fresh DynamicImageView limited to the given size;
            // setMaxHeightWidth takes the height before the width.
            final DynamicImageView imageView = new DynamicImageView(mContext);
            //最大为165dp, 104dp;
            imageView.setMaxHeightWidth(height,width);
            layout.addView(imageView);
            final String id = picList.get(0);
            String url = CourseResUrlFormatter.format(id);
            // Glide loads into a SimpleTarget instead of the view, so the placeholder, failure
            // image and click handling are all set by hand in the callbacks below.
            Glide.with(MTApplication.getContext()).
                    load(url).
                    asBitmap().
                    error(R.drawable.common_pic_loading_failure_big).
                    into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            imageView.setImageResource(R.drawable.common_pic_loading_failure_big);
                            // A picture that failed to load gets no click action.
                            imageView.setOnClickListener(null);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            //显示 图片
                            imageView.setImageBitmap(resource);
                            // Class moral pictures get a listener that does nothing, so tapping
                            // them never opens the photo.
                            if(dynamicBean.getType() == 2){
                                //班级德育图片点击不做处理
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }else{
                                //注册点击事件
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The single picture is reported as index 0 of a
                                        // one-element list holding its id.
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add(id);
                                        mItemClickListener.onPhotoItemClick(0, id, list);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // A loading placeholder is shown as soon as the request starts.
                            imageView.setImageResource(R.drawable.common_pic_loading_big);
                        }
                    });
        } else {
            //多张照片显示网格
            DynamicPhotoGridView view = new DynamicPhotoGridView(mContext);
            view.setData(picList, 3, mSpace, mGridWidth);
            view.setListener(mItemClickListener);
            layout.addView(view);
        }
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated in getView.
     */
    class ViewHolder {
        RoundedImageView headIv;
        TextView publishNameTv;
        TextView publishTimeTv;
        TextView titleTv;
        TextView detailTv;
        TextView moralityTv;
        LinearLayout containerLl;
        ExpandableTextView contentTv;
    }

    public interface ActionCallBack {
    }

}
