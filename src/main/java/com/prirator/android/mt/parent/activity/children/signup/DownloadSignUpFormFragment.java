/*
 * Shows a sign-up form's document details and a guide page in one of two modes, chosen by the type
 * stored in the arguments by newInstance. In scan-to-print mode the button opens a QR scanner and
 * passes it the form's file and download details. In send-to-email mode the button sends the typed
 * address to the presenter. The presenter reports back through the view callbacks, and three of
 * those callbacks forward to the hosting FreshmanSignUpActivity. initData uses the views found in
 * initViews and creates the presenter that onClick needs.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordGroup;
import com.prirator.android.mt.parent.bean.children.signup.FileDto;
import com.prirator.android.mt.parent.biz.children.signup.DownloadSignUpFormPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IDownloadSignUpFormView;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * 打印报名表
 *
 */
public class DownloadSignUpFormFragment extends BaseFragment<DownloadSignUpFormPresenter>
        implements IDownloadSignUpFormView {
    /**
     * Mode values stored under the argument key; any other value skips both mode branches in
     * initData and onClick.
     */
    public static final int TYPE_SCAN_TO_PRINT = 1;
    public static final int TYPE_SEND_TO_EMAIL = 2;

    private WebView mGuideWv;
    private EditText mInputEmail;
    private TextView mDocumentNameTv;
    private TextView mDocumentSizeTv;
    private TextView mEmailValidateErrorTv;

    private Button mActionBtn;

    /**
     * The record read from the arguments; it supplies the file details, the user name, the record
     * id and the download URL.
     */
    private EnrollRecordGroup enrollRecordForm;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download_signup_form;
    }

    public static DownloadSignUpFormFragment newInstance(int type,
                                                         EnrollRecordGroup enrollRecord) {
        // These argument keys must match the reads in initData, onClick and getName, or the
        // fragment falls back to a type of 0 and a null record.
        Bundle bundle = new Bundle();
        bundle.putInt("DOWN_SIGNUP_FORM_TYPE", type);
        bundle.putSerializable("DOWN_SIGNUP_FORM_DATA", enrollRecord);
        DownloadSignUpFormFragment fragment = new DownloadSignUpFormFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mGuideWv = (WebView) view.findViewById(R.id.guide_wv);
        mActionBtn = (Button) view.findViewById(R.id.action_btn);
        mInputEmail = (EditText) view.findViewById(R.id.input_email);
        mDocumentNameTv = (TextView) view.findViewById(R.id.tv_document_name);
        mDocumentSizeTv = (TextView) view.findViewById(R.id.tv_document_size);
        mEmailValidateErrorTv = (TextView) view.findViewById(R.id.email_validate_error);
    }

    @Override
    public void initListeners() {
        // The fragment is itself the listener, and onClick tells the source apart by view id.
        mActionBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is created and attached here, so email commits work only after initData
        // has run.
        presenter = new DownloadSignUpFormPresenter();
        presenter.attachView(this);
        enrollRecordForm = (EnrollRecordGroup)getArguments().getSerializable("DOWN_SIGNUP_FORM_DATA");

        mHeader.setActionTitle(getName());
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.selector_common_nav_bt_back);

        // With a file attached, its name and size are shown; without one, a name is built from the
        // user's name and the size line is hidden.
        if (enrollRecordForm.getFileDto()!=null)  {
            mDocumentNameTv.setText(enrollRecordForm.getFileDto().getFileName());
            mDocumentSizeTv.setText(enrollRecordForm.getFileDto().getFileSizeName());
        } else {
            mDocumentNameTv.setText(concatDocumentName(enrollRecordForm.getUserName()));
            mDocumentSizeTv.setVisibility(View.GONE);
        }

        // Zoom and scrollbar settings are applied before the guide page is loaded.
        initWebViewSettings();
        int type = getArguments().getInt("DOWN_SIGNUP_FORM_TYPE");
        // The type picks the bundled guide page, the button label and whether the email field is
        // shown; an unknown type leaves all three as the layout defines them.
        if (type == TYPE_SCAN_TO_PRINT) {
            mGuideWv.loadUrl("file:///android_asset/guide/scan_to_print_guide.html");
            mActionBtn.setText(getString(R.string.scan_for_print_string));
            mInputEmail.setVisibility(View.GONE);
        } else if (type == TYPE_SEND_TO_EMAIL) {
            mGuideWv.loadUrl("file:///android_asset/guide/send_email_guide.html");
            mActionBtn.setText(getString(R.string.action_send));
            mInputEmail.setVisibility(View.VISIBLE);
        }
    }

    private void initWebViewSettings() {
        mGuideWv.getSettings().setSupportZoom(false);
        mGuideWv.getSettings().setBuiltInZoomControls(false);
        mGuideWv.setVerticalScrollBarEnabled(false);
    }

    private String concatDocumentName(String name) {
        // Puts the user's name into the localized template.
        return String.format(getString(R.string.whose_signup_form), name);
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView before super.onDestroy releases it with the fragment; the null
        // check covers a fragment destroyed before initViews ran.
        if (mGuideWv != null) {
            mGuideWv.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_btn) {
            int type = getArguments().getInt("DOWN_SIGNUP_FORM_TYPE");
            if (type == TYPE_SCAN_TO_PRINT) {
                requestPrint();
            } else if (type == TYPE_SEND_TO_EMAIL) {
                String recordId = enrollRecordForm.getRecordId();
                // The raw text of the email field is passed on as is; the outcome comes back
                // through sendEmailSuccess, toastError or the validation callbacks.
                presenter.commitEmailAddress(recordId, mInputEmail.getText().toString());
            }
        }
    }

    private void requestPrint() {
        // The record may have no FileDto, so empty strings are sent instead and the scanner still
        // receives every extra key.
        FileDto fileDto = enrollRecordForm.getFileDto();
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CustomScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        // Uses camera 0, beeps on a successful scan and locks the orientation while scanning.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.addExtra("actionBarTitle", getString(R.string.scan_for_print_string));
        integrator.addExtra("fileExtra", fileDto == null ? "" : fileDto.getExtra());
        integrator.addExtra("fileUrl", fileDto == null ? "" : fileDto.getFileUrl());
        integrator.addExtra("downloadUrl", enrollRecordForm.getUrl());
        integrator.addExtra("file_net_prot", enrollRecordForm.isIfhttps());
        // The scan result comes back with request code 29, which any result handler has to match.
        startActivityForResult(integrator.createScanIntent(), 29);
    }

    @Override
    public String getName() {
        int type = getArguments().getInt("DOWN_SIGNUP_FORM_TYPE");
        if (type == TYPE_SCAN_TO_PRINT) {
            return getString(R.string.scan_to_print);
        } else if (type == TYPE_SEND_TO_EMAIL) {
            return getString(R.string.send_to_email);
        }
        // An unknown type gets the scan-to-print title, so the header always has a title.
        return getString(R.string.scan_to_print);
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity) getActivity()).leftBtnClick();
    }

    @Override
    public void sendEmailSuccess() {
        ((FreshmanSignUpActivity) getActivity()).showEmailSignUpFormSuccess(getString(R.string.send_email_success));
    }

    @Override
    public void toastError(int resId) {
        ((FreshmanSignUpActivity) getActivity()).showErrorToast(getString(resId));
    }

    @Override
    public void showValidateError(int res) {
        // The message stays visible until hideValidateError runs.
        mEmailValidateErrorTv.setVisibility(View.VISIBLE);
        mEmailValidateErrorTv.setText(getString(res));
    }

    @Override
    public void hideValidateError() {
        mEmailValidateErrorTv.setVisibility(View.GONE);
    }
}
