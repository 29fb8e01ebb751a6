/*
 * Deprecated settings screen that shows the user's mobile number, signature and head picture, and
 * opens the personal-data, class-management, invite, settings and about screens. User data comes
 * from the account in the application model. initDatas decides whether to draw from it or to
 * request personal info first, and it runs again when personal data returns with request code 6
 * and on MYINFOCHANED or LOGIN_STATUS_SUCCESSFUL events. initViews must run before initDatas,
 * since the biz is handed the name TextView.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.activity.setting.AboutActivity;
import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.invite.InviteParentsActivity;
import com.prirator.android.mt.parent.activity.PersonalDataActivity;
import com.prirator.android.mt.parent.activity.SettingsActivity;
import com.prirator.android.mt.parent.biz.SettingsMySelfBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

@Deprecated
public class SettingsFragment extends AbstractBaseFragment implements View.OnClickListener {

    private RelativeLayout settingClassManage;
    private RelativeLayout settingSettingRl;
    private RelativeLayout settingAboutRl;
    private RelativeLayout settingExitRl;
    private RelativeLayout settingMyselfRl, settingAddParentRl; // 邀请家长
    private TextView settingAddParentTxt; // 邀请家长
    private ImageView profileImage;
    private final String TAG = SettingsFragment.class.getSimpleName();
    private TextView settingMyName;
    private TextView settingMyRemark; // 签名
    /**
     * Latest account read from the application model; initDatas and initUserBase both read it
     * again.
     */
    private UserBase account;
    private SettingsMySelfBiz biz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound first because initDatas passes settingMyName to the biz and initUserBase
        // writes to the views.
        initViews(view);
        initDatas();
    }

    /**
     * A new biz is made on every call. The screen is drawn from the model's account when it has
     * one, or when getMyUserBase returns true; otherwise, or when there is no model, personal info
     * is requested without drawing.
     */
    private void initDatas() {
        IMModel model = MTApplication.getModel();
        this.biz = new SettingsMySelfBiz(getActivity(), settingMyName);
        if (model != null) {
            account = model.getAccount();
            if (account != null) {
                initUserBase();
            } else if (SettingsMySelfBiz.getMyUserBase()) {
                initUserBase();
            } else {
                this.biz.getPersonalInfo(true);
            }
        } else {
            this.biz.getPersonalInfo(true);
        }
    }

    /**
     * Reads the account from the model again, fills the name with the mobile number, copies any
     * children list into the model, sets the signature and picture, and then still requests fresh
     * personal info.
     */
    private synchronized void initUserBase() {
        Log.d(TAG, "initUserBase");
        IMModel model = MTApplication.getModel();
        account = model.getAccount();
        // The name view becomes visible even when the account is null and its text stays
        // unchanged.
        settingMyName.setVisibility(View.VISIBLE);
        if (account != null) {
            UserExt userExt = (UserExt) account.getExt();
            if (userExt != null) {
                settingMyName.setText(userExt.getMobile());
                if (userExt.getChildren() != null) {
                    MTApplication.getModel().setChildrenList(userExt.getChildren());
                }
            }
        }
        if (account != null) {
            settingMyRemark.setText(account.getUserSignature());
        }
        setProfileImg(account);
        this.biz.getPersonalInfo(true);
    }

    /**
     * Default picture when the account is null or incomplete, or its head type is SYSTEM.
     * Otherwise a cached encoded image is decoded, falling back to the default; with no cache but
     * a head id, the picture is loaded from its download URL.
     */
    private void setProfileImg(UserBase account) {
        // 设置当前头像
        if (account != null && account.isInfoComplete()) {
            if (account.getUserHeadType() != Messages.HeadType.SYSTEM) {
                try {
                    String headBitmap = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO,
                            String.valueOf((MTApplication.getModel().getAccount().getUserId() + SettingsMySelfBiz.cacheUserHead).hashCode()));
                    if (headBitmap != null) {
                        try {
                            // The thumbnail is sized for an 81 dp avatar, converted to pixels for
                            // this device.
                            int sculptureSpec = (int) ActivityUtil.dip2px(getActivity(), 81f);
                            Bitmap thumbnail = ImgLoaderUtil.stringToThumbnailBitmap(headBitmap, sculptureSpec);
                            if (thumbnail != null) {
                                profileImage.setImageBitmap(thumbnail);
                            } else {
                                profileImage.setImageResource(R.drawable.common_default_head_sculpture_students);
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, "head image decode failed", e);
                            profileImage.setImageResource(R.drawable.common_default_head_sculpture_students);
                        }
                    } else if (MTApplication.getModel().getAccount() != null && MTApplication.getModel().getAccount().getUserHeadId() != null) {
                        String imageURL = MtSdkServiceManager.getSdkService().syncGetHeadImageDownloadURL(MTApplication.getModel().getAccount().getUserHeadId());
                        ImgLoaderUtil.load(imageURL, profileImage, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                profileImage.setImageResource(R.drawable.common_default_head_sculpture_students);
            }
        } else {
            profileImage.setImageResource(R.drawable.common_default_head_sculpture_students);
        }
    }

    private void initViews(View view) {
        settingClassManage = (RelativeLayout) view.findViewById(R.id.class_manage_rl);
        settingSettingRl = (RelativeLayout) view.findViewById(R.id.setting_setting_rl);
        settingAboutRl = (RelativeLayout) view.findViewById(R.id.setting_about_rl);
        settingExitRl = (RelativeLayout) view.findViewById(R.id.setting_exit_rl);
        settingMyselfRl = (RelativeLayout) view.findViewById(R.id.setting_myself_rl);
        settingAddParentRl = (RelativeLayout) view.findViewById(R.id.setting_addparent_rl);
        settingAddParentTxt = (TextView) view.findViewById(R.id.setting_addparent_txt);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        settingMyName = (TextView) view.findViewById(R.id.setting_my_name);
        settingMyRemark = (TextView) view.findViewById(R.id.setting_my_remark);
        settingClassManage.setOnClickListener(this);
        settingSettingRl.setOnClickListener(this);
        settingAboutRl.setOnClickListener(this);
        settingExitRl.setOnClickListener(this);
        settingMyselfRl.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        settingAddParentRl.setOnClickListener(this);

        // Passing true changes nothing, because enableAddParentRl only acts on false; the invite
        // row stays as laid out.
        enableAddParentRl(true);
    }

    /**
     * Only false hides the row and its text; true leaves visibility as it is.
     */
    private void enableAddParentRl(boolean show) {
        if (!show) {
            settingAddParentTxt.setVisibility(View.GONE);
            settingAddParentRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused for whichever row was tapped.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.profile_image:
            // isFastClick ignores taps that come too quickly; class management is the only row
            // without this check.
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), PersonalDataActivity.class);
                // Request code 6 makes onActivityResult reload the data when personal data
                // returns.
                startActivityForResult(intent, 6);
            }
            break;
        case R.id.setting_myself_rl:
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), PersonalDataActivity.class);
                startActivityForResult(intent, 6);
            }
            break;
        case R.id.class_manage_rl:
            startActivity(new Intent(getActivity(), ClazzManageActivity.class));
            break;
        case R.id.setting_addparent_rl:
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), InviteParentsActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.setting_setting_rl:
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), SettingsActivity.class);
                // Started through the host activity with 105, so the result goes to that activity
                // rather than to this fragment.
                getActivity().startActivityForResult(intent, 105);
            }
            break;
        case R.id.setting_about_rl:
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // The result code is not checked, so the data reloads even when personal data was
        // cancelled.
        case 6:// 个人信息
            initDatas();
            break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // Both events redraw the user data from the model through initDatas.
        switch (event) {
        case MYINFOCHANED:
            Log.d(TAG, "MYINFOCHANED");
            initDatas();
            break;
        case LOGIN_STATUS_SUCCESSFUL:
            initDatas();
            break;
        default:
            break;
        }

    }

    @Override
    public String getName() {
        // Returns a fixed title rather than a string resource.
        return "设置";
    }

}
