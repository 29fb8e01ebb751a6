/*
 * Footer view for a loading list. It inflates its own layout, drives a frame animation on the
 * icon, and cycles the text through a fixed set of loading messages. It starts hidden.
 * startLoadMoreAnimation shows it, onLoadFinish hides it again, and noMoreHistory leaves it
 * visible with a final message and no icon.
 */
package com.prirator.android.mt.parent.view.loadmore;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.TextViewUtil;

/**
 * 加载更多Footer视图
 */
public class RecyclerViewFooter extends RelativeLayout {

    private ImageView iv_loadmore;

    private TextView  tv_loadmore;

    private AnimationDrawable anim;

    // 消息
    private final String[] ss = new String[] {"努力加载中.  ", "努力加载中.. ", "努力加载中...", "努力加载中   "};

    public RecyclerViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    public RecyclerViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFooter(Context context) {
        this(context, null);
    }

    private void setupViews(Context context) {
        // Inflates the layout directly into this RelativeLayout, so the found views are children
        // of the footer itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_loadmore, this);
        iv_loadmore = (ImageView) rootView.findViewById(R.id.iv_loadmore);
        tv_loadmore = (TextView) rootView.findViewById(R.id.tv_loadmore);

        // The icon's background in the layout must be an animation drawable, or this cast fails
        // while the view is being built.
        anim = (AnimationDrawable) iv_loadmore.getBackground();
        // 初始化是不可见的
        setVisibility(View.GONE);
    }

    /**
     * 显示加载更多的动画
     */
    public void startLoadMoreAnimation() {
        this.setVisibility(View.VISIBLE);
        anim.start();
        // Hands the four messages to the shared text helper. The messages all keep the same length
        // by padding with spaces.
        TextViewUtil.playTextView(tv_loadmore, ss);
        iv_loadmore.setVisibility(View.VISIBLE);
    }

    /**
     * 加载更多结束 停止动画、隐藏加载更多界面
     */
    public void onLoadFinish() {
        anim.stop();
        TextViewUtil.stopPlayTv();
        this.setVisibility(View.GONE);
        // Restores the icon that noMoreHistory may have hidden, so the next loading run shows it
        // again.
        iv_loadmore.setVisibility(View.VISIBLE);
    }

    /**
     * 没有更多的历史消息了
     * 
     * @param text
     *            提示消息
     */
    public void noMoreHistory(String text) {
        // The footer's own visibility is left as it is, so the final text stays on screen.
        TextViewUtil.stopPlayTv();
        iv_loadmore.setVisibility(View.GONE);
        anim.stop();
        tv_loadmore.setText(text);
    }
}
