/*
 * Edits the user's personal signature with a weighted length limit of 120. The presenter fills the
 * field through setAutoGraph and sends the text when the header's right button is clicked. It
 * reports back through showUpdating, hideUpdating, onUpdateSuccess and alertWarning. A TextWatcher
 * keeps the counter current, trims inserted text that would pass the limit and strips emoji
 * characters. Both trims call setText, which re-enters the watcher, and the fields mouse and start
 * carry the cursor position into that nested call.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.personalprofile.AutographPresenter;
import com.prirator.android.mt.parent.biz.personalprofile.IAutographView;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description: 个性签名修改界面</p>
 */
public class AutographActivity extends BaseActivity<AutographPresenter> implements IAutographView{
    private EditText etAutograph;
    private TextView tvCount;
    /**
     * Cursor position to restore after an over-limit trim. onTextChanged sets it before calling
     * setText, and the nested call applies it and resets it to 0.
     */
    private int mouse;

    @Override
    public void setHeader() {
        super.setHeader();
        mHeader.setActionTitle("个性签名");
        mHeader.setActionRightTxt("发表");
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
        etAutograph = (EditText) findViewById(R.id.et_autograph);
        tvCount = (TextView) findViewById(R.id.tv_text_count);
    }

    @Override
    public void initListeners() {
        etAutograph.addTextChangedListener(watcher);
    }

    @Override
    public void initData() {
        presenter = new AutographPresenter(true);
        presenter.attachView(this);
        presenter.initData();
    }

    @Override
    public String getName() {
        return getString(R.string.autograph_activity);
    }

    @Override
    public void rightBtnClick() {
        presenter.updateAutograph(etAutograph.getText().toString());
    }

    @Override
    public void setAutoGraph(String autograph) {
        etAutograph.setText(autograph);
        // The cursor goes to the end of the loaded text; autograph must not be null, since
        // length() is called on it.
        etAutograph.setSelection(autograph.length());
    }

    @Override
    public void showUpdating(int resId) {
        mLayerHelper.showProgressDialog(resId);
    }

    @Override
    public void hideUpdating() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void onUpdateSuccess() {
        ToastUtil.showOkToast(this,R.string.setting_autograph_success);
        setResult(RESULT_OK);
        // RESULT_OK tells the starting activity that the signature changed before this screen
        // closes.
        finish();
    }

    @Override
    public void alertWarning(int resId) {
        ToastUtil.showFocusToast(this,resId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_autograph;
    }

    /**********************************************************
     *
     *  个性签名的文字数统计
     *
     **********************************************************/

    private int getStrLength(String str){
        // Counts each character in U+4E00–U+9FA5 as 3 and any other as 1. An empty element at
        // index 0 of the split array is not counted.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String strArr[] = str.split("");
        int strLen = 0;
        for (int index = 0; index < strArr.length; index++) {
            if (index == 0 && strArr[index].isEmpty()) {
                continue;
            }
            Matcher m = p.matcher(strArr[index]);
            if (m.matches()) {
                strLen = strLen + 3;
            } else {
                strLen = strLen + 1;
            }
        }
        return strLen;
    }
    // 个性签名 text watcher
    private TextWatcher watcher = new TextWatcher() {
        int start = 0;
        boolean isEmoji = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String textCount = s.toString();
            int textLength = getStrLength(textCount);

            // Over the limit, the text before and after the insert is kept in full, and the
            // inserted characters are added one by one while the weighted total stays at most 120.
            // A character that does not fit is dropped, but later ones are still tried. With 118
            // kept and "中a" inserted, 中 would make 121 and is rolled back, then a makes 119 and is
            // kept, so the cursor ends one past the insert start.
            if (textLength > 120) {
                /**
                 * 将文本拆成三部分 1、光标前的文本；2、这次添加的文本；3、光标后面的文本
                 * 光标移动的位移以 @fmOne 为基准；
                 * 文字长度以 @fmThree 为基准；
                 **/
                mouse = start;
                int nextStart = start + count;
                String nextEdit = textCount.substring(start, nextStart);  // 本次新增的文字
                String oneEdit = textCount.substring(0, start);           // 保存文本 不变
                String threeEdit = textCount.substring(nextStart, textCount.length()); // 游标后面的文本
                String fmOne = oneEdit;
                String fmThree = oneEdit + threeEdit;
                int strLen = getStrLength(fmThree);
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                String[] strArr = nextEdit.split("");
                for (int index = 0; index < strArr.length; index++) {
                    if (index == 0 && strArr[index].isEmpty()) {
                        continue;
                    }
                    Matcher m = p.matcher(strArr[index]);
                    if (m.matches()) {
                        strLen = strLen + 3;
                        if (strLen <= 120) {
                            fmOne = fmOne + strArr[index];
                            mouse = mouse + 1;
                        } else {
                            strLen = strLen - 3;
                        }
                    } else {
                        strLen = strLen + 1;
                        if (strLen <= 120) {
                            fmOne = fmOne + strArr[index];
                            mouse = mouse + 1;
                        } else {
                            strLen = strLen - 1;
                        }
                    }

                }
                // The counter shows the weighted length of the trimmed text.
                tvCount.setText(strLen+"");
                // The selection is set on the old text before setText, and mouse never passes that
                // text's end. setText then re-enters onTextChanged, whose under-limit branch moves
                // the cursor to mouse in the new text.
                etAutograph.setSelection(mouse);
                etAutograph.setText(fmOne + threeEdit);
            } else {
                // 光标移动操作
                if (mouse > 0) {
                    etAutograph.setSelection(mouse);
                    mouse = 0;
                }
                tvCount.setText(String.valueOf(textLength));
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // On the first emoji found, its index is saved and the whole text is replaced with the
            // filtered copy. That setText runs this method again; in the nested call no emoji
            // remain, so the isEmoji branch puts the cursor back at the saved index and clears the
            // flag.
            if(editable.length() > 0){
                for (int i = 0; i < editable.length(); i++) {
                    if (EmojiFilter.isEmojiCharacter(editable.charAt(i))) {
                        start = i;
                        isEmoji = true;
                        CharSequence filterEmoji = EmojiFilter.filterEmoji(editable.toString());
                        etAutograph.setText(filterEmoji);// 屏蔽特殊字符
                        return;
                    }
                }
                if(isEmoji){
                    Selection.setSelection(editable, start);
                    isEmoji = false;
                }
            } else {
                // Emptying the field also clears the flag, so a later edit does not move the
                // cursor to an old index.
                isEmoji = false;
            }
        }
    };
}
