/*
 * Shows the details of an attached file, taken from Intent extras, and offers two actions: scan a
 * QR code to print it, or preview it in PreviewFileActivity. Before either action runs,
 * WorkDataManager is asked for the status of recId. A true status only shows a "work deleted"
 * toast, while null or false lets the action go ahead. Printing opens the ZXing scanner through
 * CustomScanActivity with request code 29 and the file data as extras. If that screen returns
 * result 104, this activity returns 104 to its own caller and finishes.
 */
package com.prirator.android.mt.parent.activity.annex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;
import com.prirator.android.mt.parent.bean.annex.AnnexType;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;
import com.google.zxing.integration.android.IntentIntegrator;

public class AnnexDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivFileIcon;// 类型图标
    private TextView tvFileName; // 文件名
    private TextView tvFileSize; // 文件大小
    private TextView tvScanForPrint;// 扫码打印
    private TextView tvFileDesc; // 文件描述
    private TextView mPreviewBtn;
    /**
     * fileUrl, fileExtra and downloadUrl are not shown on screen. They are forwarded unchanged as
     * scanner extras, and fileUrl is also passed to the preview.
     */
    private String fileUrl;// 文件url
    private String fileExtra; // 文件extra
    private String downloadUrl; // 文件下载地址
    private String fileId;

    private String recId;
    /**
     * Read from extra "file_net_prot", defaulting to false, and forwarded under the same key.
     */
    private boolean isHttps; // https标志
    private String previewUrl;
    /**
     * Defaults to 1 when the extra is missing. The value 2 replaces the file icon and hides the
     * preview button.
     */
    private int fileType;

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        ivFileIcon = (ImageView) findViewById(R.id.file_type_icon_iv);
        tvFileName = (TextView) findViewById(R.id.file_name_tv);
        tvFileSize = (TextView) findViewById(R.id.file_size_tv);
        tvScanForPrint = (TextView) findViewById(R.id.scan_for_print_tv);
        tvFileDesc = (TextView) findViewById(R.id.file_desc_tv);
        mPreviewBtn = (TextView) findViewById(R.id.preview_btn);
    }

    @Override
    public void initListeners() {
        tvScanForPrint.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (getIntent() == null) {
            this.finish();
        }
        String fileName = getIntent().getStringExtra("fileName");
        String fileSize = getIntent().getStringExtra("fileSize");
        String fileSuffix = getIntent().getStringExtra("fileSuffix");// 文件后缀
        // 打印传递值
        fileUrl = getIntent().getStringExtra("fileUrl");
        fileExtra = getIntent().getStringExtra("fileExtra");
        downloadUrl = getIntent().getStringExtra("downloadUrl");
        mHeader.setActionTitle(getName());
        fileId = getIntent().getStringExtra("fileId");
        recId = getIntent().getStringExtra("recId");
        previewUrl = getIntent().getStringExtra("previewUrl");
        fileType = getIntent().getIntExtra("fileType", 1);

        // 是否 https
        isHttps = getIntent().getBooleanExtra("file_net_prot", false);

        tvFileName.setText(fileName);
        tvFileSize.setText(fileSize);
        // 根据后缀名设置文件图标
        AnnexType fileType = new AnnexType(fileSuffix);
        // The icon is set only when AnnexType resolves a positive resource id; otherwise the
        // layout's default image stays.
        if (fileType.getMatchIconBig() > 0) {
            ivFileIcon.setImageResource(fileType.getMatchIconBig());
        }
        // Runs after the suffix-based icon, so for type 2 the fixed icon always wins.
        if (this.fileType == 2) {
            ivFileIcon.setImageResource(R.drawable.about_icon_new);
            mPreviewBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 打印
        case R.id.scan_for_print_tv:

            // getWorkStatus returns a Boolean that may be null. Null and false both lead to the
            // scanner, and only true blocks it with a toast.
            if (WorkDataManager.getInstance(this).getWorkStatus(recId) != null) {
                if (WorkDataManager.getInstance(this).getWorkStatus(recId)) {
                    ToastUtil.showFocusToast(this, R.string.work_had_del);
                } else {
                    startScanPage();
                }
            } else {
                startScanPage();
            }
            break;

        case R.id.preview_btn:
            // Uses the same recId gate as printing, so a work item marked true cannot be previewed
            // either.
            if (WorkDataManager.getInstance(this).getWorkStatus(recId) != null) {
                if (WorkDataManager.getInstance(this).getWorkStatus(recId)) {
                    ToastUtil.showFocusToast(this, R.string.work_had_del);
                } else {
                    toPreviewFile();
                }
            } else {
                toPreviewFile();
            }
            break;

        default:
            break;
        }
    }

    private void toPreviewFile() {
        Intent intent = new Intent();
        intent.putExtra("fileUrl", fileUrl);
        intent.putExtra("previewUrl", previewUrl);
        // The name is taken from the text currently displayed, which initData filled from the
        // "fileName" extra.
        intent.putExtra("fileName", tvFileName.getText().toString());
        intent.setClass(this, PreviewFileActivity.class);
        this.startActivity(intent);
    }

    @Override
    public String getName() {
        return getString(R.string.annex_detail);
    }

    private void startScanPage() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        // Requests camera 0, which on Android is normally the back-facing camera.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.addExtra("actionBarTitle", getString(R.string.scan_for_print_string));
        integrator.addExtra("fileId", fileId);
        integrator.addExtra("recId", recId);
        integrator.addExtra("fileUrl", fileUrl);
        integrator.addExtra("fileExtra", fileExtra);
        integrator.addExtra("downloadUrl", downloadUrl);
        integrator.addExtra("file_net_prot", isHttps);

        // Request code 29 is the one onActivityResult checks for this scan.
        startActivityForResult(integrator.createScanIntent(), 29);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 29:
            // Only result 104 is passed on; any other result from the scanner leaves this screen
            // open.
            if (resultCode == 104) {
                setResult(104);
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_annex_detail;
    }

}
