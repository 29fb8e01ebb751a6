/*
 * Loads, refreshes and caches one homework item's details for the detail screen, and handles
 * deleting answers and fetching their voice clips. requestLocalWorkInfo fills the shared static
 * WorkInfo from the disk cache, and refreshWorkInfo replaces it from the server; each reports its
 * outcome through EventBus events. The getters all read that same static object, so they return
 * fallback values until one of these has succeeded. Network callbacks pass UI work back through
 * runOnUiThread on the constructor's Context, so that Context must be a WorkInfoActivity for
 * answer deletion and an Activity for voice handling.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.activity.WorkInfoActivity;
import com.prirator.android.mt.parent.adapter.WorkInfoAnswerAdapter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.core.HomeworkDataManager;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.Receiver;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.model.WorkInfo;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 作业详情 业务类
 *
 */
public class WorkInfoBiz {
    /**
     * Callbacks the detail screen exposes; deleteWorkAnswer calls deleteAnswer on the UI thread
     * once the server accepts a deletion.
     */
    public interface WorkInfoInterface{
        void deleteAnswer(String answerId);
        void refresh();
    }

    /**
     * Used as a plain Context and also cast to WorkInfoActivity or Activity so work can be posted
     * onto the UI thread.
     */
    private Context mContext;
	/**
	 * Static, so every instance and the static accessors share it. A failed cache read sets it to
	 * null, and the getters below then return their fallback values.
	 */
	public static WorkInfo mWorkInfo = new WorkInfo();
	/**
	 * Maps a list position to its downloaded voice file. It is synchronized because resetVoice may
	 * fill it from a network callback while getVoiceFile reads it.
	 */
	private Map voiceMap = Collections.synchronizedMap(new HashMap());
    /**
     * File ids of the homework content, replaced from the cached or fetched WorkInfo.
     */
    private List<String> contentFileIds = new ArrayList<String>();
    private String mediaFileId;

    public WorkInfoBiz(Context context){
        mContext=context;
    }




    public static WorkInfo getWorkInfo(){
        return  mWorkInfo;
    }

    public static void setWorkInfo(WorkInfo info) {
        mWorkInfo = info;
    }

	/**
	 * Loads the cached copy for recId and reports READ_CACHE_WORK_INFO_SUCCESS or
	 * READ_CACHE_WORK_INFO_FAIL; any cache or parsing error counts as a miss.
	 */
	public void requestLocalWorkInfo(String  recId) {
        try{
            // The cache key is the decimal string of recId's hash code, e.g. "abc" gives "96354".
            // refreshWorkInfo writes under a key derived the same way, so the two must stay in
            // step.
            String cacheWorkId=String.valueOf(recId.hashCode());
            mWorkInfo=getLocalWorkInfo(cacheWorkId);
        }catch (Exception e){
            e.printStackTrace();
            mWorkInfo=null;
        }
          //成功读取本地作业详情缓存
        if(mWorkInfo!=null){
            try{
                // Copies the ids into this instance, so getContentFileIds and getMediaFileId work
                // without going through mWorkInfo.
                setContentFileIds(mWorkInfo.getFileIds());
                setMediaFileId(mWorkInfo.getMediaFileId());

            }catch(Exception e){
                e.printStackTrace();;
            }

    		EventBus.getDefault().post(Event.READ_CACHE_WORK_INFO_SUCCESS);
    	} else {//没有读取到本地作业详情缓存
    	   	EventBus.getDefault().post(Event.READ_CACHE_WORK_INFO_FAIL);
    	}
    }

	/**
	 * Fetches the latest details for recId, sending updateTimpe along with the token. When toast
	 * is false every failure path stays silent, because postRefreshInternetFail posts only for
	 * true.
	 */
	public void  refreshWorkInfo(String recId,final boolean toast,long  updateTimpe){

	        final  String cacheWorkId=String.valueOf(recId.hashCode());
	        String token=  MTApplication.getModel().getEduToken();

	        // Without a token no request is made, and the call counts as a network failure.
	        if (token == null || token.length() == 0) {
	            postRefreshInternetFail(toast);
	            } else {

	                     List<KeyValue> params = new ArrayList<KeyValue>();
	                     params.add(new KeyValue("token", token));
		                 params.add(new KeyValue("updateTime",String.valueOf(updateTimpe) ));
		                 OkHttpClientRequest.requestGets(APPConfiguration.getHomeWorkUrl() + "/" + recId, params, new Callback() {
		                             @Override
		                            public void onFailure(Request request, IOException e) {
		                                   postRefreshInternetFail(toast);
		                          }

		                              @Override
		                             public void onResponse(Response response) throws IOException {
		                                        String result=response.body().string();
                                                JSONObject resultJSON = null;
		                                        // An unparseable body is reported as a failure and
		                                        // ends the callback.
		                                        try{
		                                                resultJSON= JSONObject.parseObject(result);
		                                          }catch(Exception e){
		                                                e.printStackTrace();
		                                                postRefreshInternetFail(toast);
		                                                return;
		                                       }

                                                 if (resultJSON != null) {
                                                            String code = resultJSON.getString("code");
                                                            String data = resultJSON.getString("value");
                                                            if ("0".equals(code)) {
                                                                    //更新WorkInfo
                                                                    WorkInfo newInfo = JSONObject.parseObject(data, WorkInfo.class);
                                                                    // A reply with empty html is ignored: mWorkInfo, the
                                                                    // cache and the listeners keep their previous state,
                                                                    // and no event is posted.
                                                                    if (newInfo.getHomeworkHtml().length() > 0) {

                                                                                mWorkInfo = newInfo;
                                                                                List<String> fileIds=mWorkInfo.getFileIds();
                                                                                String voiceId=mWorkInfo.getMediaFileId();
                                                                                // File ids are replaced only when the new list is
                                                                                // non-empty, so an empty list keeps the ids from the
                                                                                // earlier load.
                                                                                if(fileIds!=null&&fileIds.size()>0){
                                                                                      setContentFileIds(mWorkInfo.getFileIds());
                                                                                }
                                                                                // A non-empty voice id is stored and announced with
                                                                                // WORKINFO_EXIST_VOICE before the general refresh
                                                                                // event.
                                                                                if(voiceId!=null&&!voiceId.equals("")){
                                                                                       Log.d("WorkInfoBiz", "has voice id");
                                                                                       setMediaFileId(voiceId);
                                                                                       EventBus.getDefault().post(Event.WORKINFO_EXIST_VOICE);
                                                                                }else{
                                                                                    Log.d("WorkInfoBiz", "http no voice");
                                                                                }

                                                                                FocusTeachData.getInstance().set_Id(recId);
                                                                                FocusTeachData.getInstance().set_Obj(toast);
                                                                                //记录本地缓存
                                                                                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO, cacheWorkId, data);
                                                                                EventBus.getDefault().post(Event.WORKINFO_REFRESH);
                                                                              }
                                                             }  else if ("10004".equals(code)) {//作业已删除
                                                                         // Code 10004 marks the homework as deleted. Its
                                                                         // payload still overwrites the cache entry before
                                                                         // WORK_DATA_DELETE is posted.
                                                                         KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO, cacheWorkId, data);
                                                                         FocusTeachData.getInstance().set_Id(recId);
                                                                         EventBus.getDefault().post(Event.WORK_DATA_DELETE);
                                                                    }//登陆失效
                                                              else if ("10005".equals(code)|| "10011".equals(code)) {
                                                                 //重新登陆
                                                              LoginBiz.bgAutoLogin(MTApplication.getContext());
                                                               // Codes 10005 and 10011 have just started a
                                                               // background re-login, but this refresh still counts
                                                               // as failed.
                                                               postRefreshInternetFail(toast);
                                                             }else{
                                                                 postRefreshInternetFail(toast);
                                                             }

                                                  } else {
                                                        postRefreshInternetFail(toast);
                                                    }

		                            }
	               });
               }

	}

	/**
	 * Marks the homework as read in HomeworkDataManager and lowers the unread count by one, but
	 * only when the stored flag is Boolean false; null or true changes nothing. The homework id
	 * comes from mWorkInfo, so a WorkInfo must already be loaded, otherwise "" is passed.
	 */
	public void notifyReadThisHomework(String recId){
        Boolean originalRead= HomeworkDataManager.getInstance().isReadIfExist(recId,getHomeworkId(),true);
        //如果阅读状态是false，则表示原来是未读，现在将状态设置为True
        if(originalRead!= null&&!originalRead){
            HomeworkDataManager.getInstance().setReadIfExist(recId, getHomeworkId(), true, true);
            //未读作业减1
            KeyValueInfoManager.getInstance().addUnreadHomework(-1);
        }

    }

    /**
     * Stores joinState for this homework; like the other notify methods, it keys on recId plus the
     * current mWorkInfo's homework id.
     */
    public void notifyJoinThisHomework(String recId,boolean joinState){
        HomeworkDataManager.getInstance().setJoinIfExist(recId,getHomeworkId(),true,joinState);
    }


    public void notifyDeleteThisHomework(String recId){
        HomeworkDataManager.getInstance().deleteIfExist(recId,getHomeworkId(),true);
    }

	/**
	 * Posts INTERNET_FAIL only when the caller asked for feedback.
	 */
	private void postRefreshInternetFail(boolean toast) {
		if (toast) {
			  EventBus.getDefault().post(Event.INTERNET_FAIL);
		  }
	  }

	/**
	 * Asks the server to delete answerId. Every outcome first restores the delete view through
	 * resetDelete. On success the answer is then removed through WorkInfoInterface.deleteAnswer on
	 * the UI thread; otherwise WORKREPLY_ANSWER_DELETE_FAIL is posted. mContext must be a
	 * WorkInfoActivity.
	 */
	public void deleteWorkAnswer(final String answerId,
								 final WorkInfoAnswerAdapter adapter, final LinearLayout layout_delete) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", MTApplication
				.getModel().getEduToken()));
		params.add(new BasicNameValuePair("answerId", answerId));
		OkHttpClientRequest.requestDelete(APPConfiguration.getHomeWorkUrl(),
				params, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				resetDelete(adapter, layout_delete);
				EventBus.getDefault().post(
						Event.WORKREPLY_ANSWER_DELETE_FAIL);
			}

			@Override
			public void onResponse(Response response)
					throws IOException {
				String result = response.body().string();

					JSONObject resultJSON = null;
					try {

						resultJSON = JSONObject.parseObject(result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (resultJSON != null) {
						String code = resultJSON.getString("code");

						if ("0".equals(code)) {
							resetDelete(adapter, layout_delete);

							((WorkInfoActivity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((WorkInfoActivity)mContext).
										  workInfoInterface.deleteAnswer(answerId);
								}
							});

						} else {
							// Codes 10005 and 10011 also start a background re-login, but the
							// deletion is still reported as failed.
							if ("10005".equals(code)
									|| "10011".equals(code)) {
								LoginBiz.bgAutoLogin(MTApplication.getContext());
							}

							resetDelete(adapter, layout_delete);
							EventBus.getDefault().post(
									Event.WORKREPLY_ANSWER_DELETE_FAIL);
						}
					} else {
						resetDelete(adapter, layout_delete);
						EventBus.getDefault().post(
								Event.WORKREPLY_ANSWER_DELETE_FAIL);
					}


			}
		});
	}

	/**
	 * Runs adapter.updateDeleteView on the UI thread, because it is called from network callbacks.
	 */
	private void resetDelete(final WorkInfoAnswerAdapter adapter,
							 final LinearLayout layout_delete) {
		((WorkInfoActivity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.updateDeleteView(layout_delete);
			}

		});
	}

	/**
	 * Shows the voice clip for position. It reuses the cached .amr file when present; otherwise it
	 * downloads the clip with type 4 to that same path. A failed or unsuccessful download ends in
	 * closeRepliedState instead of resetVoice.
	 */
	public void downloadVoice(final WorkInfoAnswerAdapter adapter,
							  final int position, final String fileId, final LinearLayout voiceView) {
		final File file = new File(getVoiceFilePath(fileId));
		Log.i("WorkInfoBiz", ".downloadVoice.fileId_" + fileId);

		if (file.exists()) {
			resetVoice(adapter, position, file, voiceView);

		} else {
			List<KeyValue> params = new ArrayList<KeyValue>();
			params.add(new KeyValue("token", MTApplication.getModel().getEduToken()));
			params.add(new KeyValue("type","4"));
			StringBuffer sb = new StringBuffer();
			sb.append(APPConfiguration.getDownloadVoiceURL());
			sb.append("/" + fileId);

			final String url=sb.toString();

			OkHttpClientRequest.requestGets(url, params, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					Log.d("workinfo", "onFailure-failure");
					closeRepliedState(adapter, voiceView);
				}

				@Override
				public void onResponse(Response response)
						throws IOException {
					Log.d("workinfo", "onResponse-ok");
					// The body is closed before returning so the connection is released without
					// reading it.
					if (!response.isSuccessful()) {
						response.body().close();
						closeRepliedState(adapter, voiceView);
						return;
					}
					File voiceFile=new File(getVoiceFilePath(fileId));
					// Existence is checked again because another download of the same fileId may
					// have written the file since the first check; in that case the body is just
					// closed.
					if(!voiceFile.exists()){
						// The whole clip is read into memory and then written out in one piece.
						byte[]buf=response.body().bytes() ;
						OutputStream os = null;
						try{
							os = new FileOutputStream(voiceFile);
							os.write(buf);
							os.flush();
						}finally{
							if (os != null) {
								os.close();
							}
						}
					} else {
						response.body().close();
					}

					resetVoice(adapter, position, file, voiceView);
				}
			});
		}
	}

	/**
	 * Records the file for position, then shows its length in whole seconds on the UI thread.
	 */
	private void resetVoice(final WorkInfoAnswerAdapter adapter,
							final int position, final File voiceFile, final LinearLayout voiceView) {
		voiceMap.put(position, voiceFile);
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Dividing by 1000 turns e.g. 75000 into 75, which the cap below lowers to 60.
					// Any error while reading the file leaves the view unchanged.
					int duration = VoiceBiz.getVoiceDuration(voiceFile) / 1000;
					if (duration > 60){
						//最长显示60秒
						duration = 60;
					}

					Log.i("duration", String.valueOf(duration));
					adapter.updateView(voiceView, duration + "”");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * When the download fails, resets the voice view on the UI thread without a duration.
	 */
	private void closeRepliedState(final WorkInfoAnswerAdapter adapter,
								   final LinearLayout voiceView) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.updateView(voiceView);
			}

		});
	}

	/**
	 * Returns null for a position whose voice clip has not been resolved yet.
	 */
	public File getVoiceFile(int position) {
		return (File) voiceMap.get(position);
	}

	/**
	 * Returns null when nothing, or an empty string, is cached. A parse error is thrown to the
	 * caller, and requestLocalWorkInfo treats it as a miss.
	 */
	public WorkInfo getLocalWorkInfo(String cacheWorkId){
      	String cacheData = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.WORKINFO, cacheWorkId);
    	if (cacheData != null && cacheData.length() > 0) {
    		return JSONObject.parseObject(cacheData, WorkInfo.class);
    	}
    	return null;
	}



	/**
	 * Joins the receivers' real names, each followed by a space, so two users give "A B ". Returns
	 * "" when there is no WorkInfo or no user list.
	 */
	public String getReceiverName() {
		StringBuffer sbName = new StringBuffer();
		if (mWorkInfo != null) {
			List<Receiver> users = mWorkInfo.getAppUsers();
            if(users == null){
                return "";
            }


			for (int i = 0; i < users.size(); i++) {
				Receiver user = users.get(i);
				try{
					 user.getUserId();
				}catch(NullPointerException e){
					   e.printStackTrace();
				}

				sbName.append(user.getUserRealName());
				sbName.append(" ");
			}
		}

		return  sbName.toString();
	}



    public void setContentFileIds(List<String> fileIds){
        contentFileIds=fileIds;
    }

    public  List<String> getContentFileIds(){
        return contentFileIds;
    }

    public String getMediaFileId(){
        return  mediaFileId;
    }

    public  void  setMediaFileId(String mediaFileId){
        this.mediaFileId=mediaFileId;
    }




	/**
	 * This and the getters below read the shared mWorkInfo and fall back to 0, null or "" when it
	 * is null.
	 */
	public long getUpdateTime() {
		if (mWorkInfo != null) {
			return mWorkInfo.getUpdateTime();
		}
		return 0;
	}

	public List<WorkAnswerEntity> getAnswer() {
		if (mWorkInfo != null) {
			return mWorkInfo.getAnswer();
		}
		return null;
	}

	public String getHomeworkId() {
		if (mWorkInfo != null) {
			return mWorkInfo.getHomeworkId();
		}
		return "";
	}

	public String getPublishTime() {
		String publishTime = "";
		if (mWorkInfo != null) {
			long time = mWorkInfo.getPublishTime();
			Date date = new Date(time);
			// Treats the publish time as milliseconds since the epoch and formats it in the
			// device's default time zone as a year-month-day label followed by hours and minutes.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			publishTime = dateFormat.format(date);
		}
		return publishTime;
	}

	public String getSenderName() {
		if (mWorkInfo != null) {
			return mWorkInfo.getSenderName();
		}
		return "";
	}

	public String getHomeworkHtml() {
		if (mWorkInfo != null) {
			return mWorkInfo.getHomeworkHtml();
		}
		return "";
	}

	public int getMediaSecond() {
		if (mWorkInfo != null) {
			return mWorkInfo.getSecond();
		}
		return 0;
	}

	/**
	 * Builds the cache path for a voice clip, e.g. fileId "f1" gives <audio cache dir>/f1.amr.
	 * downloadVoice uses it both to check for the file and to write it.
	 */
	public String getVoiceFilePath(String fileId) {
		return MTApplication.getAudioCacheDir().getAbsolutePath()
				+ File.separator + fileId + ".amr";
	}


}
