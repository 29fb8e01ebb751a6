/*
 * Loads the files of one course resource record and shows them in a list, with a shared message
 * box standing in for the list while loading or after an error. requestGetDetails shows the
 * loading view and issues a GET. Its callback parses the reply and sends MyHandler a message whose
 * what is 0 on success, -1 with the server code as obj, or a string resource id that selects an
 * error view. The handler then swaps the message box's view, or on 0 hides the box and binds a
 * ShowFileAdapter over the parsed list. Retry buttons post Event.REQUEST_COURSE_RES_FILE_AGAIN on
 * EventBus instead of calling the request themselves, and tapping a loaded image opens
 * DownloadImgActivity.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.DownloadImgActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.ShowFileAdapter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.view.CustomView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FileExploreBiz implements OnItemClickListener{
	
	private Context context;
	private ListView lvFile;
	private List<CourseResDetail> data;
	private ShowFileAdapter mAdapter;
	/**
	 * Container whose single child is replaced by each show method.
	 */
	private LinearLayout llMessage;									//消息盒子
	private Handler mHandler;
	
	public FileExploreBiz(Context context,ListView lvFile){
		this.context = context;
		this.lvFile = lvFile;
		// The context must be an Activity whose layout contains layout_message, because it is cast
		// and searched here.
		this.llMessage = (LinearLayout) ((Activity)context).findViewById(R.id.layout_message);
		
		// The Handler is built without a Looper argument, so it delivers messages on the thread
		// that constructs this object; network results go through it instead of touching views
		// from the callback.
		mHandler = new MyHandler(FileExploreBiz.this);
	}
	
	/*
     * 显示加载中
     */
    private void showLoading(){
    	lvFile.setVisibility(View.GONE);
    	// Existing children are removed first, so repeated calls never stack views.
    	llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoaddingView(context, llMessage));
        llMessage.setVisibility(View.VISIBLE);
    }
    
    /*
     * 显示网络失败消息
     */
    private void showFailure(){
    	lvFile.setVisibility(View.GONE);
    	llMessage.removeAllViews();
    	llMessage.addView(CustomView.addWifiOffView(context, llMessage, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	EventBus.getDefault().post(Event.REQUEST_COURSE_RES_FILE_AGAIN);
            }
        }));
    	llMessage.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示数据为空
     */
    private void showDataNull(String code){
    	lvFile.setVisibility(View.GONE);
    	llMessage.removeAllViews();
    	// The server code fills the file_load_fail format string, so the user sees which code came
    	// back.
    	llMessage.addView(CustomView.addDataNullView(context, llMessage, String.format(context.getResources().getString(R.string.file_load_fail),code)));
    	llMessage.setVisibility(View.VISIBLE);
    }
    
    /*
     * 加载数据失败，重新加载
     */
    private void showLoadFail(){
        // Unlike the other failure views, this one leaves lvFile's visibility as it was.
        llMessage.setVisibility(View.VISIBLE);
        
        llMessage.removeAllViews();
        llMessage.addView(CustomView.addLoadDataFailView(context,llMessage,new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	EventBus.getDefault().post(Event.REQUEST_COURSE_RES_FILE_AGAIN);
            }
        }));
    }
    
    /*
     * 隐藏消息盒子
     */
    private void hideMessageLayout(){
    	llMessage.removeAllViews();
        llMessage.setVisibility(View.GONE);
        lvFile.setVisibility(View.VISIBLE);
    }
	
	/**
	 * 通过recordId请求资源中的内容
	 */
	public void requestGetDetails(String recordId,String childId) {
		showLoading();
		// Three parameters: the record id, the session token and the child id.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("teachingSnapshotRecordId", recordId));
		BasicNameValuePair token = new BasicNameValuePair("token",MTApplication.getModel().getEduToken());
		params.add(token);
		params.add(new BasicNameValuePair("childId",childId));
		OkHttpClientRequest.requestGet(APPConfiguration.getCourseResourceDetailUrl(), params, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					if(response.isSuccessful()){
						String result=response.body().string();
						JSONObject obj = JSONObject.parseObject(result);
			            String code = obj.getString("code");
			            if(code.equals("0")){
			            	String value = obj.getString("value");
			            	Log.d("value", value);
			            	process(value);
			            }else if(code.equals("10005") || code.equals("10011")){
			                LoginManager.getInstance().doBgLogin();
			                mHandler.sendEmptyMessage(R.string.load_fail_try_again);
			            }else{
			            	// The code travels in obj with what -1, which MyHandler turns into the
			            	// data-null view.
			            	Message msg = new Message();
			        		msg.what = -1;
			        		msg.obj = code;
			                mHandler.sendMessage(msg);
			            }
					}else{
						response.body().close();
						mHandler.sendEmptyMessage(R.string.load_fail_try_again);
					}
				}catch(Exception e){
					// Any exception while parsing or handling the reply, including a reply with no
					// code, shows the network-error view instead of leaving the callback.
					mHandler.sendEmptyMessage(R.string.common_net_error);
				}
			} 
			
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.sendEmptyMessage(R.string.common_net_error);
			}
		});
	}
	
	/*
	 * 解析数据
	 */
	private void process(String value){
		// data is replaced on the callback thread before message 0 asks the handler's thread to
		// display it.
		data = JSONObject.parseArray(value, CourseResDetail.class);
		
		// 通知显示文件列表
		mHandler.sendEmptyMessage(0);
    }
	
	public void loadFileImage() {
		initAdapter();
		lvFile.setAdapter(mAdapter);
    	lvFile.setOnItemClickListener(this);
	}
	
	/**
     * 初始化ShowFileAdapter
     */
    private void initAdapter(){
        // The adapter is created only once, on the first call that has data; later calls keep the
        // existing adapter and the list it was given.
        if(mAdapter==null && data != null){
        	mAdapter=new ShowFileAdapter(context,data);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row whose image failed is reloaded by asking the adapter to rebuild it into the same
		// view; opening the viewer requires the row to be loaded and the file id list to be
		// non-empty.
		if(mAdapter.isLoadingFailed(position)){
			// 重新加载该项
            mAdapter.getView(position, view, lvFile);
		}else if(mAdapter.isLoadingComplete(position) && mAdapter.getFileIds()!=null && mAdapter.getFileIds().size()!=0){
			// 只有已经加载好了的项和不为空的才可以放大
			Intent it=new Intent();
            Bundle bd=new Bundle();
            // The viewer gets the tapped item's type6 file id to start on, plus the adapter's full
            // file id and raw file id lists.
            bd.putString("firstFileId", mAdapter.getItem(position).getImages().getType6());
            bd.putStringArrayList("fileIds", mAdapter.getFileIds());
            bd.putBoolean("fromCourseImage", true);
            bd.putStringArrayList("rawFileIds", mAdapter.getRawFileIds());
            it.putExtras(bd);
            it.setClass(context, DownloadImgActivity.class);
            context.startActivity(it);
		}
	}
	
	private static class MyHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding this object, its views and its
         * context; messages that arrive after it is collected are dropped.
         */
        private final WeakReference<FileExploreBiz> mBiz; 

        public MyHandler(FileExploreBiz biz) { 
        	mBiz = new WeakReference<FileExploreBiz>(biz); 
        }
        
        @Override
        public void handleMessage(Message msg) {
        	FileExploreBiz biz = mBiz.get();
        	if(biz == null){
        		return;
        	}
            // The error cases compare against string resource ids, so those ids serve as message
            // codes alongside 0 and -1.
            switch(msg.what){
            case -1:
            	// A -1 message without a code is ignored and leaves the loading view in place.
            	if(msg.obj != null){
            		String code = (String)msg.obj;
                	biz.showDataNull(code);
            	}
            	break;
            case R.string.common_net_error:
            	biz.showFailure();
                break;                                                   // 数据加载失败
            case R.string.load_fail_try_again:
            	biz.showLoadFail();
            	break;
            case 0:
            	biz.hideMessageLayout();
            	biz.loadFileImage();
            }
        }
    }
}
