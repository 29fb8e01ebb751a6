/*
 * Dialog-style screen warning that the chosen child was bound by other phone numbers. It reads the
 * child and the list of phones from the starting intent and shows a notice with every phone partly
 * masked. Left button and back report RESULT_CANCELED, right reports RESULT_OK, and the middle one
 * opens a prefilled feedback form while this screen stays open.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

import java.util.List;

/**
 * 处理绑定的时候，选择了非本人绑定添加的孩子，可移除。
 */
public class DealChildBindOtherActivity extends AbstractBaseActivity implements View.OnClickListener {

    private final String TAG = DealChildBindOtherActivity.class.getSimpleName();

    private TextView mContentTv;

    /**
     * Filled from the "phones" extra in intData; getOtherPhoneStr walks it to build both the
     * notice and the feedback text.
     */
    private List<String> phones = null;
    private String studentId;
    private String studentName;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deal_child_bind_other);
        initView();
        intData();
    }

    private void intData() {
        Intent intent = getIntent();
        phones = intent.getStringArrayListExtra("phones");
        studentId = intent.getStringExtra("studentId");
        studentName = intent.getStringExtra("studentName");
        String content = getShowContent();
        mContentTv.setText(content);
    }

    private void initView() {
        mContentTv = (TextView) findViewById(R.id.content_tv);
        // Alpha 100 out of 255 makes the layout background translucent, so it looks like a dialog
        // over the previous screen.
        findViewById(R.id.dialog_confirm_layout).getBackground().setAlpha(100);

        TextView leftTv = (TextView) findViewById(R.id.dialog_confirm_action_left);
        TextView midTv = (TextView) findViewById(R.id.dialog_confirm_action_mid);
        TextView rightTv = (TextView) findViewById(R.id.dialog_confirm_action_right);
        leftTv.setOnClickListener(this);
        midTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_confirm_action_left:
            back();
            break;
        case R.id.dialog_confirm_action_right:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.dialog_confirm_action_mid:
            // Does not finish, so returning from feedback lands back on this choice.
            feedback();
            break;

        default:
            break;
        }
    }

    /**
     * Shared by the left button and the back key, so the caller sees RESULT_CANCELED in both
     * cases.
     */
    private void back() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void feedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        Bundle bd = new Bundle();
        bd.putString("suggestion", getSuggestion());
        // Passed as the string "false", not a boolean.
        bd.putString("isFromNotice", "false");
        bd.putString("studentId", studentId);
        intent.putExtras(bd);
        startActivity(intent);
    }

    @Override
    public String getName() {
        return "处理绑定其它人";
    }

    /**
     * 拼接要显示的提示内容，其中手机号已部分隐藏
     */
    public String getShowContent() {
        // The format receives the child's name first, then the joined phones.
        String otherPhoneStr = getOtherPhoneStr(phones);
        String showContent = String.format(getString(R.string.child_bind_other_notice), studentName, otherPhoneStr);
        return showContent;
    }

    /**
     * Masks the middle four characters of 11-character entries, e.g. "12345678901" becomes
     * "123****8901". In 13-character entries it keeps five leading characters, e.g.
     * "8612345678901" becomes "86123****8901". Other lengths pass through unchanged, and null or
     * empty entries are skipped.
     */
    private String getOtherPhoneStr(List<String> phones) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phones.size(); i++) {
            if (phones.get(i) != null && !"".equals(phones.get(i))) {
                String phone = phones.get(i);
                if (phone.length() == 11) {
                    String head = phone.substring(0, 3);
                    String end = phone.substring(7, 11);
                    phone = head + "****" + end;
                } else if (phone.length() == 13) {
                    String head = phone.substring(0, 5);
                    String end = phone.substring(9, 13);
                    phone = head + "****" + end;
                }
                sb.append(phone + "、");
            }

        }
        String phontStr = sb.toString();
        // Each kept phone is followed by "、", so the last character is dropped. If every entry was
        // skipped the result is "" rather than a substring of length -1.
        return phontStr.length() <= 0 ? "" : phontStr.substring(0, phontStr.length() - 1);
    }

    public String getSuggestion() {
        // Unlike the notice, this format receives the phones first and then the child's name.
        String result = String.format(getString(R.string.feed_back_model), getOtherPhoneStr(phones), studentName);
        return result;
    }

}
