package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.service.pojo.LoginData;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.DeviceInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.PsdUtils;
import com.prirator.android.mt.parent.view.dragMenu.DragLayout;
import com.prirator.android.mt.parent.view.dragMenu.DragUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.ta.utdid2.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 左侧拉菜单业务类
 *
 */
public class MenuBiz {
    private Activity mContext;
    private ImageButton leftMenuBtn;
    private DragLayout dl;
    /** 登录倒计时间 */
    private int remainingTime = 3;
    
    private float widthpercent = 0.159f;
    private float heightscale = 0.075f;

    private Logger logger;
    public static  String NOW_FRAGMENT="NoticeFragment";
    public static String currentFragment="";
    public static boolean hasShowWelcomeDialog =false;
    public Dialog mWelcomeDialog;
    /**网络连接断开,logout然后建立连接的时候需要判断是不是需要将来自于network断开之后的自动登陆行为;
     * 若是断开,则应该不会进行自动登陆行为 */
    public MTRuntime.Network notLoginNetwork = MTRuntime.Network.NULL;

    private int uploadIpCount = 0;
    private final int MaxTimes = 2;
    public boolean isShowWelcome = false;
    
    public MenuBiz(Activity context) {
        this.mContext = context;
        logger = LoggerFactory.getLogger(MenuBiz.class);
        heightscale = mContext.getResources().getDimension(
                R.dimen.fragment_setting_icon_padding_top)
                / ActivityUtil.getScreenHeight(mContext);
        widthpercent = (ActivityUtil.getScreenWidth(mContext) - mContext
                .getResources().getDimension(R.dimen.fragment_setting_width))
                * 0.5f / ActivityUtil.getScreenWidth(mContext);
    }

    /**
     * 初始化DrawLayout
     */
    public void initDragLayout(DragLayout d, ImageButton leftBtn) {
        this.dl = d;
        this.leftMenuBtn = leftBtn;
        this.dl.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {
                animate(percent);
            }
        });
    }

    private void animate(float percent) {
        ViewGroup vg_left = dl.getVg_left();
        ViewGroup vg_main = dl.getVg_main();

        // 计算变换范围
        float f1 = 1 - widthpercent * percent;
        float f2 = 1 - heightscale * percent;
        // 主布局动画
        ViewHelper.setScaleX(vg_main, f1);
        ViewHelper.setScaleY(vg_main, f2);
        ViewHelper.setTranslationY(vg_main, vg_main.getHeight() * percent
                * heightscale * 0.5f);
        // 左布局动画
        ViewHelper.setTranslationX(vg_left, -vg_left.getWidth() * 0.3f
                + vg_left.getWidth() * 0.3f * percent); // -左布局宽度*0.3~0
        ViewHelper.setScaleX(vg_left, 0.7f + 0.3f * percent); // 0.7~1
        ViewHelper.setScaleY(vg_left, 0.7f + 0.3f * percent); // 0.7~1
        ViewHelper.setAlpha(vg_left, percent);// 0~1
        // 给dragLayout的background设置颜色过滤
        int color = (Integer) DragUtil.evaluate(percent,
                Color.parseColor("#ff000000"), Color.parseColor("#00000000"));
        dl.getBackground().setColorFilter(color,
                PorterDuff.Mode.SRC_OVER);

    }

    /**
     * 更新通知和作业的未读数量以及桌面角标
     * @param noticeCount
     * @param noReadWorkCount
     * @param noticeNotReadTv
     * @param WorkNotReadIv
     */
    public void updateNewBottomNoReadCountOfNotice(int noticeCount, int noReadWorkCount,TextView noticeNotReadTv,TextView WorkNotReadIv) {
        if (noticeCount > 0) {
            String noticeNum;
            if(noticeCount > 99){
                noticeNum = "99+";
            }else{
                noticeNum = String.valueOf(noticeCount);
            }
            noticeNotReadTv.setVisibility(View.VISIBLE);
            noticeNotReadTv.setText(noticeNum);
        } else {
            noticeNotReadTv.setVisibility(View.GONE);
            noticeNotReadTv.setText("");
        }
        if (noReadWorkCount > 0) {
            String workNum;
            if(noReadWorkCount > 99){
                workNum = "99+";
            }else{
                workNum = String.valueOf(noReadWorkCount);
            }
            WorkNotReadIv.setVisibility(View.VISIBLE);
            WorkNotReadIv.setText(workNum);
        } else {
            WorkNotReadIv.setVisibility(View.GONE);
            WorkNotReadIv.setText("");
        }
        //数字之和
        int total =noticeCount+noReadWorkCount;
        if(total > 0) {
        	if(total > 99) {
        		total = 99;
        	}
        	ShortcutBadger.with(MTApplication.getContext()).remove();
        	ShortcutBadger.with(MTApplication.getContext()).count(total);
        }else{
        	ShortcutBadger.with(MTApplication.getContext()).remove();
        }
    }

    /**
     * 更新订阅更多里面的我的订制的红点
     * @param hasUpdate
     */
    public void updateMoreMyCourseHasUpdate(ImageView myCourseUpdateTv, boolean hasUpdate) {
        if (hasUpdate) {
            myCourseUpdateTv.setVisibility(View.VISIBLE);
        } else {
            myCourseUpdateTv.setVisibility(View.GONE);
        }
    }
    
    public Handler mHandler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            remainingTime--;
            if (remainingTime == 0) {
                login();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    
    public void login() {
        if (MTRuntime.getNetwork() == MTRuntime.Network.NULL
                && notLoginNetwork == MTRuntime.Network.NULL) {
            remainingTime = 3;
            mHandler.postDelayed(runnable, 0);
        } else if (MtSdkServiceManager.getSdkService() == null) {
            remainingTime = 1;
            mHandler.postDelayed(runnable, 0);
        } else {
            try {
              String account = PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_ACCOUNT);
              String password =  null;
              try {
                password = PsdUtils.decryptPsd(PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_PSD_ENCRYPT));
              } catch (Exception e) {
                password=PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, PreferencesUtils.LOGIN_PSD);
              }
                if (password != null && !"".equals(password)) {
                    LoginData data = new LoginData(account, password, Messages.Status.ONLINE.name(),
                            Messages.Role.PARENT_MOBILE.name(), DeviceInfoUtil.getMyUUID(mContext));
                    MtSdkServiceManager.getSdkService().asyncLogin(JSONObject.toJSONString(data));
                }else {
                  DialogMessage.showToast(MTApplication.getContext(), "当前登录信息有误，请重新登录");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除Handler的更新时间的回调函数
     */
    public void removeCallback() {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }
    
    /**
     * 网络变化之后的处理, 退出登录, 然后再登录
     */
    public void changeNetWorkNoLogin() {
        if (MTRuntime.getNetwork() != MTRuntime.Network.NULL) {
            notLoginNetwork = MTRuntime.getNetwork();
            MTRuntime.setNetWork(MTRuntime.Network.NULL);
            EventBus.getDefault().post(Event.NETWORK_CHANGED);
        }
    }
    
    /**
     * 网络变化之后的处理, 处于登录状态
     */
    public void changeNetWorkLogin() {
        EventBus.getDefault().post(Event.NETWORK_CHANGED);
    }

    Runnable uploadRunnable = new Runnable() {
        public void run() {
            asyUploadClientIpToServer();
        }
    };

    public void asyUploadClientIpToServer() {
        if (uploadIpCount == MaxTimes) {
            resetUploadCount();
            return;
        }

        IMModel model = MTApplication.getModel();
        if (model == null) {
            resetUploadCount();
            return;
        }
        uploadCountIncrement();

        String userId = model.getUserId();
        if (StringUtils.isEmpty(userId)) {
            userId= PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, "userId");
        }

        String url = APPConfiguration.getAsyUploadIpUrl() + userId;
        OkHttpClientRequest.requestGet(url, null, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (request != null) {
                    RequestBody body = request.body();
                    if (body != null) {
                        logger.info("MenuBiz", "uploadId fail : " + body.toString());
                    }
                }
                logger.info("MenuBiz", "uploadId fail exception : " + e.toString());
                mHandler.postDelayed(uploadRunnable, 1000);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null) {
                    if (response.code() == 200) {
                        logger.info("MenuBiz", "upload ip ok");
                        resetUploadCount();
                    } else {
                        mHandler.postDelayed(uploadRunnable, 1000);
                    }
                }
            }
        });
    }

    private void resetUploadCount() {
        uploadIpCount = 0;
    }

    private int uploadCountIncrement() {
        uploadIpCount++;
        return uploadIpCount;
    }


    public void logoutDelay500mli(){
        mHandler.postDelayed(new Runnable(){
            public void run(){
                mContext.finish();
            }
        },500);
    }

    /**
     * 显示欢迎上手提使用引导的对话框
     */
    public void showWelcomeDialog(final MyDialogListener listener){
        if(!MenuBiz.hasShowWelcomeDialog && !isShowWelcome) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_welcome, null);
            mWelcomeDialog = new Dialog(mContext, R.style.welcomeDialogStyle);
            mWelcomeDialog.getWindow().setContentView(view);
            ImageView iv_dismiss =(ImageView) view.findViewById(R.id.activity_welcome_close);
            iv_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.CloseMyDialog();
                    mWelcomeDialog.dismiss();
                }
            });
            ImageView iv_freshmanRegistration =(ImageView) view.findViewById(R.id.activity_welcome_freshman_regist);
            iv_freshmanRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.freshmanRegistration();
                    mWelcomeDialog.dismiss();
                }
            });
            ImageView iv_joinClass =(ImageView) view.findViewById(R.id.activity_welcome_join_class);
            iv_joinClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.joinClass();
                    mWelcomeDialog.dismiss();
                }
            });


            DisplayMetrics metric = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;

            WindowManager.LayoutParams p = mWelcomeDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width =width; //宽度
            p.height =height; //高度
            mWelcomeDialog.getWindow().setAttributes(p);
            mWelcomeDialog.setCanceledOnTouchOutside(false);
            mWelcomeDialog.show();

            mWelcomeDialog.setOnDismissListener(new  DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowWelcome = false;
                }
            });
            isShowWelcome = true;
            hasShowWelcomeDialog = true;
        }

    }

    public interface MyDialogListener{
        public void freshmanRegistration();
        //加入班级
        public void joinClass();
        public void CloseMyDialog();
    }

}
