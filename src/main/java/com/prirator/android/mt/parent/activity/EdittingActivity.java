/*
 * Shows a single-field text editor whose title, action label and character limit are chosen by an
 * integer editTag, read from the launching Intent's extras together with the starting text.
 * createInit binds the views and then runs initData, initTitleView and initView in that order,
 * because both later steps switch on editTag and initView fills the box from editContent and
 * mLength. The limit is only advisory: a TextWatcher updates the counter and switches its colour
 * to a warning once the text is longer than the maximum, but it never cuts the input. Tags outside
 * 0 to 5 leave the title blank and install no text, counter or watcher.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

/**
 * 功能描述：编辑
 * 
 * @desc 注意：可扩展作为统一编辑类，通过传参editTag区分，当前页面通过Intent传递进来
 */
public class EdittingActivity extends AbstractBaseActivity implements
        View.OnClickListener {

    private EditText et_edit;// 编辑框
    private LinearLayout ll_back;// 返回
    private TextView tv_title, tv_right;// 标题
    private TextView tv_edit_count_current, tv_edit_count_max; // 编辑框字数（当前及最大字数）

    /**
     * The default of -1 matches no case in either switch, so a launch without extras gets an empty
     * title and an editor with no preset text, counter or watcher.
     */
    private int editTag = -1; // 当前编辑界面标识
    private String editContent = ""; // 编辑框内容

    /**
     * Set from the incoming text's length; it seeds the counter and the cursor position in
     * initListener.
     */
    private int mLength = 0; // 当前编辑框字数

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editting);
        this.et_edit = (EditText) findViewById(R.id.et_edit);
        this.ll_back = (LinearLayout) findViewById(R.id.ll_back);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.tv_right = (TextView) findViewById(R.id.tv_right);
        this.tv_edit_count_current = (TextView) findViewById(R.id.tv_edit_count_current);
        this.tv_edit_count_max = (TextView) findViewById(R.id.tv_edit_count_max);

        // initData must come first, since both following calls depend on editTag and the preloaded
        // text it fills in.
        initData();
        this.initTitleView();
        this.initView();
    }

    /**
     * 初始化标题bar
     */
    private void initTitleView() {
        String title = "";
        String right = "";
        ll_back.setOnClickListener(this);

        // Each tag from 0 to 5 selects its own title; only tag 1 uses a different right-hand
        // label, and the others share the same one.
        switch (editTag) {
            case 0:
                title = "群名称";
                right = "提交";
                break;
            case 1:
                title = "群签名";
                right = "发表";
                break;
            case 2:
                title = "群简介";
                right = "提交";
                break;
            case 3:
                title = "群关键字";
                right = "提交";
                break;
            case 4:
                title = "群备注";
                right = "提交";
                break;
            case 5:
                title = "我的群昵称";
                right = "提交";
                break;
            default:
                break;
        }
        tv_title.setText(title);
        tv_right.setText(right);
        // The right-hand label gets this click listener for every tag, including unknown ones.
        tv_right.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // Bundle.getInt returns 0 when the key is absent, so extras without "editTag" select
            // case 0.
            editTag = bundle.getInt("editTag");
            editContent = bundle.getString("editContent");
            mLength = editContent.length();
        }
    }

    /**
     * 初始化当前页面
     */
    private void initView() {

        // Each tag maps to a fixed maximum count; for example, tag 2 passes 300, so the counter
        // shows "300" as the limit.
        switch (editTag) {
            case 0:// 群名称
                initView(60);
                break;
            case 1:// 群签名
                initView(120);
                break;
            case 2:// 群简介
                initView(300);
                break;
            case 3:// 群关键字
                initView(20);
                break;
            case 4:// 群备注
                initView(24);
                break;
            case 5:// 我的群昵称
                initView(36);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化页面
     * 
     * @param maxCount
     *            编辑框可输入的最大字数
     */
    private void initView(int maxCount) {
        // The text is set before initListener attaches the watcher, so loading the initial content
        // does not fire onTextChanged.
        et_edit.setText(editContent);
        tv_edit_count_current.setText(String.valueOf(mLength));
        tv_edit_count_max.setText(String.valueOf(maxCount));
        initListener(maxCount);
    }

    /**
     * 初始化监听
     * 
     * @param maxLength
     *            （通过输入框输入的最大字数）
     */
    private void initListener(final int maxLength) {
        // Puts the cursor at the end of the preloaded text; mLength equals the length of the text
        // just set.
        et_edit.setSelection(mLength);
        // 文字自动换行，不横向滚动
        et_edit.setHorizontallyScrolling(false);
        et_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // With a limit of 20, the counter turns the warning colour at 21 characters and
                // returns to normal after deleting back to 20; the extra characters stay in the
                // box.
                if (s.length() > maxLength) {
                    tv_edit_count_current.setTextColor(getResources().getColor(
                            R.color.editting_count_current_warn));
                } else {
                    tv_edit_count_current
                            .setTextColor(getResources().getColor(
                                    R.color.editting_count_current_normal));
                }
                // s.length() counts UTF-16 chars, so a character outside the Basic Multilingual
                // Plane adds 2 to the counter.
                tv_edit_count_current.setText(String.valueOf(s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:// 返回
                finish();
                break;
            case R.id.tv_right:// 编辑完成
                switch (editTag) {
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "群修改";
    }
}
