/*
 * Shows a consent dialog that cannot be cancelled by back press or an outside tap. Its message
 * contains two tappable phrases and it has agree and disagree buttons, each reporting to a
 * listener. The listener comes from the constructing context if that context implements the
 * interface, or from setListener, and each callback is skipped while it is null. onCreate inflates
 * the layout, wires both buttons and then builds the styled message.
 */
package com.prirator.android.mt.parent.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

public class SFProtocolDialog extends Dialog implements View.OnClickListener {

    private ProtocolDialogListener listener;

    private TextView mAgreeMsgTv;

    private Button mAgreeBtn;

    private Button mDisagreeBtn;

    /**
     * Starts false and is passed to onClickDisAgree before it is flipped, so the first disagree
     * tap reports false and every later tap reports true.
     */
    private boolean mIsExit;

    public SFProtocolDialog(Context context) {
        super(context, R.style.SFDialog);
        // With both cancel paths turned off, this class closes the dialog only through the agree
        // button's dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (context instanceof ProtocolDialogListener) {
            this.listener = (ProtocolDialogListener) context;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sf_protocol_alert);
        mAgreeMsgTv = (TextView) findViewById(R.id.protocol_agree_msg);
        mAgreeBtn = (Button) findViewById(R.id.protocol_btn_agree);
        mDisagreeBtn = (Button) findViewById(R.id.protocol_btn_disagree);

        mAgreeBtn.setOnClickListener(this);
        mDisagreeBtn.setOnClickListener(this);

        initData();
    }

    private void initData() {
        String tempMsg = this.getContext().getString(R.string.for_agree_protocol);
        String userStr = this.getContext().getString(R.string.user_agreement);
        SpannableStringBuilder builder = new SpannableStringBuilder(tempMsg);

        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.app_main_color));
        // The agreement phrase must occur inside the message; indexOf takes its first occurrence,
        // and the end index is start plus length, so a start of 5 and a length of 4 span
        // characters 5 to 8.
        int userStartIndex = tempMsg.indexOf(userStr);
        int userEndIndex = userStartIndex + userStr.length();

        ClickableSpan userClickSpan = new ClickableSpan() {
            @Override public void onClick(View widget) {
                if (SFProtocolDialog.this.listener != null) {
                    SFProtocolDialog.this.listener.onClickProtocol();
                }
            }
        };

        // The colour span is end-inclusive so text inserted at its end keeps the colour, while the
        // click span stays exclusive at both ends.
        builder.setSpan(span, userStartIndex, userEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(userClickSpan, userStartIndex, userEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String priStr = this.getContext().getString(R.string.privacy_policy);
        int priStartIndex = tempMsg.indexOf(priStr);
        int priEndIndex = priStartIndex + priStr.length();

        ClickableSpan priClickSpan = new ClickableSpan() {
            @Override public void onClick(View view) {
                if (SFProtocolDialog.this.listener != null) {
                    SFProtocolDialog.this.listener.ontClickPolicy();
                }
            }
        };
        // a span object can only cover one range, so the policy text gets its own
        ForegroundColorSpan priSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.app_main_color));
        builder.setSpan(priSpan, priStartIndex, priEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(priClickSpan, priStartIndex, priEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAgreeMsgTv.setText(builder);
        // Without LinkMovementMethod the text view never delivers taps to the ClickableSpans, and
        // the phrases would only be coloured.
        mAgreeMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protocol_btn_agree:
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closed.
                dismiss();
                if (listener != null) {
                    listener.onClickAgree();
                }
                break;
            case R.id.protocol_btn_disagree:
                if (listener != null) {
                    listener.onClickDisAgree(mIsExit);
                }

                // The button label is replaced only on the first refusal, because later taps find
                // mIsExit already true.
                if (!mIsExit) {
                    mIsExit = true;
                    mDisagreeBtn.setText("不同意并退出");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any listener captured from the context in the constructor, and null turns off all
     * callbacks.
     */
    public void setListener(ProtocolDialogListener listener) {
        this.listener = listener;
    }

    public interface ProtocolDialogListener {
        void onClickAgree();

        void onClickDisAgree(boolean isExit);

        void ontClickPolicy();

        void onClickProtocol();
    }
}
