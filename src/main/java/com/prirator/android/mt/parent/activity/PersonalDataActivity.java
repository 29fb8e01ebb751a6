/*
 * Shows and edits the signed-in parent's profile: avatar, signature, account number, mobile,
 * family relation and the child list. createInit builds the views and hands them to
 * PersonalDataBiz, which fills them and loads the profile. Taps go through one onClick switch,
 * which either opens a slide-up panel kept in the static field view or starts a sub-activity whose
 * result comes back to onActivityResult. A relation change is sent as an HTTP PUT, and its
 * callback posts a success or fail message to mHandler. The handler then updates the cached
 * account, every child entry and the screen, so changeToRelation and customRelationName must be
 * set before that message arrives.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.ConfirmPasswordBiz;
import com.prirator.android.mt.parent.biz.PersonalDataBiz;
import com.prirator.android.mt.parent.biz.SettingsMySelfBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.model.AddFriendRule;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.BombBoxAnim;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.android.mt.parent.util.PhotoHelper;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人资料
 *
 */
public class PersonalDataActivity extends AbstractBaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private LayoutInflater inflater;
    private ListView lvChildren;
    private RoundedImageView profileImage;

    private LinearLayout llAutograph;
    private TextView tvAutograph;
    private ImageView ivAutograph;
    private TextView tvUserName;

    private TextView tvAccountNumber;
    private TextView tvMobile;
    private TextView tvRelation;
    private LinearLayout llBack;
    private ImageView ivAccountNumber;
    private LinearLayout llAddBaby;
    private RelativeLayout rlNumber;
    private RelativeLayout rlMobile;
    private RelativeLayout rlRelation;
    private View lvHead;
    private View lvFooter;
    private PersonalDataBiz biz;
    private ConfirmPasswordBiz confirmPasswordBiz;
    private InputMethodManager imm;
    private EditText confirmPassword;
    /**
     * Holds the slide-up panel that was most recently inflated here or returned by
     * confirmPasswordBiz. onClick, onKeyDown, mHandler and customRelation all close or clear this
     * single reference, so opening a new panel replaces the previous one.
     */
    public static PersonalView view;

    private TextView tvTitle;
    /**
     * Camera output file path. It is set when the photograph option is tapped, and the RESULT_OK
     * branch of onActivityResult reads it back to register the picture and pass it to
     * PersonalPhotoActivity.
     */
    private String path;
    /**
     * One Intent is reused for several launches, and each launch changes only the target class.
     * Extras put for one launch therefore stay on it for later ones, for example "autograph" is
     * still present when the album picker opens.
     */
    private Intent intent = new Intent();
    private ImageView mRelationIv;
    /**
     * Name entered in CustomRelationActivity. It is read only in the CUSTOM branch of the success
     * handler.
     */
    private String customRelationName = null;
    /**
     * 修改关系成功
     */
    private final int CHANGE_RELATION_SUCCESS = 2066;
    /**
     * 修改关系失败
     */
    private final int CHANGE_RELATION_FAIL = 2067;
    /**
     * 自定义关系名称
     */
    private final int CUSTOM_RELATION_REQUEST = 2068;
    /**
     * 修改后的关系
     */
    private UserExt.Relation changeToRelation = UserExt.Relation.ERROR;

    private Logger logger;

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, which
     * is the main thread. The network callback in updateRelation reaches the views only by sending
     * it CHANGE_RELATION_SUCCESS or CHANGE_RELATION_FAIL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Two paths post success: updateRelation's server reply for father or mother, and
            // onActivityResult for a custom name. Both set changeToRelation before sending the
            // message.
            if (CHANGE_RELATION_SUCCESS == msg.what) {
                UserBase userBase = MTApplication.getModel().getAccount();
                UserExt userExt = ((UserExt) userBase.getExt());
                List<UserExt.Child> childrens = userExt.getChildren();
                UserExt.Relation relation = changeToRelation;
                switch (changeToRelation) {
                    case MATHER:
                        tvRelation.setText(R.string.personal_data_relation_mother);
                        break;
                    case FATHER:
                        tvRelation.setText(R.string.personal_data_relation_father);
                        break;
                    case CUSTOM:
                        // An empty name, a null name or the literal text "null" shows the generic
                        // patriarch label. Whatever value came back is still stored on userExt
                        // below.
                        if (customRelationName == null || "null".equals(customRelationName) || "".equals(customRelationName)) {
                            tvRelation.setText(R.string.personal_data_relation_patriarch);
                        } else {
                            tvRelation.setText(customRelationName);
                        }
                        userExt.setRelationName(customRelationName);
                        break;
                    case GRANDFATHER:
                        tvRelation.setText(R.string.grandfather);
                        break;
                    case GRANDMOTHER:
                        tvRelation.setText(R.string.grandmother);
                        break;
                    case GRANDDAD:
                        tvRelation.setText(R.string.granddad);
                        break;
                    case GRANDMAMI:
                        tvRelation.setText(R.string.grandmami);
                        break;
                    // Any other value, such as the initial ERROR, leaves the label unchanged. The
                    // loop below still assigns it to the children.
                    default:
                        break;
                }

                // One relation applies to the parent as a whole, so every child entry gets the
                // same value.
                for (UserExt.Child children : childrens) {
                    children.setRelation(relation);
                }
                userExt.setChildren(childrens);

                // Writes the whole updated account as JSON into the login-info disk cache, keyed
                // by the hash code of SettingsMySelfBiz.cacheUserBase, so the cached copy carries
                // the new relation.
                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSONString(userBase));

                // For the server path, onResponse stores the new nickname on the account before
                // posting the message. For the custom path, this shows the nickname the account
                // already held.
                tvUserName.setText(userBase.getUserNickName());
                BombBoxAnim.getAnimTopToDown(view);
            } else if (CHANGE_RELATION_FAIL == msg.what) {
                DialogMessage.showToast(PersonalDataActivity.this, getString(R.string.update_relation_fail));
            }
            // The loading indicator is hidden for both outcomes.
            TurnMessageUtil.hideTurnMessage();
        }
    };

    @Override
    public void createInit(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initViews looks up views, and initViews
        // must run before initData, which passes those views to PersonalDataBiz.
        setContentView(R.layout.activity_personal_data);
        logger = LoggerFactory.getLogger(PersonalDataActivity.class);
        initViews();
        initData();

    }

    private void initData() {

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        biz = new PersonalDataBiz(PersonalDataActivity.this, lvChildren, tvUserName, profileImage, tvAutograph,
                tvAccountNumber, tvMobile, ivAccountNumber, lvFooter, tvRelation, mRelationIv);
        // Mode 1 is used at startup. onActivityResult calls initInfo(2) when a sub-activity
        // returns result code 600.
        biz.initInfo(1);
        biz.getPersonalInfo();

        confirmPasswordBiz = new ConfirmPasswordBiz(this);

        // Gives press feedback and opens the signature editor on release. Returning false lets the
        // event continue to the click listener set in initViews, and onClick has no case for this
        // row.
        llAutograph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The colour string is ARGB, so 0x80 alpha gives about half-transparent
                        // white while the finger is down.
                        tvAutograph.setTextColor(Color.parseColor("#80ffffff"));
                        tvAutograph.setHintTextColor(Color.parseColor("#80ffffff"));
                        ivAutograph.setImageResource(R.drawable.profile_icon_edit_pressed);
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        tvAutograph.setTextColor(Color.parseColor("#FFFFFF"));
                        tvAutograph.setHintTextColor(Color.parseColor("#FFFFFF"));
                        ivAutograph.setImageResource(R.drawable.profile_icon_edit_normal);

                        intent.setClass(PersonalDataActivity.this, PersonalAutographActivity.class);
                        intent.putExtra("autograph", tvAutograph.getText().toString());
                        // Uses request code 3, but onActivityResult dispatches on the result code.
                        // The editor's result code 300 makes it reread the signature from the
                        // account model.
                        startActivityForResult(intent, 3);
                    }
                    break;
                }
                return false;
            }
        });
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.personal_data);
        tvAutograph = (TextView) findViewById(R.id.tv_autograph);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        lvChildren = (ListView) findViewById(R.id.lv_children);
        // The header and footer are inflated without a parent. Only the header is attached here,
        // and the footer is handed to PersonalDataBiz.
        lvHead = inflater.inflate(R.layout.item_personal_date_list_view_head, null);
        lvFooter = inflater.inflate(R.layout.item_personal_date_list_view_footer, null);
        lvChildren.addHeaderView(lvHead);
        // lvHead
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        llAutograph = (LinearLayout) findViewById(R.id.ll_autograph);
        ivAutograph = (ImageView) findViewById(R.id.iv_autograph);
        profileImage = (RoundedImageView) findViewById(R.id.profile_image);
        mRelationIv = (ImageView) lvHead.findViewById(R.id.iv_relation);

        tvAccountNumber = (TextView) lvHead.findViewById(R.id.tv_account_number);
        ivAccountNumber = (ImageView) lvHead.findViewById(R.id.iv_account_number);
        rlNumber = (RelativeLayout) lvHead.findViewById(R.id.rl_number);
        tvMobile = (TextView) lvHead.findViewById(R.id.tv_mobile);
        rlMobile = (RelativeLayout) lvHead.findViewById(R.id.rl_mobile);
        tvRelation = (TextView) lvHead.findViewById(R.id.tv_relation);
        rlRelation = (RelativeLayout) lvHead.findViewById(R.id.rl_relation);

        // lvFooter
        llAddBaby = (LinearLayout) lvFooter.findViewById(R.id.ll_add_baby);
        // Every clickable row is routed to the single onClick switch below.
        llAddBaby.setOnClickListener(this);
        rlNumber.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        llBack.setOnClickListener(this);
        llAutograph.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        rlRelation.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CUSTOM_RELATION_REQUEST && resultCode == RESULT_OK) {
            DialogMessage.showToastOK(PersonalDataActivity.this, getString(R.string.set_successful));
            // This reads the returned intent without a null check, so CustomRelationActivity must
            // supply data together with RESULT_OK.
            customRelationName = data.getStringExtra("customRelationName");
            changeToRelation = UserExt.Relation.CUSTOM;
            // Reuses the same success path as a server-side change, without a network call.
            mHandler.sendEmptyMessage(CHANGE_RELATION_SUCCESS);
        } else {
            if (requestCode == CUSTOM_RELATION_REQUEST && resultCode == RESULT_CANCELED) {
                // A cancelled custom relation only closes the panel. RESULT_CANCELED then reaches
                // the default case of the switch below.
                BombBoxAnim.getAnimTopToDown(view);
            }

            switch (resultCode) {

                // 更新头像
                case RESULT_OK:
                    try {
                        logger.info("--------------------拍照成功，点击确认");
                        intent.setClass(PersonalDataActivity.this, PersonalPhotoActivity.class);
                        intent.putExtra("path", path);
                        // Registers the new picture with the phone's media database before opening
                        // PersonalPhotoActivity with request 0.
                        PhotoHelper.insertNewPic(this, new File(path));
                        logger.info("--------------------拍照成功，扫描手机数据库");
                        PersonalDataActivity.this.startActivityForResult(intent, 0);
                    } catch (Throwable e) {
                        Log.i("personal", "--------------resultActivity------------" + e.getMessage());
                    }

                    break;
                // 修改账号
                case 100:
                    UserExt ext = ((UserExt) MTApplication.getModel().getAccount().getExt());
                    // The account number can be changed only once. It is flagged on the account,
                    // the edit arrow is hidden and the row stops responding to clicks.
                    ext.setUserNameChanged(true);
                    tvAccountNumber.setText(data.getStringExtra("number"));
                    ivAccountNumber.setVisibility(View.INVISIBLE);
                    rlNumber.setOnClickListener(null);
                    break;
                // 修改手机号
                case 200:

                    tvMobile.setText(data.getStringExtra("mobile"));
                    break;
                // 个性签名
                case 300:
                    String signature = MTApplication.getModel().getAccount().getUserSignature();
                    if (signature != null && !"".equals(signature)) {
                        tvAutograph.setHint("");
                        tvAutograph.setText(signature);
                    } else {
                        tvAutograph.setHint(getResources().getString(R.string.update_autograph));
                        tvAutograph.setText("");
                    }
                    break;

                // 个人资料更新
                case 600:
                    biz.initInfo(2);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the avatar from the current account, so an avatar changed while another screen
        // was on top is shown on return.
        biz.setHeadSculpture(MTApplication.getModel().getAccount());

    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, and only logged.
        if (ActivityUtil.isFastClick()) {
            Log.d("personActivity", "fast");
        } else {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    BombBoxAnim.getAnimTopToDown(view);
                    break;
                case R.id.profile_image:// 修改头像
                    // A fresh avatar-choice panel is inflated on every tap. Its buttons route back
                    // to this method, and tapping its background closes it.
                    view = (PersonalView) inflater.inflate(R.layout.item_personal_data_selected_head_sculpture, null);
                    BombBoxAnim.getAnimDownToTop(PersonalDataActivity.this, view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BombBoxAnim.getAnimTopToDown(view);
                        }
                    });
                    // Alpha 100 out of 255 makes the panel background about 39% opaque.
                    view.findViewById(R.id.ll_selected_head_sculpture_bg).getBackground().setAlpha(100);
                    view.findViewById(R.id.tv_photograph).setOnClickListener(this);
                    view.findViewById(R.id.tv_album_selected).setOnClickListener(this);
                    view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                    break;
                // 清空密码
                case R.id.ll_password_clear:
                    // confirmPassword is assigned only when the account or mobile row opens a
                    // password panel. Only those panels register this clear button.
                    confirmPassword.setText("");
                    break;
                // 返回
                case R.id.ll_back:
                    PersonalDataActivity.this.finish();
                    break;
                // 取消确认密码
                case R.id.tv_remove:
                    // Hides the keyboard before removing the password panel.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    confirmPasswordBiz.deleteConfirmPassword();
                    break;
                // 确认密码
                case R.id.tv_confirm:
                    // An empty password produces a prompt without asking confirmPasswordBiz to
                    // verify anything.
                    if (confirmPassword.getText().toString().isEmpty()) {
                        DialogMessage.showToast(this, R.string.input_password);
                    } else {
                        confirmPasswordBiz.provingPassword();
                    }
                    break;
                // 修改亲情关系
                case R.id.rl_relation:
                    changeRelation();
                    break;
                case R.id.tv_father:
                    changeToRelation = UserExt.Relation.FATHER;
                    // Sends server relation value 2 for father and 3 for mother. changeToRelation
                    // is set first because mHandler reads it to choose the label.
                    updateRelation(2);
                    Log.d(TAG, "tv_father");
                    break;
                case R.id.tv_mother:
                    changeToRelation = UserExt.Relation.MATHER;
                    updateRelation(3);
                    Log.d(TAG, "tv_mother");
                    break;
                case R.id.tv_custom:
                    // The custom option leaves this screen. Its outcome returns through
                    // onActivityResult under CUSTOM_RELATION_REQUEST.
                    customRelation();
                    Log.d(TAG, "tv_patriarch");
                    break;
                case R.id.tv_cancel_relation:
                    BombBoxAnim.getAnimTopToDown(view);
                    Log.d(TAG, "tv_cancel_relation");
                    break;
                case R.id.tv_photograph:

                    // Nothing happens unless biz allows the camera. getFilePath runs before
                    // getPicPath so that the picture path is prepared before it is read.
                    if (biz.isAllowCamera()) {
                        biz.getFilePath();
                        path = biz.getPicPath();
                        BombBoxAnim.clearView(view);
                        logger.info("点击拍照------------path------" + path);
                        try {
                            // take photo
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT, the camera app writes the full image to this
                            // file, which the RESULT_OK branch later reads through path.
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                            PersonalDataActivity.this.startActivityForResult(i, 1);
                        } catch (Throwable e) {
                            logger.error("点击拍照------------data------" + e.getMessage());
                            AlertUtil.alertOk(this, getString(R.string.take_camera_permission), new AlertUtil.AlertCallback() {

                                @Override
                                public void onOKClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });

                        }

                    }

                    break;
                case R.id.tv_album_selected:
                    BombBoxAnim.clearView(view);
                    intent.setClass(this, NewPhotosActivity.class);
                    intent.putExtra("pic_selector_type", -1);
                    intent.putExtra("pic_selector_start_from", "avatar");
                    // Uses request code 0, the same as the photo editor launch, so its outcome is
                    // likewise handled only by result code.
                    PersonalDataActivity.this.startActivityForResult(intent, 0);
                    break;
                case R.id.ll_add_baby:
                    intent.setClass(this, StatusProvingActivity.class);
                    intent.putExtra("position", "Personal");
                    // Request code 6 has no request-code case, so the returned result code decides
                    // the handling, such as 600 to reload the profile.
                    PersonalDataActivity.this.startActivityForResult(intent, 6);

                    break;

                case R.id.rl_number:
                    // The tap is ignored until the profile has loaded successfully.
                    if (MTApplication.getModel().getPersonalDataIsGetSuccess()) {
                        UserExt ext = (UserExt) MTApplication.getModel().getAccount().getExt();
                        // Before the one allowed change, a password panel in mode 1 is opened.
                        // Afterwards the row is made non-clickable and non-focusable.
                        if (!ext.getUserNameChanged()) {
                            rlNumber.setBackgroundResource(R.drawable.selector_taskitem_background);
                            view = (PersonalView) confirmPasswordBiz.showConfirmPassword(1);
                            view.setOnClickListener(this);
                            view.findViewById(R.id.tv_remove).setOnClickListener(this);
                            view.findViewById(R.id.tv_confirm).setOnClickListener(this);
                            view.findViewById(R.id.ll_password_clear).setOnClickListener(this);
                            confirmPassword = (EditText) view.findViewById(R.id.et_password);
                            // Attaches the text watcher from confirmPasswordBiz to the new
                            // password field. The keyboard is then toggled on for it.
                            confirmPassword.addTextChangedListener(confirmPasswordBiz.setTextWatcher(confirmPassword));
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            rlNumber.setClickable(false);
                            rlNumber.setFocusable(false);
                        }
                    }
                    break;
                case R.id.rl_mobile:
                    // The mobile number has no one-time limit, so the password panel in mode 2
                    // opens on every tap.
                    view = (PersonalView) confirmPasswordBiz.showConfirmPassword(2);
                    view.setOnClickListener(this);
                    view.findViewById(R.id.tv_remove).setOnClickListener(this);
                    view.findViewById(R.id.tv_confirm).setOnClickListener(this);
                    view.findViewById(R.id.ll_password_clear).setOnClickListener(this);
                    confirmPassword = (EditText) view.findViewById(R.id.et_password);
                    confirmPassword.addTextChangedListener(confirmPasswordBiz.setTextWatcher(confirmPassword));
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the relation panel, then opens the custom name screen. A RESULT_OK with
     * "customRelationName" is turned into a CUSTOM change in onActivityResult.
     */
    private void customRelation() {
        BombBoxAnim.getAnimTopToDown(PersonalDataActivity.view);
        Intent intent = new Intent();
        intent.setClass(PersonalDataActivity.this, CustomRelationActivity.class);
        PersonalDataActivity.this.startActivityForResult(intent, CUSTOM_RELATION_REQUEST);
    }

    private void changeRelation() {
        // Returns without showing the panel when there is no account, no extension data or no
        // child, since the relation is stored on each child.
        if (MTApplication.getModel().getAccount() == null || MTApplication.getModel().getAccount().getExt() == null
                || ((UserExt) MTApplication.getModel().getAccount().getExt()).getChildren() == null
                || ((UserExt) MTApplication.getModel().getAccount().getExt()).getChildren().size() == 0) {
            return;
        }

        view = (PersonalView) inflater.inflate(R.layout.item_personal_data_relation, null);
        BombBoxAnim.getAnimDownToTop(this, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BombBoxAnim.getAnimTopToDown(view);
            }
        });
        view.findViewById(R.id.ll_selected_head_sculpture_bg).getBackground().setAlpha(100);

        // Marks the current choice by comparing the shown label with the string resources. A
        // custom or grandparent label marks neither father nor mother.
        String relation = tvRelation.getText().toString();

        if (relation.equals(getString(R.string.personal_data_relation_mother))) {
            view.findViewById(R.id.iv_mother).setVisibility(View.VISIBLE);
        } else if (relation.equals(getString(R.string.personal_data_relation_father))) {
            view.findViewById(R.id.iv_father).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.tv_granddad).setOnClickListener(this);
        view.findViewById(R.id.tv_grandmami).setOnClickListener(this);
        view.findViewById(R.id.tv_grandfather).setOnClickListener(this);
        view.findViewById(R.id.tv_grandmother).setOnClickListener(this);
        view.findViewById(R.id.tv_custom).setOnClickListener(this);
        view.findViewById(R.id.tv_father).setOnClickListener(this);
        view.findViewById(R.id.tv_mother).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_relation).setOnClickListener(this);

    }

    /**
     * 修改关系
     */
    public void updateRelation(final int relation) {
        // Checks the network first. When offline, the panel is closed and an error is shown, and
        // no request is made.
        if (!NetworkUtil.isNetworkAvailable(PersonalDataActivity.this)) {
            BombBoxAnim.getAnimTopToDown(view);
            DialogMessage.showToast(PersonalDataActivity.this, getString(R.string.common_net_error));
            return;
        }
        Log.d(TAG, "relation:" + relation);
        TurnMessageUtil.showTurnMessage(getString(R.string.data_loading), PersonalDataActivity.this);
        // The children are taken from the biz copy of the user extension. An empty list fails at
        // once without contacting the server.
        List<UserExt.Child> entity = biz.getUserExt().getChildren();
        if (entity.size() <= 0) {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(this, getString(R.string.update_relation_fail));
            return;
        } else {
            // Hashtable rejects null values, so a null token would throw here instead of sending
            // the request.
            Map<String, String> params = new Hashtable<String, String>();
            params.put("token", MTApplication.getModel().getEduToken());
            // The relation is sent as a decimal string, for example 2 becomes "2".
            params.put("relation", relation + "");
            OkHttpClientRequest.requestPut(APPConfiguration.getRelationURL(), params, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    // Success needs both an HTTP success status and a body code of "0". The new
                    // nickname from value.nickName is stored on the account before the success
                    // message is posted.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = JSONObject.parseObject(response.body().string());
                            if ("0".equals(object.getString("code"))) {
                                // 修改成功
                                JSONObject jsonObject = object.getJSONObject("value");
                                String nickName = jsonObject.getString("nickName");
                                MTApplication.getModel().getAccount().setUserNickName(nickName);
                                mHandler.sendEmptyMessage(CHANGE_RELATION_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(CHANGE_RELATION_FAIL);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(CHANGE_RELATION_FAIL);
                        }
                    } else {
                        // On a failing status the body is closed unread. The success path consumes
                        // it through string().
                        response.body().close();
                        mHandler.sendEmptyMessage(CHANGE_RELATION_FAIL);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // A transport failure takes the same fail path: a toast, then the loading
                    // indicator is hidden.
                    mHandler.sendEmptyMessage(CHANGE_RELATION_FAIL);
                }
            });

        }
    }

    /**
     * Handles an AddFriendRule delivered on the main thread. Rule 1 opens AddFriendActivity
     * without validation, rule 2 with validation, and a denial only shows a toast. The shared
     * intent also carries any extras left from earlier launches.
     */
    public void onEventMainThread(AddFriendRule rule) {
        switch (rule.getValidateRule()) {
            case ALLOW_WITHOUT_VALIDATE:
                intent.putExtra("userId", rule.getTargetUserId());
                intent.putExtra("validateRule", 1);
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case ALLOW_AFTER_VALIDATE:
                intent.putExtra("userId", rule.getTargetUserId());
                intent.putExtra("validateRule", 2);
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case DENY:
                DialogMessage.showToast(PersonalDataActivity.this, R.string.friend_deny_add);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BombBoxAnim.isView) {
                if (view != null) {
                    BombBoxAnim.getAnimTopToDown(view);
                }
            } else if (ConfirmPasswordBiz.isView) {
                confirmPasswordBiz.deleteConfirmPassword();
            } else {
                PersonalDataActivity.this.finish();
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "个人资料";
    }
}
