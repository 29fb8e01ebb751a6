/*
 * Builds a bottom bar with camera, photo and a third button, and passes taps on to an
 * OnItemClickListener. The third button switches between voice and keyboard input. Its icon and
 * its action depend on two values polled from callbacks: keyboard visibility from
 * OnKeyBoardStateCheckListener, cached in keyboardVisible by checkKeyboardState, and recorder
 * layout visibility from recorderLayoutIsVis. clickThird and asyncKeyBoardState both refresh the
 * cache and then post an icon update 50 ms later. Third-button taps within 300 ms of the last
 * accepted tap still refresh the icon but skip the callback.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.R;

/**
 * UI:底部工具栏
 */
public class BottomToolbar extends LinearLayout implements View.OnClickListener {

    /**
     * Only iconThird has its image changed later, by toggleThird. The other two are click targets
     * only.
     */
    private ImageButton iconCamera, iconPic, iconThird;
    private OnItemClickListener onItemClickListener;
    private OnKeyBoardStateCheckListener onKeyBoardStateCheckListener;
    /**
     * Cached by checkKeyboardState. It keeps its last value, starting false, whenever no check
     * listener is set.
     */
    private boolean keyboardVisible = false;
    // 记录上次点击的时间
    private long mLastClick = 0;

    public BottomToolbar(Context context) {
        super(context);
        init(context);
    }

    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Used by toggleThird and the click handlers, each of which checks it for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnKeyBoardStateCheckListener(OnKeyBoardStateCheckListener onKeyBoardStateCheckListener) {
        this.onKeyBoardStateCheckListener = onKeyBoardStateCheckListener;
    }

    //初始化布局,绑定控件
    private void init(Context context) {
        // attachToRoot true puts the inflated views inside this LinearLayout, so findViewById in
        // setupViews can find them.
        LayoutInflater.from(context).inflate(R.layout.common_bottom_toolbar, this, true);
        setupViews();
    }

    /**
     * Both the row layout and its icon button get this listener, so a tap on either one reaches
     * onClick. onClick maps each pair to the same action.
     */
    void setupViews() {
        LinearLayout layoutCamera = (LinearLayout) findViewById(R.id.layout_camera);
        LinearLayout layoutPic = (LinearLayout) findViewById(R.id.layout_photo);
        LinearLayout layoutThird = (LinearLayout) findViewById(R.id.layout_voice);
        iconCamera = (ImageButton) findViewById(R.id.ib_camera);
        iconPic = (ImageButton) findViewById(R.id.ib_photo);
        iconThird = (ImageButton) findViewById(R.id.ib_voice);
        layoutCamera.setOnClickListener(this);
        layoutPic.setOnClickListener(this);
        layoutThird.setOnClickListener(this);
        iconCamera.setOnClickListener(this);
        iconPic.setOnClickListener(this);
        iconThird.setOnClickListener(this);
    }

    // 监听回调
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_camera: {
                clickCamera();
                break;
            }
            case R.id.ib_camera: {
                clickCamera();
                break;
            }
            case R.id.layout_photo: {
                clickPhoto();
                break;
            }
            case R.id.ib_photo: {
                clickPhoto();
                break;
            }
            // 左侧第三按钮
            case R.id.layout_voice: {
                clickThird();
                break;
            }
            // 左侧第三按钮
            case R.id.ib_voice: {
                clickThird();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 异步刷新第三按钮关于键盘左侧按钮的状态
     */
    public void asyncKeyBoardState() {
        // 检查键盘状态
        checkKeyboardState();
        // 切换语音按钮
        toggleThird();
    }

    /**
     * 校验键盘状态，同时根据语音布局显示状态做差异化处理
     */
    private void toggleThird() {
        // The icon is chosen 50 ms after the call, using keyboardVisible as cached at that moment
        // and the recorder visibility as read at run time.
        iconThird.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The icon matches the action clickThird would take. Keyboard up gives the voice
                // icon. Keyboard down with the recorder visible gives the keyboard icon. Otherwise
                // the voice icon shows.
                if (keyboardVisible) {
                    // 键盘显现状态
                    iconThird.setImageResource(R.drawable.assignment_reply_bt_voice_selector);
                } else {
                    if (onItemClickListener != null && onItemClickListener.recorderLayoutIsVis() == View.VISIBLE) {
                        // 语音控件显现
                        iconThird.setImageResource(R.drawable.assignment_reply_bt_keyboard_selector);
                    } else {
                        // 语音控件隐藏
                        iconThird.setImageResource(R.drawable.assignment_reply_bt_voice_selector);
                    }
                }
            }
        }, 50);
    }

    private void clickCamera() {
        if (onItemClickListener != null) {
            onItemClickListener.openCamera();
        }
    }

    private void clickPhoto() {
        if (onItemClickListener != null) {
            onItemClickListener.openPhoto();
        }
    }

    /**
     * 左侧第三按钮， 功能可用处理语音或是键盘
     */
    private void clickThird() {
        // 检查键盘状态
        checkKeyboardState();
        // 切换语音按钮
        toggleThird();

        // The state refresh and icon update above run before this check, so a rejected fast tap
        // still updates the icon.
        if (isFastClick()) {
            return;
        }

        if (onItemClickListener != null) {
            // Same three cases as in toggleThird: keyboard up opens voice, recorder visible
            // switches back to the keyboard, and otherwise voice opens.
            if (keyboardVisible) {
                onItemClickListener.clickVoice();
            } else {
                if (onItemClickListener.recorderLayoutIsVis() == View.VISIBLE) {
                    // 收起语音 打开键盘
                    onItemClickListener.clickInputMet();
                } else {
                    // 打开语音
                    onItemClickListener.clickVoice();
                }
            }
        }
    }

    /**
     * 通过时间差判断是否是快速点击的，true 是快速点击， false 不是快速点击
     */
    private boolean isFastClick() {
        // mLastClick moves only on accepted taps. With an accepted tap at 1000 ms, a tap at 1200
        // gives 200 and is rejected while mLastClick stays 1000. A tap at 1350 gives 350 and is
        // accepted. A gap of zero or less counts as not fast.
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - mLastClick;
        if (timeD > 0 && timeD < 300) {
            return true;
        }
        mLastClick = currentTime;
        return false;
    }

    /**
     * 检查键盘状态
     */
    void checkKeyboardState() {
        // Without a check listener, keyboardVisible is left unchanged rather than reset.
        if (onKeyBoardStateCheckListener != null) {
            keyboardVisible = onKeyBoardStateCheckListener.onKeyBoardVisible();
        }
    }


    /**
     * recorderLayoutIsVis must return a View visibility constant, since callers compare it with
     * View.VISIBLE.
     */
    public interface OnItemClickListener {

        //打开相机
        void openCamera();

        //选取照片
        void openPhoto();

        //录音
        void clickVoice();

        //展现键盘
        void clickInputMet();

        //得到录音框是否显示
        int recorderLayoutIsVis();
    }

    /**
     * Polled on each third-button tap and each asyncKeyBoardState call.
     */
    public interface OnKeyBoardStateCheckListener {
        boolean onKeyBoardVisible();
    }
}
