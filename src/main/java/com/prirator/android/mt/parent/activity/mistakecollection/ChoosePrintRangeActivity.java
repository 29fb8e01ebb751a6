/*
 * Lets the user choose which practice items to print, either all of them or a 1-based inclusive
 * range, then sends their ids to the presenter and opens a QR scanner once it answers. The id
 * list, the student id and the initial end number come from intent extras in initData, and length
 * holds the list size that bounds every range check. A text watcher copies each range EditText
 * into a TextView, and the scan button reads those TextViews, so any edit must pass through the
 * watchers before the range is parsed. The presenter callbacks requestPrintSuccess and
 * requestPrintFail close the progress dialog that the button opened.
 */
package com.prirator.android.mt.parent.activity.mistakecollection;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeDepositValue;
import com.prirator.android.mt.parent.biz.mistakecollection.ChoosePrintRangePresenter;
import com.prirator.android.mt.parent.biz.mistakecollection.IChoosePrintRangeView;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

/**
 * 选择打印范围
 */
public class ChoosePrintRangeActivity extends BaseActivity<ChoosePrintRangePresenter> implements IChoosePrintRangeView {

  private LinearLayout mRangeRg;

  private LinearLayout mAllExerciseLl;

  private LinearLayout mCustomExerciseLl;

  /**
   * Copy of mStartNumEt kept up to date by its text watcher; refreshInputTip and the scan button
   * read this view rather than the EditText, and it is the view shown in all-exercises mode.
   */
  private TextView mStartNumTv;

  private EditText mStartNumEt;

  private EditText mEndNumEt;

  /**
   * Copy of mEndNumEt, kept up to date the same way as mStartNumTv.
   */
  private TextView mEndNumTv;

  /**
   * Range warning, shown when refreshInputTip or the scan button's range test rejects the numbers.
   */
  private TextView mTipTv;

  private Button mScanPrintBtn;

  private WebView mPrintTipWv;

  private ImageView mAllExerciseIv;

  private ImageView mCustomExerciseIv;

  private int mCurrentSelected = 0;// 0表示全部练习题 1表示自定义范围

  /**
   * Number of practice items; the default of 10 holds only until initData replaces it with the id
   * list's size, and it is the upper bound of the 1-based range.
   */
  private int length = 10;

  /**
   * Created anew on each accepted scan click and dismissed by either presenter callback; null
   * until the first request.
   */
  private SFProgressDialog mSFProgressDialog;

  @Override
  public int getLayoutId() {
    return R.layout.activity_choose_print_range;
  }

  @Override
  public void initViews(Context context, View view, Bundle savedInstanceState) {
    mRangeRg = (LinearLayout) findViewById(R.id.range_rg);
    mAllExerciseLl = (LinearLayout) findViewById(R.id.all_exercise_rb);
    mCustomExerciseLl = (LinearLayout) findViewById(R.id.custom_exercise_ll);
    mStartNumTv = (TextView) findViewById(R.id.start_num_tv);
    mStartNumEt = (EditText) findViewById(R.id.start_num_et);
    mEndNumEt = (EditText) findViewById(R.id.end_num_et);
    mEndNumTv = (TextView) findViewById(R.id.end_num_tv);
    mTipTv = (TextView) findViewById(R.id.tip_tv);
    mScanPrintBtn = (Button) findViewById(R.id.scan_print_btn);
    mPrintTipWv = (WebView) findViewById(R.id.print_tip_wv);
    mAllExerciseIv = (ImageView) findViewById(R.id.all_exercise_iv);
    mCustomExerciseIv = (ImageView) findViewById(R.id.custom_exercise_iv);
    refreshRadioButton();
  }

  @Override
  public void initListeners() {
    mAllExerciseLl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Acts only on a real mode change and hides the keyboard for both fields, since they are
        // about to become GONE.
        if (mCurrentSelected != 0) {
          mCurrentSelected = 0;
          refreshRadioButton();
          hideInputSoft(mStartNumEt);
          hideInputSoft(mEndNumEt);
        }
      }
    });
    mCustomExerciseLl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Switching to custom range does not open the keyboard; the user taps a field to edit it.
        if (mCurrentSelected == 0) {
          mCurrentSelected = 1;
          refreshRadioButton();
        }
      }
    });
    mStartNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          v.setBackgroundResource(R.drawable.select_print_range_et_bg_normal);
        } else {
          v.setBackgroundResource(R.drawable.select_print_range_et_bg_selected);
        }
      }
    });
    mEndNumEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          v.setBackgroundResource(R.drawable.select_print_range_et_bg_normal);
        } else {
          v.setBackgroundResource(R.drawable.select_print_range_et_bg_selected);
        }
      }
    });
    mStartNumEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The text is copied into mStartNumTv before the re-check, so refreshInputTip sees the new
        // value.
        String temp = s.toString();
        try {
          mStartNumTv.setText(temp);
          refreshInputTip();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    mEndNumEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String temp = s.toString();
        try {
          mEndNumTv.setText(temp);
          refreshInputTip();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    mScanPrintBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 设置boundary
        // An empty end field becomes 1, so with an empty start too the range is just the first
        // item.
        keepWithinBounds(mStartNumEt);
        keepWithinBounds(mEndNumEt);
        // -1 marks a value that was not parsed; if either parse throws, the range test below fails
        // and the tip is shown.
        int startNum = -1;
        int endNum = -1;
        if (mCurrentSelected == 0) { // 全部练习题
          startNum = 0;
          endNum = length;
        } else {
          try {
            // The user types 1-based inclusive numbers, so subtracting 1 from the start alone
            // gives a 0-based start and an exclusive end. For example, start "3" and end "5" give
            // startNum 2 and endNum 5, which selects indexes 2, 3 and 4.
            startNum = Integer.valueOf(mStartNumTv.getText().toString()) - 1;
            endNum = Integer.valueOf(mEndNumTv.getText().toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // startNum < endNum requires at least one item, so start 5 with end 3 (4 < 3 is false)
        // shows the tip. With an empty list length is 0, and even all-exercises mode fails here.
        if (startNum > -1 && endNum > -1 && startNum < endNum && endNum <= length) {
          StringBuilder result = new StringBuilder();
          // Joins the ids with commas and no trailing comma: ids a, b and c at indexes 2 to 4 give
          // "a,b,c".
          for (int i = startNum; i < endNum; i++) {
            result.append(presenter.getIdList().get(i));
            if (i != endNum - 1) {
              result.append(",");
            }
          }
          // The dialog is shown before the request so that either callback can dismiss it.
          mSFProgressDialog = new SFProgressDialog(ChoosePrintRangeActivity.this, getString(R.string.requesting));
          mSFProgressDialog.show();
          presenter.requestPrint(result.toString());
        } else {
          mTipTv.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Shows the tip when the start is below 1, the end is above length, or either text is empty or
   * not an int. A start greater than the end is not caught here but by the scan button.
   */
  private void refreshInputTip() {
    try {
      String startNum = mStartNumTv.getText().toString();
      String endNum = mEndNumTv.getText().toString();
      int start = Integer.valueOf(startNum);
      int end = Integer.valueOf(endNum);
      if (start < 1 || end > length) {
        mTipTv.setVisibility(View.VISIBLE);
      } else {
        mTipTv.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      mTipTv.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the soft keyboard attached to the given view's window; does nothing if the input method
   * service is unavailable.
   */
  public void hideInputSoft(View contributionView) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(contributionView.getWindowToken(), 0);
    }

  }

  /**
   * Swaps the radio icons and shows either the read-only TextViews (mode 0) or the editable fields
   * (mode 1); the TextViews keep whatever the fields last held.
   */
  public void refreshRadioButton() {
    if (mCurrentSelected == 0) {
      mAllExerciseIv.setImageResource(R.drawable.radiobutton_selected);
      mCustomExerciseIv.setImageResource(R.drawable.notice_radio_normal);
      mStartNumTv.setVisibility(View.VISIBLE);
      mEndNumTv.setVisibility(View.VISIBLE);
      mStartNumEt.setVisibility(View.GONE);
      mEndNumEt.setVisibility(View.GONE);
    } else {
      mAllExerciseIv.setImageResource(R.drawable.notice_radio_normal);
      mCustomExerciseIv.setImageResource(R.drawable.radiobutton_selected);
      mStartNumTv.setVisibility(View.GONE);
      mEndNumTv.setVisibility(View.GONE);
      mStartNumEt.setVisibility(View.VISIBLE);
      mEndNumEt.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void initData() {
    // The presenter is created and attached here, and the click handlers that call presenter
    // depend on this assignment.
    presenter = new ChoosePrintRangePresenter();
    presenter.attachView(this);
    mHeader.setActionTitle(getName());
    // Requires the extras and the PRACTICE_ITEMS list; if either is absent, this line or the size
    // call below throws.
    List<String> idList = getIntent().getExtras().getStringArrayList("PRACTICE_ITEMS");
    presenter.setIdList(idList);
    presenter.setStudentId(getIntent().getExtras().getString("childId"));
    // length is set before the fields are filled, so the watcher-driven refreshInputTip checks
    // against the real size.
    length = idList.size();
    // The end field is set first and the start field second, so the start watcher's
    // refreshInputTip runs last, with both TextViews filled. For example, CURRENT_PRACTICE_INDEX 4
    // gives end "5", a default range of items 1 to 5; a missing index gives 1.
    mEndNumEt.setText(String.valueOf(getIntent().getExtras().getInt("CURRENT_PRACTICE_INDEX", 0) + 1));
    mStartNumEt.setText(String.valueOf(1));
    // Places the cursor after the "1".
    mStartNumEt.setSelection(mStartNumEt.getText().length());
    // The screen opens in custom-range mode.
    mCurrentSelected = 1;
    refreshRadioButton();
    initPrintTip();
  }

  @Override
  public String getName() {
    return getString(R.string.print_range);
  }

  /**
   * Puts a page number field back within 1..length: an empty field or one below 1 becomes 1, one
   * above length becomes length; a number too long to parse is left for the range check.
   */
  private void keepWithinBounds(EditText field) {
    if (TextUtils.isEmpty(field.getText().toString())) {
      field.setText(String.valueOf(1));
      return;
    }
    try {
      // Integer.valueOf throws NumberFormatException for non-digits and for values outside the int
      // range, so the text is left untouched in those cases.
      int number = Integer.valueOf(field.getText().toString());
      if (number < 1) {
        field.setText(String.valueOf(1));
      } else if (number > length) {
        field.setText(String.valueOf(length));
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows fixed printing instructions in the WebView; UTF-8 is passed so the Chinese text decodes
   * correctly, and the base URL is null.
   */
  private void initPrintTip() {
    String html =
            "<html>\n" + "  <head>\n" + "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\">\n" + "  <style type=\"text/css\">\n" + "    p{\n" + "      margin:0px;\n" + "    }\n" + "    body{\n" + "      margin:0px;\n" + "    }\n" + "    b{\n" + "      color:#333;\n" + "    }\n" + "  </style>\n" + "  </head>\n" + "  <body>\n" + "    <div style=\"background-color:#fff;height:100%;\">\n" + "      <p style=\"text-align:center;padding-top:12px;font-size: 12px;color: white;width:100%;\"><b>如何打印？</b></p>\n" + "      <div style=\"margin-left:15px;margin-right:15px;margin-top:8px;margin-bottom:8px;font-size: 12px;color:  #666;line-height: 20px;\">\n" + "        <div style=\"display:flex; margin:0px;\"><p>1.</p><p>选择已经连接了打印机的<b>电脑</b>；</p></div>\n" + "        <div style=\"display:flex;margin:0px;\"><p>2.</p><p>打开此电脑的浏览器，输入网址：<b>www.51qdy.com</b>，访问“我要去打印”网站主页；</p></div>\n" + "        <div style=\"display:flex;margin:0px;\"><p>3.</p><p>点击【扫码打印】后，将二维码扫描框对准<b>“我要去打印”</b>网站主页上的二维码，进行扫描；</p></div>\n" + "        <div style=\"display:flex;margin:0px;\"><p>4.</p><span>扫码成功后，“我要去打印”网站主页上将出现需要打印的内容，点击<b>“在线打印”</b>即可。</p></div>\n" + "      </div>\n" + "    </div>\n" + "  </body>\n" + "</html>";
    mPrintTipWv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
  }

  @Override
  public void requestPrintSuccess(MistakeDepositValue result) {
    if (mSFProgressDialog != null) {
      mSFProgressDialog.dismiss();
    }
    // Configures the custom QR scan screen: QR formats only, camera 0, beep on, orientation
    // locked. The file extra and download URL from the presenter's result are passed to it as
    // intent extras.
    IntentIntegrator mIntentIntegrator = new IntentIntegrator(this);
    mIntentIntegrator.setCaptureActivity(CustomScanActivity.class);
    mIntentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
    mIntentIntegrator.setCameraId(0);
    mIntentIntegrator.setBeepEnabled(true);
    mIntentIntegrator.setOrientationLocked(true);
    mIntentIntegrator.addExtra("actionBarTitle", getString(R.string.scan_for_print_string));
    mIntentIntegrator.addExtra("fileExtra", result.getExtra());
    mIntentIntegrator.addExtra("downloadUrl", result.getUrl());
    // The scan result returns to this activity under request code 29.
    startActivityForResult(mIntentIntegrator.createScanIntent(), 29);
  }

  @Override
  public void requestPrintFail() {
    // The null check covers a callback that arrives when no dialog was created.
    if (mSFProgressDialog != null) {
      mSFProgressDialog.dismiss();
    }
    // Shows a failure toast; the fields keep their values, so the user can press the scan button
    // again.
    ToastUtil.showFocusToast(this, R.string.requst_fail);
  }
}
