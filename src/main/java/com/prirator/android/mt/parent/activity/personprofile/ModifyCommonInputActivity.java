/*
 * Edits one free-text value, an account name or a custom relation name, chosen by the modify_type
 * extra (1 or 2). The activity handles only the widget. ModifyCommonInputPresenter is attached in
 * initData, receives the type and gets the raw text on submit, and the view methods below let it
 * set the hint, notice, button text and a weighted length limit. Two TextWatcher callbacks share
 * the field state: onTextChanged trims input that goes past maxLength, counting each CJK ideograph
 * as SINGLE_CHINESE_LENGTH units, and afterTextChanged strips emoji and switches the clear and
 * confirm controls on or off. Both rewrite the text with setText, which re-enters the watcher, so
 * the cursor fields carry the position across that second call.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.personalprofile.IModifyCommonInputView;
import com.prirator.android.mt.parent.biz.personalprofile.ModifyCommonInputPresenter;
import com.prirator.android.mt.parent.util.EmojiFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyCommonInputActivity extends BaseActivity<ModifyCommonInputPresenter>
        implements IModifyCommonInputView,TextWatcher,View.OnClickListener{

    private LinearLayout mClearLl;
    private EditText mInputEdt;
    private Button mSureBtn;
    private TextView mNoticeTv;
    private int SINGLE_CHINESE_LENGTH=2;//中文字长度为2

    /**
     * 1 selects the account title, 2 the relation title and a three-line field; 0 leaves the title
     * empty.
     */
    private int modifyType = 0;//区分修改账号的类型 （修改账号、设置关系）
    /**
     * Cursor index computed while trimming; the next onTextChanged call, fired by the setText that
     * follows, applies it and resets it to 0.
     */
    private int mouse=0; //定义光标位置
    /**
     * Any value of 0 or less disables trimming, because onTextChanged checks maxLength > 0.
     */
    private int maxLength=-1; //默认不限制输入的长度
    /**
     * Index of the first emoji found, restored as the cursor once the filtered text comes back
     * into afterTextChanged; not the start parameter of onTextChanged.
     */
    private int start = 0;
    private boolean isEmoji = false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_common_input_update;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mInputEdt = (EditText) findViewById(R.id.edt_imput);
        mClearLl = (LinearLayout) findViewById(R.id.ll_clear);
        mSureBtn = (Button) findViewById(R.id.btn_sure);
        mNoticeTv =(TextView)findViewById(R.id.tv_notice);
    }

    @Override
    public void initListeners() {
        mClearLl.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mInputEdt.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        presenter = new ModifyCommonInputPresenter(true);
        presenter.attachView(this);
        // Without extras modifyType stays 0 and the presenter is never given a type.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            modifyType = bundle.getInt("modify_type", 0);
            this.presenter.setModifyType(modifyType);
        }
        if (modifyType == 2){
            mInputEdt.setMaxLines(3);
        }
        // Must come after modifyType is read, because getName switches on it.
        mHeader.setActionTitle(getName());
    }

    @Override
    public String getName() {
        switch (modifyType) {
            case 1:
                return getString(R.string.modify_account);
            case 2:
                return getString(R.string.set_relation);
            default:
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clear:
                // Setting empty text makes afterTextChanged hide this clear control and disable
                // the confirm button.
                mInputEdt.requestFocus();
                mInputEdt.setText("");
                break;
            case R.id.btn_sure:
                // 输入值
                String input = mInputEdt.getText().toString();
                this.presenter.submitInput(input);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        int s_length=getStrLength(text);
        //如果最大长度有限制并且当前长度大于最大长度才需要处理,否则无需处理
        if(maxLength>0 && s_length>maxLength){
            mouse=start;
            String add = text.substring(start, start+count);
            String leftStr = text.substring(0, start);
            String rightStr = text.substring(start+count,text.length());
            text = leftStr + rightStr; //即：去掉本次输入后的内容
            s_length=getStrLength(text); //去掉本次输入后的长度
            Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]"); // 汉字
            // split("") yields one string per UTF-16 unit; on runtimes that put an empty string
            // first, the check on the next line skips it.
            String[] arrayStr = add.split("");
            for (int i = 0; i < arrayStr.length; i++) {
                if(i!=0 || !arrayStr[i].isEmpty()){
                    Matcher matcher = pattern.matcher(arrayStr[i]);
                    if (matcher.matches()) {
                        s_length+=SINGLE_CHINESE_LENGTH;
                        if (s_length <= maxLength) {
                            leftStr += arrayStr[i];
                            mouse++;
                        }else s_length-=SINGLE_CHINESE_LENGTH; //减去本个中文字符的长度
                    }else{
                        s_length++;
                        if (s_length <= maxLength) {
                            leftStr += arrayStr[i];
                            mouse++;
                        }else s_length--;
                    }
                }
            }
            // setText on the next line fires this callback again. The shorter text then fits, so
            // the else-if branch sets the cursor to mouse and clears it.
            mInputEdt.setSelection(mouse);
            mInputEdt.setText(leftStr+rightStr);
        }else if(mouse>0){  //只是按退格键时的情况
            mInputEdt.setSelection(mouse);
            mouse=0;
        }
    }
    /**
     * 计算text的长度
     */
    private int getStrLength(String text){
        // Weighted length, same rule as the trimming loop: "ab中" with weight 2 gives 1+1+2 = 4.
        int s_length=0;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]"); // 汉字
        String[] arrayStr = text.split("");
        for (int i = 0; i < arrayStr.length; i++) {
            if(i!=0 || !arrayStr[i].isEmpty()){
                Matcher matcher = pattern.matcher(arrayStr[i]);
                if (matcher.matches()) {
                    s_length+=SINGLE_CHINESE_LENGTH;
                }else{
                    s_length++;
                }
            }
        }
        return s_length;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Only the first emoji is acted on. The filtered text set here re-enters this method,
        // finds no emoji, and that pass restores the cursor and updates the buttons.
        String editTest = s.toString();
        if(editTest.length() > 0){
            for(int i=0;i<editTest.length();i++){
                char item = editTest.charAt(i);
                if(EmojiFilter.isEmojiCharacter(item)){//判断是否有表情符号
                    start = i;
                    isEmoji = true;
                    mInputEdt.setText(EmojiFilter.filterEmoji(editTest));
                    return;
                }
            }
            if(isEmoji){
                Selection.setSelection(s, start);//返回到上次停留的地方
                isEmoji = false;
            }
            if (!mInputEdt.getText().toString().isEmpty()) {
                mClearLl.setVisibility(View.VISIBLE);
                mSureBtn.setEnabled(true);
            } else {
                mClearLl.setVisibility(View.GONE);
                mSureBtn.setEnabled(false);
            }
        }
        else {
            isEmoji = false;
            mClearLl.setVisibility(View.GONE);
            mSureBtn.setEnabled(false);
        }

    }

    @Override
    public void showEdtHint(int resId) {
        this.mInputEdt.setHint(resId);
    }

    @Override
    public void setNoticeTextVisiablity(int visibility) {
        this.mNoticeTv.setVisibility(visibility);
    }
    @Override
    public void setNoticeText(int resId) {
        this.mNoticeTv.setText(resId);
    }

    @Override
    public void setSureBtnText(int resId) {
        this.mSureBtn.setText(resId);
    }

    @Override
    public void showToastFail(int reasId) {
        mLayerHelper.showToastFail(reasId);
    }

    @Override
    public void showSubmiting(int reasId) {
        mLayerHelper.showTurningView(reasId);
    }

    @Override
    public void onSubmitEnd() {
        mLayerHelper.hideTurningView();
    }

    @Override
    public void submitSuccessToast(int resId, int type ,String relation) {
        mLayerHelper.showToastOk(resId);
        Intent i = new Intent();
        if (type == 1) {
            this.setResult(Activity.RESULT_OK, i);
        } else if (type == 2) {
            Bundle bundleResult = new Bundle();
            bundleResult.putString("relation_name", relation);
            i.putExtras(bundleResult);
            this.setResult(Activity.RESULT_OK, i);
        }
        this.onBackPressed();
    }

    @Override
    public void setCustomMaxLength(int maxLength, int chineseLength) {
        this.maxLength = maxLength;
        this.SINGLE_CHINESE_LENGTH = chineseLength;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
