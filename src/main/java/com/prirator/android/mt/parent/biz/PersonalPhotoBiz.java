/*
 * Uploads a cropped avatar bitmap and reports failures as toasts. uploadPic compresses the bitmap
 * to bytes and posts them asynchronously to the avatar URL, with the token in the query string,
 * along with the names "avatar.png" and "avatarImg" and a type parameter of 1. Error callbacks
 * post a string resource id to handler. handler hides the progress message and toasts that string;
 * success only logs.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImageCompressUtil;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class PersonalPhotoBiz {
    private Activity activity;
    private String TAG = PersonalPhotoBiz.class.getSimpleName();

    public PersonalPhotoBiz(Activity activity) {
        this.activity = activity;
    }

    /**
     * Bound to the looper of the thread that builds this object; msg.what is always a string
     * resource id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(activity, msg.what);
        }
    };
    /**
     * Holds the last compressed bytes, which stay referenced after the upload finishes.
     */
    private byte[] bytes;

    /**
     * 上传头像
     */
    public void uploadPic(Bitmap bmCut) {
        bytes = ImageCompressUtil.getBitmapBytes(bmCut);
        OkHttpManager.getInstance().requestAsyncPost(
                APPConfiguration.getAvatarURL() + "?token=" + MTApplication.getModel().getEduToken(), bytes,
                "avatar.png", "avatarImg", new OkHttpManager.IRequestResult() {
                    @Override
                    public void onSuccessful(String value) {
                        // Success only logs; this class neither hides the progress message nor
                        // shows a toast here.
                        LogUtils.LOGI(TAG, "upload avatar success,wait for mt");
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }

                    @Override
                    public void httpCodeError(int resultCode) {
                        // A bad HTTP status is reported the same way as a connection failure.
                        handler.sendEmptyMessage(R.string.connect_service_fail);

                    }

                    @Override
                    public void otherCodeWithValue(int resultCode, String value) {
                        // Any other result code from the server is reported as a failed avatar
                        // update.
                        handler.sendEmptyMessage(R.string.update_head_fail);
                    }
                }, new OkHttpManager.Param("type", 1));
    }
}
