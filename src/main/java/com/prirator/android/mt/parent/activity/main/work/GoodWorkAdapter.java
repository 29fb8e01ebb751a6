/*
 * Binds a list of work answers to ListView rows. getView reuses a ViewHolder stored in each row's
 * tag and fills the row section by section: answer text, the first type 2 file in the voice
 * player, type 1 files in a grid of up to twelve images, the author label and publish time, an
 * optional teacher comment with its own voice clip, and an excellence badge. Because rows are
 * recycled, every section sets visibility in both branches so no state carries over from a
 * previous item. Image taps pass the file id to the GoodWorkDetailPresenter given to the
 * constructor.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.main.work.GoodWorkDetailPresenter;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.SFVoicePlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoodWorkAdapter extends BaseAdapter {
    private List<WorkAnswerEntity> mWorkAnswerEntities;
    private Context mContext;
    /**
     * Side length in pixels of each square grid image, computed once in the constructor.
     */
    private int imageSide = 0;
    private int margin = 0;
    GoodWorkDetailPresenter mGoodWorkDetailPresenter;

    public GoodWorkAdapter(List<WorkAnswerEntity> workAnswerEntityList,
                           Context context,GoodWorkDetailPresenter presenter) {
        mWorkAnswerEntities = workAnswerEntityList;
        mContext = context;
        mGoodWorkDetailPresenter = presenter;
        // The context must be a BaseActivity or the cast throws. Screen width minus 38dp is split
        // across three columns: if getXScreenpx returns 1080 and dip2px(38) returns 114, imageSide
        // is (1080 - 114) / 3 = 322, with integer division dropping any remainder.
        imageSide = (DensityUtil.getXScreenpx((BaseActivity) mContext) -
                DensityUtil.dip2px(38)) / 3;
        margin = DensityUtil.dip2px(4);
    }

    @Override
    public int getCount() {
        return mWorkAnswerEntities.size();
    }

    @Override
    public WorkAnswerEntity getItem(int position) {
        return mWorkAnswerEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in the tag; only a freshly inflated row needs
        // the findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_answer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        showHeader(holder, position);
        showContent(holder.workContentTv, getItem(position).getAnswerContent());
        // Type 2 files feed the voice player and type 1 files the image grid; getFileIds must not
        // be null because getTypeResourceFile iterates it.
        showVoice(holder, getTypeResourceFile(getItem(position).getFileIds(), 2));
        showPic(holder, getTypeResourceFile(getItem(position).getFileIds(), 1));
        showComment(holder, getItem(position));
        // The last row hides its bottom divider.
        if (position == getCount() - 1) {
            holder.mBottomDiverIv.setVisibility(View.GONE);
        } else {
            holder.mBottomDiverIv.setVisibility(View.VISIBLE);
        }
        // Whether a teacher comment exists decides the icon, the comment block and its divider
        // together; hideTeacherComment also hides the inner fields that showTeacherComment turns
        // back on.
        if (getItem(position).iscomment()) {
            holder.mCommentIconTv.setVisibility(View.VISIBLE);
            holder.mCommentRl.setVisibility(View.VISIBLE);
            holder.mCommentDividerIv.setVisibility(View.VISIBLE);
            showTeacherComment(holder, getItem(position));
        } else {
            holder.mCommentDividerIv.setVisibility(View.GONE);
            holder.mCommentRl.setVisibility(View.GONE);
            holder.mCommentIconTv.setVisibility(View.GONE);
            hideTeacherComment(holder);
        }
        // Rows marked excellent show the badge image.
        if (getItem(position).isexcellent()) {
            holder.mGoodWorkIv.setVisibility(View.VISIBLE);
        } else {
            holder.mGoodWorkIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void showComment(ViewHolder holder, WorkAnswerEntity workAnswerEntity) {
        // The label uses the me string when the answer has no author name or when its adder id
        // matches the session user, and the name otherwise. getAddUserId must be non-null whenever
        // a name is present, because equals is called on it.
        if (GeneralUtils.isNullOrEmpty(workAnswerEntity.getAnswerName())) {
            holder.replyPersonTv.setText(R.string.me);
        } else {
            if (workAnswerEntity.getAddUserId().equals(UserSession.getInstance().getUserId())) {
                holder.replyPersonTv.setText(R.string.me);
            } else {
                holder.replyPersonTv.setText(workAnswerEntity.getAnswerName());
            }

        }
        // The date line is the day text and the time to the minute joined by a space, both taken
        // from the same publish time.
        holder.dateTv.setText(TimeHelper.getListItemHeaderTimeShowNoWeek(workAnswerEntity.getPublishTime())
                + " " + TimeHelper.getSpecificToMinute(workAnswerEntity.getPublishTime()));
    }

    private void hideTeacherComment(ViewHolder holder) {
        holder.mCommentTeacherTv.setVisibility(View.GONE);
        holder.mCommentDateTv.setVisibility(View.GONE);
        holder.mCommentTimeTv.setVisibility(View.GONE);
        holder.mCommentContentTv.setVisibility(View.GONE);
        holder.mCommentVoiceSvpv.setVisibility(View.GONE);
    }

    /**
     * Teacher, date and time are always shown here; the content text and the voice player appear
     * only when there is something to put in them.
     */
    private void showTeacherComment(ViewHolder holder, WorkAnswerEntity workAnswerEntity) {
        holder.mCommentTeacherTv.setVisibility(View.VISIBLE);
        holder.mCommentDateTv.setVisibility(View.VISIBLE);
        holder.mCommentTimeTv.setVisibility(View.VISIBLE);
        holder.mCommentTeacherTv.setText(workAnswerEntity.getCommentTeacher());
        holder.mCommentDateTv.setText(TimeHelper.getListItemHeaderTimeShowNoWeek(workAnswerEntity.getCommentTime()));
        holder.mCommentTimeTv.setText(TimeHelper.getSpecificToMinute(workAnswerEntity.getCommentTime()));
        if (GeneralUtils.isNotNullOrEmpty(workAnswerEntity.getCommentContent())) {
            holder.mCommentContentTv.setVisibility(View.VISIBLE);
            holder.mCommentContentTv.setText(workAnswerEntity.getCommentContent());
        } else {
            holder.mCommentContentTv.setVisibility(View.GONE);
        }
        // Only the first voice file of the comment is played; any further ones are ignored.
        List<ResourceFile> voices = getTypeResourceFile(workAnswerEntity.getCommentFileIds(), 2);
        if (GeneralUtils.isNullOrZeroSize(voices)) {
            holder.mCommentVoiceSvpv.setVisibility(View.GONE);
        } else {
            holder.mCommentVoiceSvpv.setVisibility(View.VISIBLE);
            holder.mCommentVoiceSvpv.setVoiceDuration(voices.get(0).getSecond());
            holder.mCommentVoiceSvpv.setVoiceId(voices.get(0).getFileId());
        }
    }

    private void showVoice(ViewHolder holder, List<ResourceFile> voices) {
        // Same first-file-only rule as the teacher comment's voice clip.
        if (GeneralUtils.isNullOrZeroSize(voices)) {
            holder.mSFVoicePlayView.setVisibility(View.GONE);
        } else {
            holder.mSFVoicePlayView.setVisibility(View.VISIBLE);
            holder.mSFVoicePlayView.setVoiceDuration(voices.get(0).getSecond());
            holder.mSFVoicePlayView.setVoiceId(voices.get(0).getFileId());
        }
    }

    /**
     * Returns a new list with the entries of the given type in their original order, empty when
     * none match; resourceFiles itself must not be null because the for-each loop dereferences it.
     */
    public List<ResourceFile> getTypeResourceFile(List<ResourceFile> resourceFiles, int fileType) {
        List<ResourceFile> list = new ArrayList<>();
        for (ResourceFile resourceFile : resourceFiles) {
            if (fileType == resourceFile.getFileType()) {
                list.add(resourceFile);
            }
        }
        return list;
    }

    private void showPic(final ViewHolder holder, List<ResourceFile> pics) {
        if (GeneralUtils.isNullOrZeroSize(pics)) {
            // With no images, every row container and image slot is hidden and the method returns
            // early.
            for (int i = 0; i < holder.imageLls.length; i++) {
                holder.imageLls[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < holder.images.length; i++) {
                holder.images[i].setVisibility(View.GONE);
            }
            return;
        }
        int imgSize = pics.size();
        // Row count is the image count divided by three, rounded up: seven images give 7 / 3 = 2
        // plus 1 for the remainder, so rows 0 to 2 show and row 3 is hidden.
        int llLineNum = imgSize / 3 + (imgSize % 3 > 0 ? 1 : 0);
        for (int i = 0; i < holder.imageLls.length; i++) {
            if (i + 1 <= llLineNum) {
                holder.imageLls[i].setVisibility(View.VISIBLE);
            } else {
                holder.imageLls[i].setVisibility(View.GONE);
            }
        }

        // Slots past the last picture are hidden; with more than twelve pictures only the first
        // twelve are bound, since the loop stops at the array length.
        for (int i = 0; i < holder.images.length; i++) {
            if (i <= pics.size() - 1) {
                final String fileId = pics.get(i).getFileId();
                // The URL is the configured download base, the platform file separator and the
                // file id.
                String url = APPConfiguration.getDownloadImgURL() + File.separator + fileId;
                holder.images[i].setVisibility(View.VISIBLE);
                // each image needs its own params so the margins differ per column
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSide, imageSide);
                // The left column gets only a right margin, the middle both, the right only a left
                // margin, so a full row takes three image sides plus four margins.
                switch (i % 3) {
                    case 0:
                        params.setMargins(0, 0, margin, 0);
                        break;
                    case 1:
                        params.setMargins(margin, 0, margin, 0);
                        break;
                    case 2:
                        params.setMargins(margin, 0, 0, 0);
                        break;
                }
                holder.images[i].setLayoutParams(params);
                // Glide loads the image scaled to an imageSide square, with a placeholder while
                // loading and an error drawable on failure.
                Glide.with(mContext).load(url).override(imageSide, imageSide).error(R.drawable.common_pic_loading_failure)
                        .placeholder(R.drawable.common_pic_loading).fitCenter().into(holder.images[i]);
                // A new listener replaces the old one on each bind, so a recycled slot never opens
                // the previous item's picture; fileId is final so the anonymous listener can
                // capture it.
                holder.images[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGoodWorkDetailPresenter.clickImage(fileId);
                    }
                });
            } else {
                holder.images[i].setVisibility(View.GONE);
            }
        }
    }

    private void showContent(TextView textView, String response) {
        // Null or empty text hides the view instead of leaving a blank line.
        if (GeneralUtils.isNullOrEmpty(response)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(response);
        }
    }

    private void showHeader(ViewHolder holder, int position) {
        // The reply title is always hidden in this list.
        holder.workReplyTv.setVisibility(View.GONE);
    }

    class ViewHolder {
        public View rootView;
        public TextView workReplyTv;
        public TextView workContentTv;
        public SFVoicePlayView mSFVoicePlayView;
        /**
         * Four rows of three match the twelve image slots, which bound how much of the grid
         * showPic can fill.
         */
        public LinearLayout[] imageLls = new LinearLayout[4];
        public ImageView[] images = new ImageView[12];
        public TextView dateTv;
        public TextView replyPersonTv;
        public ImageView deleteIv;
        public TextView deleteTv;

        public TextView mCommentContentTv;
        public TextView mCommentDateTv;
        public TextView mCommentTeacherTv;
        public TextView mCommentTimeTv;
        public SFVoicePlayView mCommentVoiceSvpv;
        public ImageView mGoodWorkIv;
        public ImageView mCommentIconTv;
        public RelativeLayout mCommentRl;
        public ImageView mCommentDividerIv;
        public ImageView mBottomDiverIv;

        /**
         * All lookups happen once per inflated row, with ids taken from the item_work_answer
         * layout.
         */
        public ViewHolder(View convertView) {
            rootView = convertView;
            workReplyTv = (TextView) rootView.findViewById(R.id.work_reply_title);
            workContentTv = (TextView) rootView.findViewById(R.id.work_content_tv);
            mSFVoicePlayView = (SFVoicePlayView) rootView.findViewById(R.id.sf_voice_view);
            imageLls[0] = (LinearLayout) rootView.findViewById(R.id.image_area1_ll);
            imageLls[1] = (LinearLayout) rootView.findViewById(R.id.image_area2_ll);
            imageLls[2] = (LinearLayout) rootView.findViewById(R.id.image_area3_ll);
            imageLls[3] = (LinearLayout) rootView.findViewById(R.id.image_area4_ll);

            images[0] = (ImageView) rootView.findViewById(R.id.image_1_iv);
            images[1] = (ImageView) rootView.findViewById(R.id.image_2_iv);
            images[2] = (ImageView) rootView.findViewById(R.id.image_3_iv);
            images[3] = (ImageView) rootView.findViewById(R.id.image_4_iv);

            images[4] = (ImageView) rootView.findViewById(R.id.image_5_iv);
            images[5] = (ImageView) rootView.findViewById(R.id.image_6_iv);
            images[6] = (ImageView) rootView.findViewById(R.id.image_7_iv);
            images[7] = (ImageView) rootView.findViewById(R.id.image_8_iv);

            images[8] = (ImageView) rootView.findViewById(R.id.image_9_iv);
            images[9] = (ImageView) rootView.findViewById(R.id.image_10_iv);
            images[10] = (ImageView) rootView.findViewById(R.id.image_11_iv);
            images[11] = (ImageView) rootView.findViewById(R.id.image_12_iv);

            dateTv = (TextView) rootView.findViewById(R.id.date_tv);
            replyPersonTv = (TextView) rootView.findViewById(R.id.reply_person_tv);
            deleteIv = (ImageView) rootView.findViewById(R.id.delete_iv);
            deleteTv = (TextView) rootView.findViewById(R.id.delete_tv);
            mCommentContentTv=(TextView)rootView.findViewById(R.id.comment_content_tv);
            mCommentDateTv=(TextView)rootView.findViewById(R.id.teacher_comment_date_tv);
            mCommentTeacherTv=(TextView)rootView.findViewById(R.id.teacher_comment_reply_person_tv);
            mCommentTimeTv=(TextView)rootView.findViewById(R.id.teacher_comment_time_tv);
            mCommentVoiceSvpv=(SFVoicePlayView)rootView.findViewById(R.id.comment_sf_voice_view);
            mGoodWorkIv=(ImageView)rootView.findViewById(R.id.good_work_iv);
            mCommentIconTv=(ImageView)rootView.findViewById(R.id.comment_tv);
            mCommentRl=(RelativeLayout) rootView.findViewById(R.id.comment_rl);
            mCommentDividerIv=(ImageView)rootView.findViewById(R.id.comment_divider_iv);
            mBottomDiverIv=(ImageView)rootView.findViewById(R.id.bottom_diver_iv);
        }
    }
}
