/*
 * One tab of a custom tab bar: an icon RadioButton, a label, and two badges (a number and a small
 * dot), inflated into this RelativeLayout. Styled attributes set the label, the icon background
 * and the initial checked state. onSelect is reached from a tap on the item or from the button
 * becoming checked. It recolours the label and reports the item's index to TabItemListener, which
 * TabLayoutView uses to unselect the other tabs; onUnSelect unchecks and recolours without
 * notifying.
 */
package com.prirator.android.mt.parent.view.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;

/**
 * Desc 自定义导航条每个子试图
 */
public class TabLayoutItem extends RelativeLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private RadioButton mTabcheckbox;   // 标签图片
    private TextView mTxt;              // 标签文字
    private TextView mTabTipcount;      // 标签上面显示数字的标志
    private TextView mTabSmallTip;      // 标签上面显示小红点的标志
    private RelativeLayout rootLayout;  // 标签中根布局
    private String num;                 // 标签中显示的数字
    private Context mContext;           // 上下文
    /**
     * Position among the parent's tab items, assigned by TabLayoutView; stays -1 until then.
     */
    private int index = -1;
    private TabItemListener listener;

    public TabLayoutItem(Context context) {
        super(context);
        // This constructor reads no attributes, so the label, icon and checked state keep the
        // inflated layout's values.
        init(context);
    }

    public TabLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttrs(attrs);
    }

    public TabLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttrs(attrs);
    }

    @TargetApi(21)
    public TabLayoutItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        initAttrs(attrs);
    }

    private void init(Context context) {
        // Set before anything else because initAttrs, which runs after init, reads attributes
        // through mContext.
        mContext = context;
        rootLayout = this;
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_tab_button, null);
        mTabTipcount = (TextView) rootView.findViewById(R.id.tab_edge);
        mTabSmallTip = (TextView) rootView.findViewById(R.id.tab_small_edge);
        mTabcheckbox = (RadioButton) rootView.findViewById(R.id.tab_checkbox);
        mTxt = (TextView) rootView.findViewById(R.id.tab_txt);
        rootLayout.setOnClickListener(this);
        mTabcheckbox.setOnCheckedChangeListener(this);
        addView(rootView);
    }

    private void initAttrs(AttributeSet attrs){
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.TabNavigateItem);
        initWidget(a);
    }

    private void initWidget(TypedArray a) {

        // Styleable index 2 is the label, 0 the button background and 1 the initial checked state,
        // false by default.
        String mTabTxt = a.getString(2);          // 标签的文字
        mTxt.setText(mTabTxt);

        Drawable mImageDrawable = a.getDrawable(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTabcheckbox.setBackground(mImageDrawable);
        } else {
            mTabcheckbox.setBackgroundDrawable(mImageDrawable);
        }

        boolean isChecked = a.getBoolean(1, false);
        // Checking here fires onCheckedChanged and so onSelect, which shows the tab in the
        // selected colour; no listener is set yet to be told.
        mTabcheckbox.setChecked(isChecked);

        a.recycle();
    }

    public void onSelect(){
        // When the button was unchecked, setChecked(true) fires onCheckedChanged and re-enters
        // onSelect, so the listener may be called more than once for one selection.
        // TabLayoutView.setSelectItem returns early for an index it already holds.
        mTabcheckbox.setChecked(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTxt.setTextColor(getResources().getColor(R.color.tab_txt_sel_color,null));
        } else {
            mTxt.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
        }

        if(listener != null){
            listener.onItemSelect(index);
        }

    }

    public void onUnSelect(){
        mTabcheckbox.setChecked(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mTxt.setTextColor(getResources().getColor(R.color.tab_txt_unsel_color,null));
        }else {
            mTxt.setTextColor(getResources().getColor(R.color.tab_txt_unsel_color));
        }
    }

    /**
     * Desc 设置显示数字角标
     * @param countNum
     * @param isShowNum 为true表示显示大的数字，否则显示小的
     */
    public void setEdge(String countNum , boolean isShowNum){

        // Both badges are hidden for a null or empty count. Otherwise isShowNum chooses the number
        // badge or the dot, and the other badge is hidden.
        if(GeneralUtils.isNullOrEmpty(countNum) || "0".endsWith(countNum.trim())){
            mTabTipcount.setVisibility(View.GONE);
            mTabSmallTip.setVisibility(View.GONE);
        }else {
            if(isShowNum){
                // countNum must parse as an int here, or Integer.parseInt throws
                // NumberFormatException. Padding widens short counts: 5 shows as "  5  ", 42 as "
                // 42 " and 150 as " 99+ ".
                int tabNum = Integer.parseInt(countNum);
                if (tabNum <= 0) {
                    mTabTipcount.setVisibility(View.GONE);
                } else {
                    if (tabNum > 99) {
                        mTabTipcount.setText(" 99+ ");
                    } else if (tabNum < 10) {
                        mTabTipcount.setText("  "+tabNum + "  ");
                    } else {
                        mTabTipcount.setText(" "+tabNum + " ");
                    }
                    mTabTipcount.setVisibility(View.VISIBLE);
                }
                mTabSmallTip.setVisibility(View.GONE);
            }else {
                mTabTipcount.setVisibility(View.GONE);
                mTabSmallTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setListener(TabItemListener l){
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // A tap on a tab that is already checked does nothing, so reselecting does not notify
        // again.
        if(!mTabcheckbox.isChecked()) {
            onSelect();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored here; only onUnSelect, called by TabLayoutView, turns a tab off.
        if(isChecked) {
            onSelect();
        }
    }

    public interface TabItemListener{

        void onItemSelect(int index);
    }
}
