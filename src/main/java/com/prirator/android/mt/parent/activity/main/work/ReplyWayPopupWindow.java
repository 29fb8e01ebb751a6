/*
 * Shows a full-screen, focusable popup over the homework detail screen that offers the ways to
 * answer one record. The finish choice hands off to the presenter's sendOneFinish. The text,
 * camera, album and voice choices each start the reply screen for a result, passing their launch
 * type and the record id. show puts the given bitmap behind the choices and does nothing once the
 * activity is finishing. onClick runs the chosen action first and then calls hide, so every tap
 * ends with the popup dismissed, whether on the backdrop or the close view.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.main.work.WorkDetailPresenter;

/**
 * 作业详情的"回复"方式选择：一键完成（直接提交"已完成"），或进入回复页以文字、拍照、相册、语音的方式回复。
 * 全屏显示，背景为打开时的页面截图。
 */
public class ReplyWayPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * 回复页的打开方式（WorkReplyActivity 的 launchType）
     */
    private static final int LAUNCH_TEXT = 11;
    private static final int LAUNCH_CAMERA = 12;
    private static final int LAUNCH_ALBUM = 13;
    private static final int LAUNCH_VOICE = 14;

    /**
     * 打开回复页的请求码，WorkDetailActivity 收到 RESULT_OK 后刷新详情
     */
    private static final int REQUEST_REPLY = 13;

    private final Activity mActivity;
    private final View mParent;
    private final String mRecId;
    private final WorkDetailPresenter mPresenter;
    private final ImageView mBgIv;

    /**
     * @param activity  作业详情页
     * @param parent    弹窗显示所依附的View（页面的 DecorView）
     * @param recId     作业接收记录id
     * @param presenter 作业详情的 Presenter，一键完成由它提交
     */
    public ReplyWayPopupWindow(Activity activity, View parent, String recId, WorkDetailPresenter presenter) {
        // The inflated layout becomes the content view, and MATCH_PARENT on both sides makes it
        // cover the screen. The final true makes the popup focusable, so it takes key and touch
        // input while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_reply_way, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        this.mParent = parent;
        this.mRecId = recId;
        this.mPresenter = presenter;

        View content = getContentView();
        mBgIv = (ImageView) content.findViewById(R.id.reply_way_bg_iv);
        // The root view covers the whole popup, so a tap on the backdrop reaches onClick, matches
        // no action id and only hides the popup.
        content.findViewById(R.id.reply_way_root).setOnClickListener(this);
        content.findViewById(R.id.reply_way_text_tv).setOnClickListener(this);
        content.findViewById(R.id.reply_way_camera_tv).setOnClickListener(this);
        content.findViewById(R.id.reply_way_album_tv).setOnClickListener(this);
        content.findViewById(R.id.reply_way_voice_tv).setOnClickListener(this);
        content.findViewById(R.id.reply_way_finished_tv).setOnClickListener(this);
        content.findViewById(R.id.reply_way_close_tv).setOnClickListener(this);

        // A non-null background is set so that outside touches and the back key can dismiss the
        // popup on platform versions that need one.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * 显示弹窗
     *
     * @param background 页面截图，为 null 时只显示半透明底色
     */
    public void show(Bitmap background) {
        // A finishing activity has no usable window to attach the popup to, so showing is skipped.
        if (mActivity.isFinishing()) {
            return;
        }
        mBgIv.setImageBitmap(background);
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses only while showing, so onClick can call it unconditionally and repeat calls do
     * nothing.
     */
    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reply_way_finished_tv) {
            mPresenter.sendOneFinish();
        } else if (id == R.id.reply_way_text_tv) {
            openReply(LAUNCH_TEXT);
        } else if (id == R.id.reply_way_camera_tv) {
            openReply(LAUNCH_CAMERA);
        } else if (id == R.id.reply_way_album_tv) {
            openReply(LAUNCH_ALBUM);
        } else if (id == R.id.reply_way_voice_tv) {
            openReply(LAUNCH_VOICE);
        }
        // Every choice, the close button and a tap on the backdrop close the popup.
        hide();
    }

    /**
     * The chosen launch type and this record's id go to the reply screen, which is started for a
     * result under REQUEST_REPLY, so the answer comes back to mActivity.
     */
    private void openReply(int launchType) {
        WorkReply.builder().type(launchType).recId(mRecId).start(mActivity, REQUEST_REPLY);
    }
}
