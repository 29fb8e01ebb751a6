/*
 * Custom banner that shows an audit outcome: passed, pending, or failed with an optional reason.
 * Its layout is inflated once in the constructor chain. Each state setter makes the banner
 * visible, colors the title from the current pass or not-pass color resource, and shows or hides
 * the reason line. The text-color setters only affect later state calls, while the background
 * setter applies at once.
 */
package com.prirator.android.mt.parent.view.signup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;

public class AuditResultView extends LinearLayout {
    private LinearLayout llRoot;
    private TextView tvResultTitle;
    private TextView tvResultReason;
    /**
     * These fields hold color resource IDs, not ARGB values; getColor resolves them when they are
     * applied.
     */
    private int bgColor = R.color.audit_result_bg;
    private int passTextColor = R.color.audit_pass_text;
    private int notPassTextColor = R.color.audit_not_pass_text;
    public AuditResultView(Context context) {
        this(context,null);
    }

    public AuditResultView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AuditResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflating with this as root and attaching returns this view, so the lookups below search
        // the banner's own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_audit_result,this);
        llRoot = (LinearLayout) view.findViewById(R.id.item_audit_result);
        tvResultTitle = (TextView) view.findViewById(R.id.audit_result_title);
        tvResultReason = (TextView) view.findViewById(R.id.audit_result_reason);
    }

    public void setSuccess(String context){

        // Every state setter re-shows the banner, undoing an earlier setGone.
        setVisibility(View.VISIBLE);

        tvResultTitle.setTextColor(getColor(passTextColor));
        tvResultTitle.setText(context);
        tvResultReason.setVisibility(View.GONE);
    }

    public void setPending(String context){

        setVisibility(View.VISIBLE);

        // Pending shares the not-pass title color with failure.
        tvResultTitle.setTextColor(getColor(notPassTextColor));
        tvResultTitle.setText(context);
        tvResultReason.setVisibility(View.GONE);
    }

    public void setFailure(String title,String reason){

        setVisibility(View.VISIBLE);

        tvResultTitle.setTextColor(getColor(notPassTextColor));
        tvResultTitle.setText(title);
        // Hiding the reason when empty keeps an earlier failure's reason from staying on screen.
        if(GeneralUtils.isNotNullOrEmpty(reason)){
            tvResultReason.setVisibility(View.VISIBLE);
            tvResultReason.setText(reason);
        }else{
            tvResultReason.setVisibility(View.GONE);
        }
    }

    public void setSuccess(){
        setSuccess(getString(R.string.audit_pass));
    }

    public void setPending(){
        setPending(getString(R.string.audit_pending));
    }

    public void setFailure(String reason){
        // The reason goes into a format template, so the visibility check in setFailure tests the
        // formatted text, not the raw reason.
        setFailure(getString(R.string.audit_not_pass),String.format(getString(R.string.audit_not_pass_reason),reason));
    }

    int getColor(int color){
        return getResources().getColor((color));
    }

    String getString(int id){
        return getResources().getString(id);
    }

    public void setGone(){
        setVisibility(View.GONE);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // The background is applied immediately, unlike the text colors, which wait for the next
        // state call.
        llRoot.setBackgroundColor(getColor(bgColor));
    }

    public void setPassTextColor(int passTextColor) {
        // The current title keeps its color until setSuccess is called again.
        this.passTextColor = passTextColor;
    }

    public void setNotPassTextColor(int notPassTextColor) {
        this.notPassTextColor = notPassTextColor;
    }
}
