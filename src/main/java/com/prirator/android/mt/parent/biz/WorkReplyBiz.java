/*
 * Supports the homework reply screen. It checks whether the user may add a photo, a voice clip or
 * text, builds records for picked attachments, toggles the soft keyboard and the commit button,
 * and submits the reply. requestWorkReply posts the reply as JSON and reports the result through
 * callWorkReplyInterface. That method calls commitOk or commitFail on the WorkReplyActivity passed
 * in as the Context. The static counters mPhotoCount and mVoiceCount are shared by all instances
 * and read by the isAllow checks.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.support.http.range.RangeUploadTask;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.main.work.WorkReplyActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.model.PhotoImage;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.model.RequestWorkReply;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.model.WorkInfo;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkReplyBiz {
	private Context mContext;

	/**
	 * Keyboard service fetched once in the constructor. isOpenKeybord tracks the last show or hide
	 * request made through this class, not the keyboard's real state.
	 */
	private InputMethodManager imm;
	private boolean isOpenKeybord = true;
	private Map taskIds;
	private Map<Long, RangeUploadTask> uploadTaskMap = new HashMap<Long, RangeUploadTask>();
	private List<ResourceFile> files=new ArrayList<ResourceFile>();

    public interface WorkReplyInterface{
          void commitFail();
          void commitOk();
         void onPrepared(List<ResourceFile> uploadFileIds);
	}


	/**
	 * Static and not changed in this class; the checks below allow up to six photos and one voice
	 * clip.
	 */
	public static int mPhotoCount = 0;
	public static int mVoiceCount = 0;

	public WorkReplyBiz(Context context) {
		this.mContext = context;
        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		taskIds = new HashMap();
	   }

	/**
	 * Stays "" until setCameraPhotoPath runs with storage mounted, and keeps its old value if
	 * storage is missing on a later call.
	 */
	String camreaPhotoPath = "";

	/**
	 * True only when external storage is mounted.
	 */
	public boolean checkSD() {
		boolean able = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			able = true;
		}

		return able;
	}

	/**
	 * Creates the image directory if needed and picks a new file name from the current time in
	 * milliseconds, so each call yields a fresh path.
	 */
	public void setCameraPhotoPath() {
		if (checkSD()) {
			File path = new File(ImgLoaderUtil.downFocusTeach);
			if (!path.exists()) {
				path.mkdirs();
			}

			camreaPhotoPath = Environment.getExternalStorageDirectory() + "/"
					+ ImgLoaderUtil.focusTeachImage + "/IMG_"
					+ new java.util.Date().getTime() + ".jpg";
		}
	}

	public String getCameraPhotoPath() {
		return camreaPhotoPath;
	}

	/**
	 * Serializes recId, the uploaded file records and the text into one JSON field and posts it
	 * with the token. On code 0 the returned WorkInfo is saved on the application model as the
	 * committed reply before commitOk. Every other outcome, including an unreadable reply, ends in
	 * commitFail.
	 */
	public void requestWorkReply(String recId, List<ResourceFile> fileIds,String homeworkContent) {
        Log.i("WorkReplyBiz:","uploadFfileIds.size = " + fileIds.size());
		RequestWorkReply request = new RequestWorkReply();
		request.setRecId(recId);
		request.setFileIds(fileIds);
		request.setHomeworkContent(homeworkContent);

		String json = JSONObject.toJSONString(request);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MTApplication.getModel().getEduToken());
		params.put("json",json);



		  OkHttpClientRequest.requestPost(APPConfiguration.getHomeWorkUrl(), params, new Callback() {

						    @Override
						     public void onFailure(Request request, IOException e) {
                                 Log.d("WorkReplyBiz:","onFailure");
                                 //提交失败、恢复提交状态
                                 callWorkReplyInterface(false);
                                 }

						    @Override
						     public void onResponse(Response response) throws IOException {

                               String result = response.body().string();

                                Log.i("WorkReplyBiz:", String.valueOf( result));
                                 JSONObject resultJSON = null;
                                 try {
								           resultJSON = JSONObject.parseObject(result);
							     } catch (Exception e) {
                                         callWorkReplyInterface(false);
								         e.printStackTrace();
                                         return;
							        }

						         if (resultJSON != null) {
									 String code = resultJSON.getString("code");
						            String data = resultJSON.getString("value");

							         if ("0".equals(code)) {
                                        WorkInfo mWorkInfo =JSONObject.parseObject(data,WorkInfo.class);
                                        IMModel model=MTApplication.getModel();
                                         if(model!=null){
                                             model.setCommitWorkInfo(mWorkInfo);
                                             MTApplication.setModel(model);
                                         }

                                         //提交成功、恢复提交状态
                                         callWorkReplyInterface(true);
                                         return;

							        } else {
								           // Codes 10005 and 10011 start a background re-login,
								           // but the commit still fails below.
								           if ("10005".equals(code)
										        || "10011".equals(code)) {
									          LoginBiz.bgAutoLogin(MTApplication.getContext());
							         	       }
                                            }
                                 }

                            //提交失败、恢复提交状态
                            callWorkReplyInterface(false);

				           	}
                });
	 }

     /**
      * Switches to the UI thread and calls commitOk or commitFail on the activity's
      * commitPreparedInterface; mContext must be a WorkReplyActivity.
      */
     public void callWorkReplyInterface(final boolean commitOk){
            ((WorkReplyActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(commitOk){
                        ((WorkReplyActivity)mContext).commitPreparedInterface.commitOk();

                    }else{
                        ((WorkReplyActivity)mContext).commitPreparedInterface.commitFail();

                    }
                }
            });
    }




	public void hideKeybord(EditText et_edit) {
		imm.hideSoftInputFromWindow(et_edit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		isOpenKeybord = false;
	}

	public void showKeybord(EditText et_edit) {
		imm.showSoftInput(et_edit, 0);
		isOpenKeybord = true;
	}

	public boolean isOpenKeybord() {
		return isOpenKeybord;
	}

	public void setOpenKeybord(boolean b) {
		isOpenKeybord = b;
	}

	public void showToast(int stringId) {
		DialogMessage.showToast((Activity) mContext,stringId);
	}

	public void setCommitEnable(TextView txt, boolean enable) {
		if (enable) {
			txt.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			txt.setTextColor(mContext.getResources().getColor(
					R.color.task_transparent_white_xl));
		}
		txt.setEnabled(enable);
	}

	/**
	 * Allows the camera only below six photos and with storage mounted; otherwise it shows a toast
	 * naming the reason.
	 */
	public boolean isAllowCamera() {
		boolean allowed = false;

		if (mPhotoCount < 6) {
			if (checkSD()) {
				allowed = true;
			} else {
				showToast(R.string.sd_fail);
			}
		} else {
				showToast(R.string.photo_max_count);
		}

		return allowed;
	}

	public boolean isAllowPhoto() {
		boolean allowed;
		if (mPhotoCount < 6) {
			allowed = true;
		}else{
			showToast(R.string.photo_max_count);
            allowed=false;
		}
		return allowed;
	}

	/**
	 * Refuses once one voice clip has been counted.
	 */
	public boolean isAllowVoice() {
		boolean allowed = true;
		if (mVoiceCount >= 1) {
			showToast(R.string.voice_maxcount);
			allowed = false;
		}

		return allowed;
	}

    /**
     * Builds an image reply record whose task id is the current time in milliseconds.
     */
    public static ReplyFile setReplyImg(PhotoImage photo){
			String path = photo.getImagePath();

			ReplyFile file = new ReplyFile();
			file.setTaskId(new Date().getTime());
			file.setFileType(ReplyFile.TYPE_IMG);
			file.setFilePath(path);
			return file;

	}

    public static ReplyFile setReplyVoice(String path){
        ReplyFile file=new ReplyFile();
        file.setTaskId((new Date()).getTime());
        file.setFileType(ReplyFile.TYPE_VOICE);
        file.setFilePath(path);;
        return file;
    }

	/**
	 * Allows a commit with at least one attachment, or with text that is not only spaces. "  "
	 * alone is refused, while tabs or line breaks still count as text.
	 */
	public boolean isAllowCommit(List<ReplyFile> replyFiles,EditText et_edit){
		String content = et_edit.getText().toString();
		return  replyFiles.size()>0 || (content != null && content.replace(" ", "").length()>0);
	}

	/**
	 * Encodes the three flags as 1 to 7, testing word first, then photo, then voice; e.g. word and
	 * voice without photo gives 3. All false gives 0.
	 */
	public int getReplyType(boolean isWord,boolean isPhoto,boolean isVoice){
		int type=0;
		if(isWord){
			if(isPhoto){
				if(isVoice){
					type=1;
				}else{
					type=2;
				}
			}else{
				if(isVoice){
					type=3;
				}else{
					type=4;
				}
			}
		}else{
			if(isPhoto){
				if(isVoice){
					type=5;
				}else{
					type=6;
				}
			}else{
				if(isVoice){
					type=7;
				}
			}
		}

		return  type;
	}

	/**
	 * Turns a getReplyType value into the prompt text; e.g. 3 asks for text or voice. 0 or any
	 * value outside 1 to 7 leaves only the opening and closing words.
	 */
	public  String  getMessage(int type){
		StringBuffer sbMessage=new StringBuffer();
		sbMessage.append("请选择");
		switch (type){
			case 1:
				sbMessage.append("文本、图片或语音");
				break;
			case  2:
				sbMessage.append("文本或图片");
				break;
			case 3:
				sbMessage.append("文本或语音");
				break;
			case 4:
				sbMessage.append("文本");
				break;
			case 5:
				sbMessage.append("图片或语音");
				break;
			case 6:
				sbMessage.append("图片");
				break;
			case 7:
				sbMessage.append("语音");
				break;

		}

		sbMessage.append("回复");
		return sbMessage.toString();
	}

	/**
	 * Does nothing for a disabled EditText. Enabling focuses the field and shows the keyboard;
	 * disabling removes focus and hides the keyboard.
	 */
	public void setEditTextEnable(EditText editText,boolean enable){
		 if(editText.isEnabled()){
			if(enable){
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				editText.findFocus();

				showKeybord(editText);
			}else{
				editText.setFocusableInTouchMode(false);
				editText.setFocusable(false);
				//hide keyboard
				hideKeybord(editText);
			}
		}
	}



}
