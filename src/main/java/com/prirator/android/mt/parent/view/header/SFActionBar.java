/*
 * Top bar with a back area on the left, a title area in the middle that can show a choose arrow,
 * and a right button that is either text or an icon. The constructor inflates the layout, looks up
 * the parts and routes clicks on the three clickable areas to onClick, which dispatches to an
 * SFActionBarListener. An Activity context that implements that interface becomes the listener
 * automatically, and setSFActionBarListener replaces it. The flags mRightEnable and mCanChoose,
 * set by their setters, gate the right-button and title callbacks.
 */
package com.prirator.android.mt.parent.view.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 页面顶部标题栏：左侧返回按钮，中间标题（可带选择孩子的下拉箭头），右侧文字或图标按钮。
 * 点击通过{@link SFActionBarListener}回调；宿主Activity实现了该接口时自动作为监听者。
 */
public class SFActionBar extends RelativeLayout implements View.OnClickListener {

    public interface SFActionBarListener {
        /** 点击左侧（返回）按钮 */
        void leftBtnClick();

        /** 点击右侧按钮（仅在可用时回调） */
        void rightBtnClick();

        /**
         * 点击标题旁的选择箭头（仅在setChooseIvStatus(true)后）
         *
         * @param chooseIv 箭头，弹窗以它为锚点
         */
        void chooseIvClick(View chooseIv);
    }

    private LinearLayout mLeftLl;
    private ImageView mLeftIv;
    private LinearLayout mActionContainer;
    private TextView mTitleTv;
    private ImageView mChooseIv;
    private LinearLayout mRightLl;
    private TextView mRightTv;
    private ImageView mRightIv;

    /**
     * Starts true, so the right button reports clicks until setRightActionEnableStatus(false) is
     * called.
     */
    private boolean mRightEnable = true;
    /**
     * False by default, so the title area ignores clicks until setChooseIvStatus(true) is called.
     */
    private boolean mCanChoose;
    private SFActionBarListener mListener;

    public SFActionBar(Context context) {
        this(context, null);
    }

    public SFActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.vw_action_bar, this, true);
        mLeftLl = (LinearLayout) findViewById(R.id.vw_action_left_ll);
        mLeftIv = (ImageView) findViewById(R.id.vw_action_left_iv);
        mActionContainer = (LinearLayout) findViewById(R.id.vw_action_container);
        mTitleTv = (TextView) findViewById(R.id.vw_action_title_tv);
        mChooseIv = (ImageView) findViewById(R.id.vw_action_choose_iv);
        mRightLl = (LinearLayout) findViewById(R.id.vw_action_right_ll);
        mRightTv = (TextView) findViewById(R.id.vw_action_right_tv);
        mRightIv = (ImageView) findViewById(R.id.vw_action_right_iv);

        // Keeps a background given in XML; only a bar without one gets the default color.
        if (getBackground() == null) {
            setBackgroundResource(R.color.vw_action_bg);
        }
        mLeftLl.setOnClickListener(this);
        mRightLl.setOnClickListener(this);
        mActionContainer.setOnClickListener(this);
        // A later setSFActionBarListener call replaces this listener, and passing null makes the
        // left button fall back to onBackPressed.
        if (context instanceof SFActionBarListener) {
            mListener = (SFActionBarListener) context;
        }
    }

    public void setSFActionBarListener(SFActionBarListener listener) {
        this.mListener = listener;
    }

    public void setActionTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setActionBgColor(int colorResId) {
        // Takes a color resource id, not a color value, and resolves it through getResources()
        // before applying it.
        setBackgroundColor(getResources().getColor(colorResId));
    }

    public void setActionLeftVisible(int visibility) {
        mLeftLl.setVisibility(visibility);
    }

    public void setActionLeftDrawable(int drawableResId) {
        mLeftIv.setImageResource(drawableResId);
        // Setting an icon also shows the left area, even if it was hidden with
        // setActionLeftVisible.
        mLeftLl.setVisibility(VISIBLE);
    }

    public void setActionRightVisible(int visibility) {
        mRightLl.setVisibility(visibility);
    }

    /**
     * 右侧显示文字按钮（同时隐藏图标）
     */
    public void setActionRightTxt(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(VISIBLE);
        mRightIv.setVisibility(GONE);
        mRightLl.setVisibility(VISIBLE);
    }

    /**
     * 右侧显示图标按钮（同时隐藏文字）
     */
    public void setActionRightDrawable(int drawableResId) {
        mRightIv.setImageResource(drawableResId);
        mRightIv.setVisibility(VISIBLE);
        mRightTv.setVisibility(GONE);
        mRightLl.setVisibility(VISIBLE);
    }

    public void setActionRightDrawableWithEnable(int drawableResId, boolean enable) {
        setActionRightDrawable(drawableResId);
        // Shows the icon button and then applies the enable state, so a disabled icon appears at
        // 0.4 alpha.
        setRightActionEnableStatus(enable);
    }

    /**
     * 右侧按钮是否可点；不可点时变灰且不回调
     */
    public void setRightActionEnableStatus(boolean enable) {
        mRightEnable = enable;
        // Disabling mRightLl stops it from firing clicks; onClick also checks mRightEnable before
        // calling rightBtnClick.
        mRightLl.setEnabled(enable);
        mRightTv.setEnabled(enable);
        mRightIv.setEnabled(enable);
        mRightTv.setTextColor(getResources().getColor(enable ? R.color.vw_action_text : R.color.vw_action_text_disable));
        mRightIv.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * 标题旁是否显示可选择（下拉）箭头；显示时点击标题区域回调chooseIvClick
     */
    public void setChooseIvStatus(boolean canChoose) {
        mCanChoose = canChoose;
        mChooseIv.setVisibility(canChoose ? VISIBLE : GONE);
    }

    /**
     * 标题区域，选择孩子的弹窗显示在它下面
     */
    public View getAction_container() {
        return mActionContainer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One listener serves all three areas, so clicks are told apart by view id.
        if (id == R.id.vw_action_left_ll) {
            if (mListener != null) {
                mListener.leftBtnClick();
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (id == R.id.vw_action_right_ll) {
            if (mRightEnable && mListener != null) {
                mListener.rightBtnClick();
            }
        } else if (id == R.id.vw_action_container) {
            if (mCanChoose && mListener != null) {
                // Passes the arrow rather than the tapped container, so a popup is anchored to the
                // arrow.
                mListener.chooseIvClick(mChooseIv);
            }
        }
    }
}
