/*
 * Builds the "more" screen. It finds the menu rows and makes this fragment their click listener,
 * then shows the user's profile: the mobile number as the name, the signature, and the avatar.
 * Profile data comes from the in-memory model or the disk cache, and fresh data is also requested
 * through SettingsMySelfBiz. A course-update flag is copied from CourseNewUpdateBiz into an icon
 * and passed on to the host activity. Event-bus events and results for request code 6 trigger a
 * refresh. The setup order matters: views are found first, then the helpers are built, then data
 * is loaded.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.AboutActivity;
import com.prirator.android.mt.parent.activity.ChildCourseActivity;
import com.prirator.android.mt.parent.activity.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.InviteParentsActivity;
import com.prirator.android.mt.parent.activity.NewStudentRegisterActivity;
import com.prirator.android.mt.parent.activity.PersonalDataActivity;
import com.prirator.android.mt.parent.activity.SettingsActivity;
import com.prirator.android.mt.parent.biz.CourseNewUpdateBiz;
import com.prirator.android.mt.parent.biz.SettingsMySelfBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.IMModel;
import com.prirator.android.mt.parent.model.NoReadCountCallBack;
import com.prirator.android.mt.parent.model.UserExt;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.KeyValueDiskCache;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import org.apache.commons.lang.StringUtils;

/**
 * The host activity must implement NoReadCountCallBack, because initDatas casts getActivity() to
 * that type.
 */
public class MoreFragment extends AbstractBaseFragment implements View.OnClickListener {

    private ImageView courseUpdateTv;
    private RelativeLayout myCourseRl;
    private RelativeLayout settingClassManage;
    private RelativeLayout settingSettingRl;
    private RelativeLayout settingAboutRl;
    private RelativeLayout settingExitRl;
    private RelativeLayout settingMyselfRl;
    private RelativeLayout settingMyProfileRl;
    private RelativeLayout settingAddParentRl;
    private RelativeLayout freshmanRegistrationRl;
    private ImageView profileImage;
    private TextView settingMyRemark;
    private TextView settingMyName;
    private TextView settingAddParentTxt;
    private SettingsMySelfBiz biz;
    private CourseNewUpdateBiz newUpdateBiz;
    private NoReadCountCallBack noReadCountCallBack;
    private UserBase account;
    /**
     * Set from the static CourseNewUpdateBiz.hasCourseUpdateSign in checkUpdateCourseSign, and
     * cleared when the course row is clicked.
     */
    boolean hasCourseUpdateSign = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first because initDatas passes settingMyName to SettingsMySelfBiz,
        // and refreshDatas needs biz to exist.
        initViews(view);
        initDatas();
        refreshDatas(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initDatas() {
        biz = new SettingsMySelfBiz(getActivity(), settingMyName);
        newUpdateBiz = new CourseNewUpdateBiz(getActivity());
        // If the host activity does not implement NoReadCountCallBack, this cast throws
        // ClassCastException.
        noReadCountCallBack = (NoReadCountCallBack) getActivity();
    }


    /**
     * 在界面创建和消息变更时刷新数据（消息变更包括个人信息变更（ MYINFOCHANED），登陆成功（LOGIN_STATUS_SUCCESSFUL））
     */
    private void refreshDatas(boolean showWelcomeDialog) {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // 如果内存中存在UserBase信息则直接加载，否则取本地或调用getPersonalInfo
            account = model.getAccount();
            // This branch runs only when the in-memory account has a nickname but no UserExt. An
            // account that already has an ext, or has no nickname, falls through to the cache
            // check.
            if (account != null && account.getUserNickName() != null 
                    && account.getExt() == null ){
                // 内存中有数据，但是无UserExt信息
                initUserBase(showWelcomeDialog);
            } else if (SettingsMySelfBiz.getMyUserBase()) {
                // 本地缓存了数据，加载缓存数据
                initUserBase(showWelcomeDialog);
            } else {
                // 本地无缓存或清空了数据，调用getPersonalInfo取最新数据
                biz.getPersonalInfo(showWelcomeDialog);
            }
        } else {
            // 内存中无数据，调用getPersonalInfo获取最新数据
            biz.getPersonalInfo(showWelcomeDialog);
        }
        // The course flag is rechecked after every refresh, whichever branch loaded the profile.
        checkUpdateCourseSign();

    }


    /**
     * Both callers reach this only after checking that the model is non-null, so model is not null
     * here.
     */
    private synchronized void initUserBase(boolean showWelcomeDialog) {
        IMModel model = MTApplication.getModel();
        account = model.getAccount();

        // The name view is made visible even without a UserExt; in that case it keeps whatever
        // text it had.
        settingMyName.setVisibility(View.VISIBLE);
        if (account != null) {
            UserExt userExt = (UserExt)account.getExt();
            if (userExt != null){
                settingMyName.setText(userExt.getMobile());
            }
        }
        if (account != null) {
            String remark = account.getUserSignature();
            // StringUtils.isEmpty is true for both null and "", so a missing signature hides the
            // remark row.
            if (!StringUtils.isEmpty(remark)) {
                settingMyRemark.setVisibility(View.VISIBLE);
                settingMyRemark.setText(remark);
            } else {
                settingMyRemark.setVisibility(View.GONE);
            }
        }
        // Passes the freshly read account, but setProfileImg reads the account from the model
        // again for the cache key and head id.
        setProfileImg(account);
        // 取最新的个人信息
        biz.getPersonalInfo(showWelcomeDialog);
    }

    private void updateCourseNoticeIcon(boolean hasCourseUpdate){
        if(hasCourseUpdate){
            courseUpdateTv.setVisibility(View.VISIBLE);
        }else{
            courseUpdateTv.setVisibility(View.GONE);
        }
        //false表示已经读取了最新消息
        noReadCountCallBack.updateCourseUpdateNotice(hasCourseUpdate);
    }

    /**
     * 设置用户头像
     * 
     * @param account
     */
    private void setProfileImg(UserBase account) {
        // The avatar is loaded only when the info is complete and the head type is not SYSTEM;
        // otherwise the current image stays.
        if (account != null && account.isInfoComplete() && account.getUserHeadType() != Messages.HeadType.SYSTEM) {
            Bitmap bitmap = null;
            try {
                // The cache key is the decimal hash of the user id joined with
                // SettingsMySelfBiz.cacheUserHead, so each user has their own cached head string.
                String headBitmap = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO,
                        String.valueOf((MTApplication.getModel().getAccount().getUserId() + SettingsMySelfBiz.cacheUserHead).hashCode()));
                if (headBitmap != null) {
                    try {
                        // The thumbnail is sized to 81dp converted to pixels for the current
                        // screen.
                        int sculptureSpec = (int) ActivityUtil.dip2px(getActivity(), 81.0F);
                        bitmap = ImgLoaderUtil.stringToThumbnailBitmap(headBitmap, sculptureSpec);
                        profileImage.setImageBitmap(bitmap);
                    } catch (Throwable t) {
                        // Eat it
                    }
                } else {
                    // With no cached head string, the download URL is fetched from the SDK service
                    // and the image is loaded from it; an account without a head id gets nothing.
                    if (MTApplication.getModel().getAccount() != null) {
                        if (MTApplication.getModel().getAccount().getUserHeadId() != null) {
                            String imageURL = MTApplication.getSdkService().syncGetHeadImageDownloadURL(
                                    MTApplication.getModel().getAccount().getUserHeadId());
                            // get new pic
                            ImgLoaderUtil.load(imageURL, profileImage, true);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure is only printed, and the image stays unchanged.
                e.printStackTrace();
            }
        }
    }

    private void initViews(View view) {
        myCourseRl = (RelativeLayout) view.findViewById(R.id.setting_my_course_rl);
        courseUpdateTv = (ImageView) view.findViewById(R.id.menu_has_course_update_icon);

        settingMyProfileRl = (RelativeLayout) view.findViewById(R.id.setting_my_profile_rl);
        settingClassManage = (RelativeLayout) view.findViewById(R.id.class_manage_rl);
        settingSettingRl = (RelativeLayout) view.findViewById(R.id.setting_setting_rl);
        settingAboutRl = (RelativeLayout) view.findViewById(R.id.setting_about_rl);
        settingExitRl = (RelativeLayout) view.findViewById(R.id.setting_exit_rl);
        settingMyselfRl = (RelativeLayout) view.findViewById(R.id.setting_myself_rl);
        settingAddParentRl = (RelativeLayout) view.findViewById(R.id.setting_addparent_rl);
        freshmanRegistrationRl = (RelativeLayout) view.findViewById(R.id.freshman_registration_rl);
        settingAddParentTxt = (TextView) view.findViewById(R.id.setting_addparent_txt);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        settingMyName = (TextView) view.findViewById(R.id.setting_my_name);
        settingMyRemark = (TextView) view.findViewById(R.id.setting_my_remark);

        myCourseRl.setOnClickListener(this);
        settingClassManage.setOnClickListener(this);
        settingSettingRl.setOnClickListener(this);
        settingAboutRl.setOnClickListener(this);
        settingExitRl.setOnClickListener(this);
        settingMyselfRl.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        settingAddParentRl.setOnClickListener(this);
        freshmanRegistrationRl.setOnClickListener(this);
        settingMyName.setOnClickListener(this);
        settingMyselfRl.setOnClickListener(this);
        settingMyProfileRl.setOnClickListener(this);
        // The my_name view is not kept in a field; it is only wired to the listener here.
        view.findViewById(R.id.my_name).setOnClickListener(this);

        // Called with true, so the invite row keeps the visibility set in the layout.
        enableAddParentRl(true);
    }

    /**
     * 是否启用“邀请”功能
     * @param isEnabled
     */
    private void enableAddParentRl(boolean isEnabled){
        // Only false does anything; true never makes hidden rows visible again.
        if(!isEnabled){
            settingAddParentTxt.setVisibility(View.GONE);
            settingAddParentRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.profile_image: // 个人资料
            // isFastClick stops a quick double tap from opening the same screen twice.
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), PersonalDataActivity.class);
                // Request code 6 makes onActivityResult refresh the profile without the welcome
                // dialog.
                startActivityForResult(intent, 6);
            }
            break;
        case R.id.setting_my_profile_rl: // 个人资料
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), PersonalDataActivity.class);
                startActivityForResult(intent, 6);
            }
            break;
        case R.id.my_name: // 我的姓名和宣言
        case R.id.setting_my_name: // 我的姓名和宣言
        case R.id.setting_my_remark: // 我的姓名和宣言
        case R.id.setting_myself_rl: // 个人资料
            // These views forward to the profile row, so they share its fast-click guard and its
            // request code 6.
            settingMyProfileRl.performClick();
            break;
        // 我的课程
        case R.id.setting_my_course_rl:
            if (!ActivityUtil.isFastClick()) {
                // The flag and its stored copy are cleared before the course screen opens. The
                // icon only changes at the next checkUpdateCourseSign.
                if (hasCourseUpdateSign) {
                    hasCourseUpdateSign = false;
                    CourseNewUpdateBiz.setLocalCourseUpdateSign(false);
                }
                intent.setClass(getActivity(), ChildCourseActivity.class);
                // Reuses request code 6, so coming back from the course screen also refreshes the
                // profile.
                startActivityForResult(intent, 6);
            }
            break;
        // 新生注册
        case R.id.freshman_registration_rl:
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), NewStudentRegisterActivity.class);
                startActivity(intent);
            }
            break;
       // 班级管理
        case R.id.class_manage_rl:
            if (!ActivityUtil.isFastClick()) {
                // This replaces the empty intent. Code 103 is not handled by this fragment's
                // onActivityResult.
                intent = new Intent(getActivity(), ClazzManageActivity.class);
                startActivityForResult(intent, 103);
            }
            break;
        case R.id.setting_addparent_rl: // 添加家长
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), InviteParentsActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.setting_setting_rl: // 设置
            if (!ActivityUtil.isFastClick()) {
                intent.setClass(getActivity(), SettingsActivity.class);
                // Started through the activity, so the result for 105 goes to the host activity
                // and not to this fragment.
                getActivity().startActivityForResult(intent,
                        105);
            }
            break;
        case R.id.setting_about_rl: // 关于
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
        // The result code and data are ignored, so a cancelled screen still triggers a refresh.
        switch (requestCode) {
        case 6:
            refreshDatas(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
        // Info changes refresh without the welcome dialog; only a successful login passes true.
        case MYINFOCHANED:// 个人信息更改
            refreshDatas(false);
            break;
        case LOGIN_STATUS_SUCCESSFUL:// 登陆成功
            refreshDatas(true);
            break;
        case COURSE_NOTICE_UPDATED:
            checkUpdateCourseSign();
            break;
        case STUDENT_INFO_CHANGE:  // 当学生信息发生变化
            // Student changes only request fresh profile info and skip the cached display and the
            // course check.
            updateChildInfo();
            break;
        default:
            break;
        }
    }

    /**
     * 重新获取个人信息
     */
    private void updateChildInfo() {
        // Fetches from the server only; the screen updates once the biz has the result.
        biz.getPersonalInfo(false);
    }

    @Override
    public String getName() {
        // The title shown for this page comes from the "more" string resource.
        return getString(R.string.more);
    }


    private void checkUpdateCourseSign() {
        // The flag is copied from the static field on CourseNewUpdateBiz, so it reflects the
        // latest value set there.
        hasCourseUpdateSign = CourseNewUpdateBiz.hasCourseUpdateSign;
        updateCourseNoticeIcon(hasCourseUpdateSign);
    }

}
