/*
 * Drives a 60-second countdown with one-second steps on a "get code" text view, and recolors that
 * view by whether the phone field holds 11 digits. onTick disables the view and shows the seconds
 * left. onFinish and sendSmsFail reset the count, re-enable the view and call provingMobile. back
 * decides how to leave the activity, asking for confirmation while the isSms flag is set.
 */
package com.prirator.android.mt.parent.util;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.activity.login.LoginActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCountTimer extends CountDownTimer {

    /**
     * Seconds left in the countdown. 60 means idle, and provingMobile reads this value to decide
     * whether it may recolor.
     */
    private Long currentSeconds = 60l;
    private EditText etMobile;
    /**
     * Set by callers through setSms. When true, back shows a confirmation dialog before finishing.
     */
    private boolean isSms;
    private int normalColor;
    private int timingColor;
    private TextView tvGainProving;
    private Activity activity;

    public boolean isSms() {
        return isSms;
    }

    public void setSms(boolean isSms) {
        this.isSms = isSms;
    }


    public SmsCountTimer(TextView tvGainProving) {
        super(60000, 1000);
        this.tvGainProving = tvGainProving;
    }

    /**
     * Only this constructor sets the phone field, the activity and the two colors that
     * provingMobile and back read.
     */
    public SmsCountTimer(TextView tvGainProving, int normalColor, int timingColor,Activity activity,EditText etMobile) {
        this(tvGainProving);
        this.etMobile = etMobile;
        this.activity = activity;
        this.normalColor = normalColor;
        this.timingColor = timingColor;
    }

    @Override
    public void onFinish() {
        currentSeconds = 60l;
        provingMobile();
        tvGainProving.setText("重新发送");
        tvGainProving.setEnabled(true);


    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows as 59.
        currentSeconds = millisUntilFinished / 1000;
        tvGainProving.setTextColor(timingColor);
        tvGainProving.setEnabled(false);
        tvGainProving.setText("正在发送(" + currentSeconds + ")");

    }


    public void sendSmsFail() {

        // Cancelling first stops later ticks from disabling the view again.
        cancel();
        // Resetting to 60 before provingMobile lets its color check run, since that check skips
        // while a count is in progress.
        currentSeconds = 60l;
        provingMobile();
        tvGainProving.setText("重新发送");
        tvGainProving.setEnabled(true);
    }

    public void provingMobile() {
        String mobile = etMobile.getText().toString();
        // Matches strings of one or more digits. With the length check, only exactly 11 digits
        // choose normalColor.
        String validtor = "^[0-9]*[0-9][0-9]*$";
        Pattern p = Pattern.compile(validtor);
        Matcher m = p.matcher(mobile);
        boolean isValid = m.matches();
        // Between 2 and 59 seconds the view keeps the timingColor that onTick set.
        if (currentSeconds >= 60 || currentSeconds <= 1) {
            if (mobile.length() == 11 && isValid) {
                tvGainProving.setTextColor(normalColor);
            } else {
                tvGainProving.setTextColor(timingColor);
            }
        }


    }

    public void back() {
        final String type = activity.getIntent().getStringExtra("type");
        if (isSms()) {
            AlertUtil.alertOKAndCancel(activity, "验证码短信会有延迟，\n确定返回并重新开始吗？", "返回", "等待", true, new AlertUtil.AlertCallback() {
                @Override
                public void onOKClicked() {
                    if (type.equals("1")) {
                    }
                    activity.finish();
                }

                @Override
                public void onCancelClicked() {

                }
            }, null);

        } else {

            // Removes the shared waiting overlay before finishing. A type extra of "1" also opens
            // LoginActivity.
            TurnMessageUtil.hideTurnMessage();
            if (type.equals("1")) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }

}
