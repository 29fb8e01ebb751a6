/*
 * Turns a list of WorkAnswerEntity answers into ListView rows. Each row shows the author and time,
 * the text, one voice clip, up to twelve images in a three-column grid, an optional teacher
 * comment and an excellent-work mark. getView binds every part of a reused row on each call and
 * sets both the shown and hidden states, so a recycled row keeps nothing from another answer.
 * Deletion goes through WorkDetailPresenter: the row asks whether an answer is being deleted,
 * confirms with a dialog and then calls deleteReply, and deleteAnswer removes the entry from the
 * list. Every instance registers with DownloadManage and redraws all rows when any download ends.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.main.work.WorkDetailPresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.util.downloadManage.DownloadListener;
import com.prirator.android.mt.parent.util.downloadManage.DownloadManage;
import com.prirator.android.mt.parent.view.SFVoicePlayView;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkAnswerAdapter extends BaseAdapter implements DownloadListener {

    private static final String TAG = WorkAnswerAdapter.class.getSimpleName();
    /**
     * Starts empty, so getCount is 0 until a list is given; addDatas and the four-argument
     * constructor replace it with the caller's own list object rather than a copy.
     */
    private List<WorkAnswerEntity> mAnswers = new ArrayList<>();
    private Context mContext;
    private RequestManager mManager;
    private WorkDetailPresenter mPresenter;
    private int imageSide = 0;
    private Animation mAnimation;
    /**
     * Horizontal gap in pixels that showPic puts between grid columns.
     */
    private int margin = 0;

    private OkHttpManager mOkHttpManager = (OkHttpManager)BridgeFactory
            .getBridge("com.prirator.android.mt.parent.HTTP", MTApplication.getContext());

    /**
     * Session used to decide whether the current user wrote an answer and may therefore delete it.
     */
    private UserSession mUserSession = UserSession.getInstance();

    /**
     * Every other constructor chains to this one, so each adapter registers itself for download
     * callbacks.
     */
    public WorkAnswerAdapter(){
        DownloadManage.getInstance().addListener(this);
        List<String> urls = new ArrayList<>();
        String[] urlAry=new String[urls.size()];
        urls.toArray(urlAry);
    }

    public WorkAnswerAdapter(List<WorkAnswerEntity> answers, Context mContext, RequestManager mManager,
            WorkDetailPresenter presenter) {
        // Delegates to the context constructor for sizing, then swaps in the given list.
        this(mContext, mManager, presenter);
        this.mAnswers = answers;
    }

    /**
     * The context must be a BaseActivity, because it is cast to one to read the screen width.
     */
    public WorkAnswerAdapter(Context mContext, RequestManager mManager, WorkDetailPresenter presenter) {
        this();
        this.mContext = mContext;
        this.mManager = mManager;
        this.mPresenter = presenter;
        // This is the cell size for a three-column grid: screen width minus 38dp, split three
        // ways. If the screen is 1080px and 38dp converts to 114px, each cell is (1080 - 114) / 3
        // = 322px. The no-argument constructor leaves this value and margin at 0.
        imageSide = (DensityUtil.getXScreenpx((BaseActivity)this.mContext) - DensityUtil.dip2px(38)) / 3;
        margin = DensityUtil.dip2px(4);
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the given list replaces the old
     * one and the view redraws.
     */
    public void addDatas(List<WorkAnswerEntity> answers){

        if(GeneralUtils.isNotNull(answers)){

            this.mAnswers = answers;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mAnswers.size();
    }

    @Override
    public WorkAnswerEntity getItem(int position) {

        return mAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an answer is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused: a new row is inflated and gets a ViewHolder in its tag only when no
        // recycled view is passed in.
        ViewHolder holder = null;
        if (convertView != null) {
            // 获取存储的数据并重用
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_answer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        showHeader(holder, position);

        showContent(holder.workContentTv, getItem(position).getAnswerContent());

        // The voice view gets the files of type 2 and the grid gets those of type 1, both picked
        // from the same file list.
        showVoice(holder, getTypeResourceFile(getItem(position).getFileIds(), 2));

        showPic(holder, getTypeResourceFile(getItem(position).getFileIds(), 1));

        showComment(holder, getItem(position));

        // setDeleteListener may make the delete button visible; the comment and excellent checks
        // below run after it so they can hide it again.
        setDeleteListener(holder, getItem(position));

        // The bottom divider is hidden only on the last row; with 5 answers that is position 4.
        if (position == getCount() - 1)
        {
            holder.mBottomDiverIv.setVisibility(View.GONE);
        }
        else
        {
            holder.mBottomDiverIv.setVisibility(View.VISIBLE);
        }

        // A commented answer shows the comment block, and its delete button is hidden.
        if (getItem(position).iscomment())
        {
            //处理评语显示逻辑
            holder.deleteLl.setVisibility(View.GONE);
            holder.mCommentIconTv.setVisibility(View.VISIBLE);
            holder.mCommentRl.setVisibility(View.VISIBLE);
            holder.mCommentDividerIv.setVisibility(View.VISIBLE);
            showTeacherComment(holder, getItem(position));
        }
        else
        {
            holder.mCommentDividerIv.setVisibility(View.GONE);
            holder.mCommentRl.setVisibility(View.GONE);
            holder.mCommentIconTv.setVisibility(View.GONE);
            hideTeacherComment(holder);
        }

        // Excellent answers also hide the delete button, whatever setDeleteListener chose.
        if (getItem(position).isexcellent())
        {
            //处理好作业显示逻辑
            holder.deleteLl.setVisibility(View.GONE);
            holder.mGoodWorkIv.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mGoodWorkIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Hides every comment field, including the time view, so a recycled row shows none of another
     * answer's comment.
     */
    private void hideTeacherComment(final ViewHolder holder)
    {
        holder.mCommentTeacherTv.setVisibility(View.GONE);
        holder.mCommentDateTv.setVisibility(View.GONE);
        holder.mCommentTimeTv.setVisibility(View.GONE);
        holder.mCommentContentTv.setVisibility(View.GONE);
        holder.mCommentVoiceSvpv.setVisibility(View.GONE);
    }

    private void showTeacherComment(final ViewHolder holder, WorkAnswerEntity entity)
    {
        holder.mCommentTeacherTv.setVisibility(View.VISIBLE);
        holder.mCommentDateTv.setVisibility(View.VISIBLE);
        holder.mCommentTeacherTv.setText(entity.getCommentTeacher());
        // The comment's date and its minute-level time are joined with a space in one text view.
        holder.mCommentDateTv.setText(
                TimeHelper.getListItemHeaderTimeShowNoWeek(entity.getCommentTime()) + " "
                        + TimeHelper.getSpecificToMinute(entity.getCommentTime()));
        if (GeneralUtils.isNotNullOrEmpty(entity.getCommentContent()))
        {
            holder.mCommentContentTv.setVisibility(View.VISIBLE);
            holder.mCommentContentTv.setText(entity.getCommentContent());
        }
        else
        {
            holder.mCommentContentTv.setVisibility(View.GONE);
        }
        // Only the first type-2 comment file is played; any others are ignored.
        List<ResourceFile> files = getTypeResourceFile(entity.getCommentFileIds(), 2);
        if (GeneralUtils.isNullOrZeroSize(files))
        {
            holder.mCommentVoiceSvpv.setVisibility(View.GONE);
        }
        else
        {
            holder.mCommentVoiceSvpv.setVisibility(View.VISIBLE);
            holder.mCommentVoiceSvpv.setVoiceDuration(files.get(0).getSecond());
            holder.mCommentVoiceSvpv.setVoiceId(files.get(0).getFileId());
        }
    }

    private void setDeleteListener(final ViewHolder holder, final WorkAnswerEntity item) {

    	// The author id is compared with the session's user base id when one exists, otherwise
    	// with the session user id; for non-authors the button is hidden and no listener is set.
    	if(!item.getAddUserId().equals(mUserSession.getUserBase() != null ? mUserSession.getUserBase().getUserId() : mUserSession.getUserId()))
    	{
    	    holder.deleteLl.setVisibility(View.GONE);
    		return;
    	}

    	holder.deleteLl.setVisibility(View.VISIBLE);

    	// The presenter tracks answers whose delete is in progress, so a row redrawn during a
    	// delete keeps spinning instead of showing the delete icon again.
    	if(this.mPresenter.answerIdDeleting(item.getAnswerId()))
    	{
    	    Log.d(TAG, item.getAnswerId() +" is deleting");
    		holder.deleteStateIv.setVisibility(View.VISIBLE);
    		holder.deleteIv.setVisibility(View.GONE);
    		holder.deleteStateIv.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_roate));
    	}else{
    	    Log.d(TAG, item.getAnswerId() +" is not deleting");
    		holder.deleteStateIv.setVisibility(View.GONE);
    		holder.deleteIv.setVisibility(View.VISIBLE);
    		
    		// Clearing the animation matters on recycled rows, which may still be spinning from an
    		// earlier delete.
    		holder.deleteStateIv.clearAnimation();
    	}

    	holder.deleteLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //停止播放声音
                if (holder.mSFVoicePlayView.getVisibility() == View.VISIBLE)
                {
                    AudioManage.getInstance().stopPlay(holder.mSFVoicePlayView.getVoiceSavePath());
                }

                new SFAlertDialog(mContext, "删除作业回复", SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO).showDialog().setOKText("删除")
                        .setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {

                            @Override
                            public void clickOk(String msg, int code) {

                                // The spinner shows at once; on later redraws answerIdDeleting
                                // keeps it up until the presenter stops reporting this id.
                                holder.deleteStateIv.setVisibility(View.VISIBLE);
                                holder.deleteIv.setVisibility(View.GONE);
                                holder.deleteStateIv.startAnimation(AnimationUtils.loadAnimation(mContext,
                                        R.anim.loading_roate));
                                
                                mPresenter.deleteReply(item.getAnswerId());
                            }

                            @Override
                            public void clickCancel(int code) {}

                            @Override
                            public void singleOk(String msg, int code) {}
                        });
            }
        });
    }

    private void showComment(ViewHolder holder, WorkAnswerEntity entity) {
        // The me string replaces the name when the answer has no name or the current user wrote
        // it; this check uses only the session user id.
        if (GeneralUtils.isNullOrEmpty(entity.getAnswerName())
                || entity.getAddUserId().equals(UserSession.getInstance().getUserId()))
        {
            holder.replyPersonTv.setText(R.string.me);
        }
        else
        {
            holder.replyPersonTv.setText(entity.getAnswerName());
        }
        holder.dateTv.setText(TimeHelper.getListItemHeaderTimeShowNoWeek(entity.getPublishTime()) + " "
                + TimeHelper.getSpecificToMinute(entity.getPublishTime()));
    }

    /**
     * Null or empty text hides the view rather than leaving a blank line.
     */
    private void showContent(TextView contentTv, String content) {
        if (GeneralUtils.isNullOrEmpty(content))
        {
            contentTv.setVisibility(View.GONE);
        }
        else
        {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        }

    }

    /**
     * Lays out up to four rows of three cells; files past the twelfth are not shown because the
     * loop stops at the image count.
     */
    private void showPic(ViewHolder holder, List<ResourceFile> files) {
        if (GeneralUtils.isNullOrZeroSize(files))
        {
            for(int i = 0; i < holder.imageLls.length; i++){

            	holder.imageLls[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < holder.images.length; i++) {

                holder.images[i].setVisibility(View.GONE);
            }
        }
        else
        {
        	int fileSize = files.size();

        	// Ceiling division by three: 7 files give 7 / 3 = 2, plus 1 for the remainder, so 3
        	// rows; rows 0 to 2 are shown and row 3 is hidden.
        	int rowNum = fileSize / 3 + (fileSize % 3 > 0 ? 1: 0);

        	for(int i = 0; i < holder.imageLls.length; i++){

        		if(i + 1 <= rowNum){
        			holder.imageLls[i].setVisibility(View.VISIBLE);
        		}else{
        			holder.imageLls[i].setVisibility(View.GONE);
        		}
        	}

            for (int i = 0; i < holder.images.length; i++)
            {
                // Images 0 to fileSize - 1 are shown; with 7 files, images 7 to 11 are hidden.
                if (i <= files.size() - 1)
                {
                    final String fileId = files.get(i).getFileId();
                    holder.images[i].setVisibility(View.VISIBLE);
                    // each image needs its own params so the column margins do not overwrite each other
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSide, imageSide);
                    // The column is i % 3: the left cell gets a right margin, the middle cell both
                    // margins and the right cell a left margin, so each gap between cells is 2 *
                    // margin.
                    switch (i % 3)
                    {
                        case 0:
                            lp.setMargins(0, 0, margin, 0);
                            break;
                        case 1:
                            lp.setMargins(margin, 0, margin, 0);
                            break;
                        case 2:
                            lp.setMargins(margin, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                    holder.images[i].setLayoutParams(lp);
                    // Each image loads from the download URL joined to the file id, sized to the
                    // cell, with a placeholder while loading and a failure drawable on error.
                    mManager.load(APPConfiguration.getDownloadImgURL() + File.separator + fileId).override(imageSide, imageSide)
                            .error(R.drawable.common_pic_loading_failure)
                            .placeholder(R.drawable.common_pic_loading).into(holder.images[i]);
                    // fileId is captured for each cell, so a click reports the image that was
                    // tapped.
                    holder.images[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.clickImage(fileId);
                        }
                    });
                }
                else
                {
                    holder.images[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the first voice file is used; its duration and id go to the player view.
     */
    private void showVoice(ViewHolder holder, List<ResourceFile> files) {
        if (GeneralUtils.isNullOrZeroSize(files))
        {
            holder.mSFVoicePlayView.setVisibility(View.GONE);
        }
        else
        {
            holder.mSFVoicePlayView.setVisibility(View.VISIBLE);
            holder.mSFVoicePlayView.setVoiceDuration(files.get(0).getSecond());
            holder.mSFVoicePlayView.setVoiceId(files.get(0).getFileId());
        }

    }

    /**
     * Returns a new list of the files whose type equals the given one, in their original order, or
     * an empty list when none match; the input must not be null, since it is iterated directly.
     */
    public List<ResourceFile> getTypeResourceFile(List<ResourceFile> files, int type) {
        List<ResourceFile> files1 = new ArrayList<>();
        for (ResourceFile file : files)
        {
            if (type == file.getFileType())
            {
                files1.add(file);
            }
        }
        return files1;
    }

    private void showHeader(ViewHolder holder, int position) {
        // The reply title appears only above the first row.
        if (position == 0)
        {
            holder.workReplyTv.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.workReplyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's views so getView looks them up once per inflated row; the arrays hold four
     * grid rows and twelve image cells.
     */
    class ViewHolder {

        public View rootView;
        public LinearLayout deleteLl;
        public TextView workReplyTv;
        public TextView workContentTv;
        public SFVoicePlayView mSFVoicePlayView;
        public LinearLayout[] imageLls = new LinearLayout[4];
        public ImageView[] images = new ImageView[12];
        public TextView dateTv;
        public TextView replyPersonTv;
        public ImageView deleteIv;
        public TextView deleteTv;
        public ImageView deleteStateIv;

        public TextView mCommentTeacherTv;
        public TextView mCommentDateTv;
        public TextView mCommentTimeTv;
        public TextView mCommentContentTv;
        public SFVoicePlayView mCommentVoiceSvpv;
        public ImageView mGoodWorkIv;
        public ImageView mCommentIconTv;
        public RelativeLayout mCommentRl;
        public ImageView mCommentDividerIv;
        public ImageView mBottomDiverIv;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.deleteLl = (LinearLayout)rootView.findViewById(R.id.delete_ll);
            this.workReplyTv = (TextView)rootView.findViewById(R.id.work_reply_title);
            this.workContentTv = (TextView)rootView.findViewById(R.id.work_content_tv);
            this.mSFVoicePlayView = (SFVoicePlayView)rootView.findViewById(R.id.sf_voice_view);
            this.imageLls[0] = (LinearLayout)rootView.findViewById(R.id.image_area1_ll);
            this.imageLls[1] = (LinearLayout)rootView.findViewById(R.id.image_area2_ll);
            this.imageLls[2] = (LinearLayout)rootView.findViewById(R.id.image_area3_ll);
            this.imageLls[3] = (LinearLayout)rootView.findViewById(R.id.image_area4_ll);
            this.images[0] = (ImageView)rootView.findViewById(R.id.image_1_iv);
            this.images[1] = (ImageView)rootView.findViewById(R.id.image_2_iv);
            this.images[2] = (ImageView)rootView.findViewById(R.id.image_3_iv);
            this.images[3] = (ImageView)rootView.findViewById(R.id.image_4_iv);
            this.images[4] = (ImageView)rootView.findViewById(R.id.image_5_iv);
            this.images[5] = (ImageView)rootView.findViewById(R.id.image_6_iv);
            this.images[6] = (ImageView)rootView.findViewById(R.id.image_7_iv);
            this.images[7] = (ImageView)rootView.findViewById(R.id.image_8_iv);
            this.images[8] = (ImageView)rootView.findViewById(R.id.image_9_iv);
            this.images[9] = (ImageView)rootView.findViewById(R.id.image_10_iv);
            this.images[10] = (ImageView)rootView.findViewById(R.id.image_11_iv);
            this.images[11] = (ImageView)rootView.findViewById(R.id.image_12_iv);
            this.dateTv = (TextView)rootView.findViewById(R.id.date_tv);
            this.replyPersonTv = (TextView)rootView.findViewById(R.id.reply_person_tv);
            this.deleteIv = (ImageView)rootView.findViewById(R.id.delete_iv);
            this.deleteTv = (TextView)rootView.findViewById(R.id.delete_tv);
            this.deleteStateIv = (ImageView)rootView.findViewById(R.id.delete_state_iv);

            this.mCommentContentTv = (TextView)rootView.findViewById(R.id.comment_content_tv);
            this.mCommentDateTv = (TextView)rootView.findViewById(R.id.teacher_comment_date_tv);
            this.mCommentTeacherTv = (TextView)rootView.findViewById(R.id.teacher_comment_reply_person_tv);
            this.mCommentTimeTv = (TextView)rootView.findViewById(R.id.teacher_comment_time_tv);
            this.mCommentVoiceSvpv = (SFVoicePlayView)rootView.findViewById(R.id.comment_sf_voice_view);
            this.mGoodWorkIv = (ImageView)rootView.findViewById(R.id.good_work_iv);
            this.mCommentIconTv = (ImageView)rootView.findViewById(R.id.comment_tv);

            this.mCommentRl = (RelativeLayout)rootView.findViewById(R.id.comment_rl);
            this.mCommentDividerIv = (ImageView)rootView.findViewById(R.id.comment_divider_iv);
            this.mBottomDiverIv = (ImageView)rootView.findViewById(R.id.bottom_diver_iv);
        }

    }

    public void deleteAnswer(String answerId){

    	// Only the first answer with a matching id is removed; the break ends the loop right after
    	// removal, which a for-each over the same list needs to avoid a
    	// ConcurrentModificationException.
    	for(WorkAnswerEntity entity : mAnswers){

    		if(entity.getAnswerId().equals(answerId)){

    			mAnswers.remove(entity);
    			break;
    		}
    	}
    	// The list is redrawn even when no id matched.
    	notifyDataSetChanged();
    }

    @Override
    public void downloadSuccess(String url) {
        notifyDataSetChanged();
    }

    @Override
    public void downloadFail(String url) {
        notifyDataSetChanged();
    }

    public void process(int position)
    {

    }

}
