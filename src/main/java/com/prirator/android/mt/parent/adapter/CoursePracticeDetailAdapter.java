/*
 * Lists practice questions, each with an image fetched from the voice download URL, its correct
 * answer and, when the user has joined, the user's answer with a right or wrong mark. setDataList
 * swaps the rows and the joined flag, then getView reuses row views through ViewHolder and hands
 * each item to setData. setData starts an asynchronous image load whose listener records a status
 * string per position in loadingStatus and resizes the image view as loading moves on.
 * isLoadingFailed reads that map so a caller can tell which rows to retry. The constructor casts
 * the context to Activity to read the screen size, so the adapter only works when built from an
 * Activity.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.CoursePracticeDetailBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.model.CourseResDetails;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CoursePracticeDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CourseResDetails> all_items;
    /**
     * Maps a list position to "start", "complete" or "fail", written by the image-load callbacks.
     * Entries are never removed, so after new data a position keeps its old status until a
     * callback for it fires again.
     */
    private Map<Integer, String> loadingStatus;
    private String baseUrl;
    private String token;
    /**
     * When false, setData hides the result icon and the user's-answer views and shows only the
     * image and correct answer.
     */
    private boolean isJoin = false;
    /**
     * Pixel sizes for 4dp and 240dp, computed once so the load callbacks need not convert on every
     * row.
     */
    private int _4dp;
    private int _240dp;
    private DisplayMetrics displayMetrics;

    public CoursePracticeDetailAdapter(Context context) {
        this.context = context;
        this.all_items = new ArrayList<CourseResDetails>();
        this.inflater = LayoutInflater.from(context);
        this.baseUrl = APPConfiguration.getDownloadVoiceURL();
        this.token = MTApplication.getModel().getEduToken();
        // all_items must be assigned above this line, because getCount reads it; here it is still
        // empty, so the count only sets the initial capacity.
        this.loadingStatus = new HashMap<>(getCount());
        initConstants();
    }

    private void initConstants() {
        _4dp = (int) ActivityUtil.dip2px(context, 4f);
        _240dp = (int) ActivityUtil.dip2px(context, 240f);
        // Filled from the Activity's default display and later used by configSacleType to fit
        // images to the screen width.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * A null or empty list keeps the previous items, but the joined flag is still updated and the
     * list still refreshes.
     */
    public void setDataList(ArrayList<CourseResDetails> tempList, boolean isJoin) {
        this.isJoin = isJoin;
        if (tempList != null && !tempList.isEmpty()) {
            all_items.clear();
            all_items.addAll(tempList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return all_items.size();
    }

    @Override
    public Object getItem(int position) {
        return all_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_course_test, null);
            holder.iv_test_item = (ImageView) convertView.findViewById(R.id.course_test_item_img);
            holder.tv_right_answer = (TextView) convertView
                    .findViewById(R.id.course_test_item_right_answer);
            holder.tv_choose_answer_notice = (TextView) convertView
                    .findViewById(R.id.course_test_item_choose_answer_notice);
            holder.tv_choose_answer = (TextView) convertView
                    .findViewById(R.id.course_test_item_choose_answer);
            holder.tv_result = (ImageView) convertView.findViewById(R.id.course_test_item_result);
            holder.tv_fail = (TextView) convertView.findViewById(R.id.tv_fail);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no findViewById lookups are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        CourseResDetails item = (CourseResDetails) getItem(position);
        setData(position, holder, item);
        return convertView;
    }

    /**
     * position and holder are final because the image listener below captures them and uses them
     * when the load finishes later.
     */
    private void setData(final int position, final ViewHolder holder, CourseResDetails item) {
        if (null == item)
            return;

        // Without an image id the image view is left as it is and no status is recorded for this
        // position.
        if (item.getImages() != null && item.getImages().getType0() != null) {
            // For example, an id of "abc" gives baseUrl + "/abc?type=2&itemId=abc.jpg", since
            // File.separator is "/" on Android.
            String url = baseUrl + File.separator + item.getImages().getType0() + "?type=2&itemId="
                    + item.getImages().getType0() + ".jpg";
            ImgLoaderUtil.displayFileImage(url, holder.iv_test_item, true,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // While loading, the view gets a fixed 240dp height with a loading
                            // background and border, so rows keep a steady size before the bitmap
                            // arrives.
                            loadingStatus.put(position, "start");

                            RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, _240dp);
                            holder.iv_test_item.setLayoutParams(scaleParams);

                            holder.iv_test_item
                                    .setBackgroundResource(R.drawable.common_pic_loading_big);
                            holder.iv_test_item.setImageResource(R.drawable.common_image_border_big);

                            holder.iv_test_item.setPadding(0, 0, 0, 0);
                            holder.iv_test_item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // Clears any failure message left from an earlier attempt or from a
                            // recycled row.
                            holder.tv_fail.setText("");
                            holder.tv_fail.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            loadingStatus.put(position, "complete");

                            // Once the bitmap is in, the fixed height gives way to wrap-content
                            // centred horizontally, and configSacleType scales the bitmap to the
                            // screen width.
                            RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            wrapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            holder.iv_test_item.setLayoutParams(wrapParams);
                            configSacleType(holder.iv_test_item, loadedImage);
                            holder.iv_test_item
                                    .setBackgroundResource(R.drawable.common_image_border_big);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Marking the position "fail" is what makes isLoadingFailed return
                            // true for it, and the retry text tells the user the image can be
                            // loaded again.
                            loadingStatus.put(position, "fail");
                            holder.iv_test_item.setBackgroundResource(R.drawable.common_pic_loading_failure_big);
                            holder.tv_fail.setText(context.getResources().getString(R.string.down_error_and_retry));
                            holder.tv_fail.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }
                    });
        }

        // Both answers are decoded through getAnswer; an empty correct answer hides its view
        // rather than showing a blank line.
        String correctAnswer = getAnswer(item.getCorrectAnswer());
        String userAnswer = getAnswer(item.getUserAnswer());
        if (!StringUtils.isEmpty(correctAnswer)) {
            holder.tv_right_answer.setVisibility(View.VISIBLE);
            holder.tv_right_answer.setText(correctAnswer);
        } else {
            holder.tv_right_answer.setVisibility(View.GONE);
        }

        if (isJoin) {
            holder.tv_result.setVisibility(View.VISIBLE);
            holder.tv_choose_answer_notice.setVisibility(View.VISIBLE);
            // Only "0" and "1" change the answer colour and result icon; any other value leaves
            // what the reused row last showed.
            if ("0".equals(item.getResult())) {
                // 答案错误
                holder.tv_choose_answer.setTextColor(context.getResources().getColor(
                        R.color.course_red));
                holder.tv_result.setBackgroundResource(R.drawable.course_detail_icon_wrong);
            } else if ("1".equals(item.getResult())) {
                // 答对了
                holder.tv_choose_answer.setTextColor(context.getResources().getColor(
                        R.color.course_green));
                holder.tv_result.setBackgroundResource(R.drawable.course_detail_icon_right);
            }
            // With no recorded answer the notice switches to the not-chosen text and the answer
            // view is hidden.
            if (!StringUtils.isEmpty(userAnswer)) {
                holder.tv_choose_answer_notice
                        .setText(R.string.course_test_item_choose_answer);
                holder.tv_choose_answer.setVisibility(View.VISIBLE);
                holder.tv_choose_answer.setText(userAnswer);
            } else {
                holder.tv_choose_answer_notice.setText(R.string.user_not_choose);
                holder.tv_choose_answer.setVisibility(View.GONE);
            }
        } else {
            holder.tv_result.setVisibility(View.GONE);
            holder.tv_choose_answer_notice.setVisibility(View.GONE);
            holder.tv_choose_answer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a MATRIX scale so the bitmap width matches the screen width minus 4dp on each side. For
     * example, on a 1080 px wide screen at density 3 the target is 1080 - 24 = 1056 px, and a 528
     * px wide bitmap gets a scale of 2.0 on both axes. The maximum height is the larger of the
     * screen height and the bitmap height.
     */
    private void configSacleType(ImageView image, Bitmap bitmap) {
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setAdjustViewBounds(true);
        float targetWidth = (float) (displayMetrics.widthPixels - (_4dp * 2));
        float scalew = targetWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scalew, scalew);
        image.setImageMatrix(matrix);
        image.setMaxWidth((int) targetWidth);
        image.setMaxHeight(displayMetrics.heightPixels > bitmap.getHeight() ? displayMetrics.heightPixels
                : bitmap.getHeight());
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Holds the views found once for each inflated row; tv_result is an ImageView despite its
     * name.
     */
    class ViewHolder {
        ImageView iv_test_item;
        TextView tv_right_answer;
        TextView tv_choose_answer_notice;
        TextView tv_choose_answer;
        ImageView tv_result;
        TextView tv_fail;
    }

    /**
     * 逐项解码逗号分隔的选择题答案，再以逗号拼接
     */
    public String getAnswer(String answer) {
        // A null answer yields an empty string.
        StringBuffer final_answer = new StringBuffer();
        if (answer != null) {
            // Each comma-separated part is decoded on its own and the commas are put back between
            // them, so "1,2" becomes the decoded "1", a comma, then the decoded "2"; String.split
            // drops trailing empty parts, so "1,2," gives the same two parts.
            String[] arr = answer.split(",");
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    final_answer.append(CoursePracticeDetailBiz.decodeAnsewer(arr[i]));
                    if (i < arr.length - 1) {
                        final_answer.append(",");
                    }
                }
            }
        }
        return final_answer.toString();
    }

    /**
     * True only when the latest callback for that position was a failure; positions that never
     * started a load return false.
     */
    public boolean isLoadingFailed(int position) {
        return "fail".equals(loadingStatus.get(position));
    }
}
