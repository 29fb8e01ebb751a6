/*
 * Requests one page of a child's course schedule for a given day and reports the outcome only
 * through EventBus events. Callers set the child id, day and page through the setters, call
 * getDayCourseInfo, and after GET_DAY_COURSE_INFO_SUCCESS read the parsed list with
 * getmCoureInfos. The list is replaced only on a successful, non-empty response and otherwise
 * keeps its previous contents.
 */
package com.prirator.android.mt.parent.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 每日课程
 */

public class DayCourseFragmentBiz{
	
	private final String     TAG = DayCourseFragmentBiz.class.getSimpleName();
	private String mChildId;
	private String mChildName;
	private String mCurrentDay;
	
	/**
	 * Pages start at 1 and are sent to the server as a decimal string.
	 */
	private int mCurrentPage = 1;
	// 请求课表类型
	public int GET_COURSE_TYPE = -1;
	
	private List<CourseInfo> mCoureInfos = new ArrayList<CourseInfo>();
	
	
	//获取课表数据
	public void getDayCourseInfo (){
		// The response callback runs off the main thread, so subscribers receive the events posted
		// from that thread.
		OkHttpClientRequest.requestGet(APPConfiguration.getTeachingSnap(), getPairs(), new Callback() {
			
			//请求服务器失败，获取不到信息
			@Override
			public void onFailure(Request request, IOException e) {
				EventBus.getDefault().post(Event.GET_DAY_COURSE_NET_ERROR);
			}
			

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					String resultStr = response.body().string();
					JSONObject obj;
					// A body that is not valid JSON posts GET_DAY_COURSE_FAIL instead of throwing
					// out of the callback.
					try {
						obj = JSON.parseObject(resultStr);
					} catch (RuntimeException e) {
						EventBus.getDefault().post(Event.GET_DAY_COURSE_FAIL);
						return;
					}
					int code = obj.getIntValue("code");
					switch (code) {
					//返回响应成功
					case 0:
						String value = obj.getString("value");
						JSONObject obj1 = JSONObject.parseObject(value);
						int count = obj1.getIntValue("count");
						// A count of 0 posts GET_DAY_COURSE_INFO_NULL and leaves mCoureInfos
						// unchanged.
						if (count != 0) {
							mCoureInfos = JSONObject.parseArray(obj1.getString("list"), CourseInfo.class);
							EventBus.getDefault().post(Event.GET_DAY_COURSE_INFO_SUCCESS);
						}else{
							EventBus.getDefault().post(Event.GET_DAY_COURSE_INFO_NULL);
						}
						break;
						
					// 这些响应码不做处理
					case 10006:
					case 20005:
						break;
						
					// 响应失败
					default:
						EventBus.getDefault().post(Event.GET_DAY_COURSE_FAIL);
						break;
					}
				} else {
					// Closes the unread body before reporting the failure.
					response.body().close();
					//服务器返回非成功状态
						EventBus.getDefault().post(Event.GET_DAY_COURSE_FAIL);
				}
			}
		});
	}
	
	
	/**
	 * 组装请求课程表的参数
	 * @return 请求课程表的参数
	 */
	public  List<BasicNameValuePair> getPairs() {
		// Builds the request parameters from the current field values, including the token held in
		// the application model.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
		pairs.add(new BasicNameValuePair("childId", mChildId));
		pairs.add(new BasicNameValuePair("currentDay", mCurrentDay));
		pairs.add(new BasicNameValuePair("currentPage", mCurrentPage+""));
		return pairs;
	}


	public String getmChildId() {
		return mChildId;
	}


	public void setmChildId(String mChildId) {
		this.mChildId = mChildId;
	}


	public void setmCurrentDay(String mCurrentDay) {
		this.mCurrentDay = mCurrentDay;
	}


	public void setmChildName(String mChildName) {
		this.mChildName = mChildName;
	}


	public void setGET_COURSE_TYPE(int gET_COURSE_TYPE) {
		GET_COURSE_TYPE = gET_COURSE_TYPE;
	}


	public List<CourseInfo> getmCoureInfos() {
		return mCoureInfos;
	}


	public int getmCurrentPage() {
		return mCurrentPage;
	}


	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}
	
	
	
	
	
	
}
