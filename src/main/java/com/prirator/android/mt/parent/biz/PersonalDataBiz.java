/*
 * Shows the logged-in parent's profile on views supplied by the activity: signature, nickname,
 * avatar, account, mobile, relation and children list. It also refreshes the extension data from a
 * web service. initInfo reads the cached user JSON from KeyValueDiskCache under the hash of
 * SettingsMySelfBiz.cacheUserBase and fills the views. getPersonalInfo fetches fresh data, writes
 * the merged user back under that same key, then posts to mhHandler, which calls initInfo(2) on
 * the handler's thread so the views are updated there. The remaining helpers build the avatar
 * picture path on external storage and check that it is mounted. The no-argument constructor
 * leaves activity and every view null.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.personprofile.ChildrenAdapter;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.util.UserBaseUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PersonalDataBiz {
    private Activity activity;
    private ListView lvChildren;
    private TextView tvNickName;
    private RoundedImageView profileImage;
    private TextView tvAutograph;
    private TextView tvAccountNumber;
    private TextView tvMobile;
    private ImageView ivAccountNumber;
    private TextView tvRelation;

    private View lvFooter;
    /**
     * userBase and userExt are set by initInfo from the cache and by the getPersonalInfo callback;
     * getUserExt returns null until one of them has set it.
     */
    private UserBase userBase;
    private UserExt userExt;
    private ImageView mRelationIv;

    public UserExt getUserExt() {
        return userExt;
    }

    public PersonalDataBiz() {
    }

    public PersonalDataBiz(Activity activity, ListView lvChildren, TextView tvNickname, RoundedImageView profileImage,
                           TextView tvAutograph, TextView tvAccountNumber, TextView tvMobile,
                           ImageView ivAccountNumber, View lvFooter, TextView tvRelation, ImageView mRelationIv) {
        this.activity = activity;
        this.lvChildren = lvChildren;
        this.tvNickName = tvNickname;
        this.profileImage = profileImage;
        this.tvAutograph = tvAutograph;
        this.tvMobile = tvMobile;
        this.tvAccountNumber = tvAccountNumber;
        this.ivAccountNumber = ivAccountNumber;
        this.lvFooter = lvFooter;
        this.tvRelation = tvRelation;
        this.mRelationIv = mRelationIv;
    }

    /**
     * 初始化个人信息
     * 
     * @param position 为2时标记个人资料已获取成功并刷新账号修改图标
     */
    public void initInfo(int position) {
        // The cache key is the decimal string of cacheUserBase's hashCode; with no cached entry
        // the method returns and leaves every view unchanged.
        String account = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, String
                .valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()));
        if (account != null) {
            userBase = UserBaseUtil.getUserBase(account);
            // A null or empty signature shows a hint and leaves any earlier text in place.
            if (userBase.getUserSignature() != null && !"".equals(userBase.getUserSignature())) {
                tvAutograph.setText(userBase.getUserSignature());
                tvAutograph.setHint("");
            } else {
                tvAutograph.setHint(activity.getResources().getString(R.string.update_autograph));
            }
            tvNickName.setText(userBase.getUserNickName());

            setHeadSculpture(userBase);
            // The cast requires the ext object to be a UserExt or null, otherwise a
            // ClassCastException is thrown.
            userExt = (UserExt) userBase.getExt();
            if (userExt != null) {
                // 赋值给全局变量
                if (MTApplication.getModel().getAccount() == null) {
                    MTApplication.getModel().setAccount(userBase);
                }
                // 同时添加子女信息
                MTApplication.getModel().getAccount().setExt(userExt);

                tvAccountNumber.setText(userExt.getUserName());
                tvMobile.setText(userExt.getMobile());
                if (userExt.getRelation() != null) {
                    setRelationByRelation(userExt.getRelation(), userExt.getRelationName());
                }

                // 2 is what mhHandler passes after a successful fetch; any other value skips the
                // success flag and the account-edit icon. The icon is hidden once the user name
                // has been changed.
                if (position == 2) {
                    MTApplication.getModel().setPersonalDataIsGetSuccess(true);
                    if (userExt.getUserNameChanged()) {
                        ivAccountNumber.setVisibility(View.INVISIBLE);
                    } else {
                        ivAccountNumber.setVisibility(View.VISIBLE);
                    }
                }

                // A null or empty children list hides the relation icon; a null list still gets an
                // empty adapter so the ListView is cleared.
                ChildrenAdapter adapter = null;
                if (userExt.getChildren() == null) {
                    mRelationIv.setVisibility(View.INVISIBLE);
                    adapter = new ChildrenAdapter(activity, new ArrayList<Clazz>());
                } else {
                    if (0 == userExt.getChildren().size()) {
                        mRelationIv.setVisibility(View.INVISIBLE);
                    } else {
                        mRelationIv.setVisibility(View.VISIBLE);
                    }
                    adapter = new ChildrenAdapter(activity, toRows(userExt.getChildren()));
                }
                lvChildren.setAdapter(adapter);
            }
        }
    }

    /**
     * The children as rows of the children list: each child's id and name.
     */
    private static List<Clazz> toRows(List<UserExt.Child> children) {
        // One row per child, in the same order; an empty list gives an empty list.
        List<Clazz> rows = new ArrayList<Clazz>();
        for (UserExt.Child child : children) {
            Clazz row = new Clazz();
            row.setStudentId(child.getId());
            row.setStudentName(child.getName());
            rows.add(row);
        }
        return rows;
    }

    private void setRelationByRelation(UserExt.Relation relation, String relationName) {
        // The caller checks relation for null first, because a switch on a null enum throws a
        // NullPointerException. Values with no case here leave tvRelation unchanged.
        switch (relation) {
            case CUSTOM:
                // A missing custom name, including the literal string "null", falls back to the
                // generic custom label.
                if (relationName == null || "null".equals(relationName) || "".equals(relationName)) {
                    tvRelation.setText(R.string.custom);
                } else {
                    tvRelation.setText(relationName);
                }
                break;
            case MATHER:
                tvRelation.setText(R.string.personal_data_relation_mother);
                break;
            case FATHER:
                tvRelation.setText(R.string.personal_data_relation_father);
                break;
            case GRANDDAD:
                tvRelation.setText(R.string.granddad);
                break;
            case GRANDMAMI:
                tvRelation.setText(R.string.grandmami);
                break;
            case GRANDFATHER:
                tvRelation.setText(R.string.grandfather);
                break;
            case GRANDMOTHER:
                tvRelation.setText(R.string.grandmother);
            default:
                break;
        }
    }

    public void setHeadSculpture(UserBase account) {
        // Incomplete accounts and system head types keep the image already shown.
        if (account == null || !account.isInfoComplete()) {
            return;
        }
        if (account.getUserHeadType() == Messages.HeadType.SYSTEM) {
            return;
        }
        try {
            // 引入缓存数据
            String headBitmap = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.LOGIN_INFO, String
                    .valueOf((account.getUserId() + SettingsMySelfBiz.cacheUserHead)
                            .hashCode()));
            if (headBitmap != null) {
                try {
                    // Decode errors are swallowed, leaving the current image.
                    int headSculptureSpec = (int) ActivityUtil.dip2px(activity, 81);
                    profileImage.setImageBitmap(ImgLoaderUtil.stringToThumbnailBitmap(headBitmap, headSculptureSpec));
                } catch (Throwable e) {
                }
            }
            else {
                if (account.getUserHeadId() != null) {
                    String imageURL = MtSdkServiceManager.getSdkService().syncGetHeadImageDownloadURL(
                            account.getUserHeadId());
                    ImgLoaderUtil.load(imageURL, profileImage, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人信息
     */
    public void getPersonalInfo() {
        // The token is the only request parameter.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
        OkHttpClientRequest.requestGet(APPConfiguration.getPersonalInfoURL(), params, new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // The message's what is a string resource id, which mhHandler shows as a toast;
                // resource ids are large values, so they cannot clash with 1.
                mhHandler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        System.out.println("result:" + result);
                        JSONObject object = JSONObject.parseObject(result);
                        String code = object.getString("code");
                        // Code "0" means success. A missing code, a parse error or no account in
                        // the model all throw, and the catch below turns that into the failure
                        // toast.
                        if (code.equals("0")) {
                            userExt = JSONObject.parseObject(object.getString("value"), UserExt.class);

                            userBase = MTApplication.getModel().getAccount();
                            userBase.setExt(userExt);

                            // Persisted under the same key initInfo reads, so initInfo(2) shows
                            // the data just fetched.
                            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO,
                                    String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()),
                                    JSONObject.toJSONString(userBase));
                            MTApplication.getModel().setMobile(userExt.getMobile());
                            MTApplication.getModel().setChildrenList(userExt.getChildren());
                            mhHandler.sendEmptyMessage(1);
                        } else if ("10005".equals(code) || "10011".equals(code)) {
                            LoginManager.getInstance().doBgLogin();
                        } else {
                            mhHandler.sendEmptyMessage(R.string.connect_service_fail);
                        }
                    } catch (Exception e) {
                        mhHandler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    // The body is closed before the failure is reported.
                    response.body().close();
                    mhHandler.sendEmptyMessage(R.string.connect_service_fail);
                }

            }
        });
    }

    /**
     * Created with the object, so it runs on the constructing thread's looper. Each message first
     * hides the progress message; what 1 refreshes the views and the failure id shows a toast.
     */
    public Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            switch (msg.what) {
                case 1:
                    initInfo(2);
                    break;
                case R.string.connect_service_fail:
                    DialogMessage.showToast(activity, msg.what);
                    break;
                default:
                    break;
            }
        };
    };

    // 得到系统当前时间作为图片名称
    public String getPicPath() {
        // Uses the default locale and time zone at second resolution, so two calls within the same
        // second return the same path.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = mSimpleDateFormat.format(new Date());
        String picPath = Environment.getExternalStorageDirectory() + "/" + ImgLoaderUtil.focusTeachImage + "/IMG_"
                + date + ".jpg";
        return picPath;
    }

    public void getFilePath() {
        // Creates the directory, with any missing parents, when it does not exist.
        File path = new File(Environment.getExternalStorageDirectory() + "/" + ImgLoaderUtil.focusTeachImage);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * 判断SD卡是否可用
     * 
     * @return true SD卡可用, false SD卡不可用
     */
    public boolean checkSD() { // 判断SDCard是否存在
        boolean flag = false;
        // True only for MEDIA_MOUNTED, so a read-only or absent card counts as unavailable.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断SD卡是否可用，不可用时提示
     */
    public boolean isAllowCamera() {
        boolean flag = true;
        // When the card is unavailable, shows sd_fail before returning false.
        if (!checkSD()) {
            showToast(R.string.sd_fail);
            return flag = false;
        }
        return flag;
    }

    public void showToast(int msg) {
        DialogMessage.showToast(activity, msg);
    }
}
