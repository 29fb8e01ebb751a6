/*
 * Drives a feedback screen: a text watcher on the input box weighs Chinese characters as 3 and
 * other characters as 1, caps the text at 120, strips emoji, toggles the submit button and stores
 * the trimmed text. commitFeedback then posts that text with the token and the Intent's studentId
 * and isFromNotice extras. The server's code field picks a toast, and success also finishes the
 * activity. Every network outcome reaches the UI through runOnUiThread, and each one hides the
 * progress message shown when the commit starts.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.SimpleTextWatcher;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FeedbackBiz {
    private String feedbackContent;
    private Activity activity;
    private Bundle bd;
	
	/**
	 * Cursor position to restore after an over-length edit has been rewritten; 0 means nothing is
	 * pending.
	 */
	private int mouse=0;						           //光标
	
	public FeedbackBiz(Activity activity){
		this.activity=activity;
		// The extras fall back to an empty Bundle, so the later getString lookups return null for
		// a missing key instead of failing on a missing extras set.
		bd=activity.getIntent().getExtras()!=null?activity.getIntent().getExtras():new Bundle();
	}
	
	/**
	 * 提交意见反馈
	 */
	public void commitFeedback(){
		TurnMessageUtil.showTurnMessage(R.string.committing, activity);
		Map<String,String> params=new HashMap<String, String>();
		params.put("token", MTApplication.getModel().getEduToken());
		params.put("studentId", getStudentId());
		params.put("isFromNotice", getisFromNotice());
		// feedbackContent holds whatever the watcher last stored; it stays null if
		// afterTextChanged never completed a pass.
		params.put("content", feedbackContent);
		OkHttpClientRequest.requestPost(APPConfiguration.getFeedbackUrl(), params, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				if(response.isSuccessful()){
					try{
						// A body that is not JSON or has no code throws here or at equals, and the
						// catch turns that into the work_commit_fail toast.
						String result=response.body().string();
						JSONObject jo=JSONObject.parseObject(result);
						String code=jo.getString("code");
						if(code.equals("0")){
							notifyFeedbackSuccessful();
						}else if(code.equals("10001")||code.equals("10005")){
							LoginManager.getInstance().doBgLogin();
							notifyFailure(R.string.feedback_commit_fail);
						}else if(code.equals("20003")){
							notifyFailure(R.string.feedback_parent_nofound);
						}else if(code.equals("20005")){
							notifyFailure(R.string.feedback_child_nofound);
						}else if(code.equals("20014")){
							notifyFailure(R.string.feedback_class_nofound);
						}else if(code.equals("20019")){
							notifyFailure(R.string.feedback_nobind);
						}else{
							// Any other code is shown to the user, appended to the
							// feedback_no_permission text.
							notifyFailure(R.string.feedback_no_permission,code);
						}
					}catch(Exception e){
						notifyFailure(R.string.work_commit_fail);
					}
					
				}else{
					// The unread body is closed before the network error is reported.
					response.body().close();
					notifyFailure(R.string.common_net_error);
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				notifyFailure(R.string.common_net_error);
			}
		});
	}
	
	private String getisFromNotice(){
		return bd.getString("isFromNotice");
	}
	
	/**
	 * 通知反馈成功
	 */
	private void notifyFeedbackSuccessful(){
		activity.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				TurnMessageUtil.hideTurnMessage();
				DialogMessage.showToast(activity, R.string.feedback_successful);
				activity.finish();
			}
		});
	}
	
	/**
     * 通知反馈失败
     * @param R:失败信息的字符串资源id
     */
    private void notifyFailure(final int R){
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TurnMessageUtil.hideTurnMessage();
				DialogMessage.showToast(activity, R);
			}
		});
    }
    
    /*
     * 根据id和错误代码返回拼装的错误消息
     */
    private void notifyFailure(final int R,final String code){
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TurnMessageUtil.hideTurnMessage();
				// The message is the resource text followed directly by the code, with no
				// separator.
				DialogMessage.showToast(activity, getString(R)+code);
			}
		});
    }
    private String getString(int R){
    	return activity.getResources().getString(R);
    }
    
	public void addTextWatcher(final EditText mFeedbackDesc, final TextView tvLength,final TextView btn) {
		mFeedbackDesc.addTextChangedListener(new SimpleTextWatcher(){
			// Index of the first emoji found in the last pass; the cursor goes there once the
			// filtered text has been set.
			private int start=0;		//记录占位位置
			private boolean isEmoji=false;
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					for(int i=0;i<s.length();i++){
						// Only the first emoji found matters: the whole text is replaced by
						// EmojiFilter.filterEmoji's result and this pass returns, so
						// feedbackContent is updated only by the pass that setText triggers.
						if(EmojiFilter.isEmojiCharacter(s.charAt(i))){
							start=i;
							isEmoji=true;
							mFeedbackDesc.setText(EmojiFilter.filterEmoji(s.toString()));
							return;
						}
					}
					
					// Reached on that setText-triggered pass when it finds no emoji; it moves the
					// cursor to the recorded index and clears the flag.
					if(isEmoji){
						Selection.setSelection(s,start);
						isEmoji=false;
					}
				}else{
					isEmoji=false;
				}
				// The text is stored trimmed, so input of only spaces is sent as an empty string
				// even though the counter and the button count the spaces.
				feedbackContent=getInput(mFeedbackDesc);
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str=s.toString();
				int length=getStrLength(str);
				tvLength.setText(String.valueOf(length));
				
				// Length 0 disables submit and 1 to 120 enables it; above 120 the button is left
				// as it is until the rewritten text runs this method again.
				if(length==0){
					setCommitAvailable(btn,false);
				}
				
				if(length>0&&length<=120){
					setCommitAvailable(btn, true);
				}
				
				// Over the limit, the newly inserted span (start to start+count) is added back one
				// character at a time, and each character is kept only if the running weighted
				// total stays at or below 120. Example: with 118 units already present and "中a"
				// inserted, "中" gives 118+3=121 and is dropped, then "a" gives 118+1=119 and is
				// kept, so the text becomes 119 units.
				if(length>120){
					mouse=start;
					//获取新输入的字符串
	            	String sub=str.substring(start, start+count);
	            	//获取新输入部分左右的字符串
	            	String sp0=str.substring(0, start);
	            	String sp1=str.substring(start+count,str.length());
	            	//获取减去新输入字符串剩下的字符串长度
	            	int spLength=getStrLength(sp0+sp1);
	            	
					//正则表达式
	                Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
	                // Splitting on the empty pattern gives one element per char; any empty element
	                // it yields is skipped below.
	                String[] subs=sub.split("");
	                
	                String newStr=sp0;
	            	for(int i=0;i<subs.length;i++){
	            		if(subs[i].length()>0){
	            			//中文长度为3
	            			if(p.matcher(subs[i]).matches()){
	            				spLength+=3;
	            				if(spLength<=120){
	                				newStr+=subs[i];
	                				// mouse moves forward from start once for each kept character,
	                				// so it ends just after the last accepted one.
	                				mouse++;
	                			}else{
	                				//减去新增
	                				spLength-=3;
	                			}
	            			}else{
	            				spLength++;
	    	            		if(spLength<=120){
	    	            			newStr+=subs[i];
	    	            			mouse++;
	    	            		}else{
	    	            			//减去新增
	    	            			spLength--;
	    	            		}
	            			}
	            		}
	            	}
	            	tvLength.setText(spLength+"");
	            	mFeedbackDesc.setSelection(mouse);
	            	// This setText calls onTextChanged again with an in-limit length, where the
	            	// else branch moves the cursor to mouse and resets mouse to 0.
	            	mFeedbackDesc.setText(newStr+sp1);
				}else{
					// mouse>0 marks a cursor position waiting to be restored; a truncation at
					// start 0 that keeps nothing leaves mouse at 0, so no cursor move is made.
					if(mouse>0){
						mFeedbackDesc.setSelection(mouse);
						mouse = 0;
					}
					
					tvLength.setText(length+"");
				}
			}
			
		});
	}
	
	
	/**
	 * 帮助提交信息
	 */
	public void helpFillOut(EditText et){
		// The "suggestion" extra pre-fills the box with the cursor at its end, and a missing or
		// empty value leaves the box untouched. Setting the text fires any watcher already
		// attached, so the counter and the button update too.
		String content=bd.getString("suggestion", null);
		if(content!=null && !content.equals("")){
			et.setText(content);
			et.setSelection(content.length());
		}
	}
	
	/**
	 * 根据available开启或禁用提交按钮
	 */
	public void setCommitAvailable(TextView tv,boolean available){
		// Background and clickability change together, so the button's look always matches whether
		// it accepts clicks.
		if(!available){
            tv.setBackgroundResource(R.drawable.common_bt_disabled);
            tv.setClickable(false);
        }else{
            tv.setBackgroundResource(R.drawable.common_bt_orange);
            tv.setClickable(true);
        }
	}
	
	/**
	 * 获取字符串长度，一个中文算3个字符
	 */
	public int getStrLength(String str){
		int length=0;
		//正则表达式
        Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
        // Empty elements of the split are never counted. Each other element counts 3 if it matches
        // U+4E00–U+9FA5, otherwise 1. For example, elements "a" and "中" give 4.
        String[] strs=str.split("");
        
        for(int i=0;i<strs.length;i++){
        	if(strs[i].length()>0){
				if(p.matcher(strs[i]).matches()){
					length+=3;
				}else{
					length++;
				}
        	}
        }
		return length;
	}
	
	/**
	 * 获取用户输入
	 */
	private String getInput(EditText et){
		// Trimming applies only to the stored content; the length counter works on the raw text.
		return et.getText().toString().trim();
	}
	
	/**
	 * 获取意见反馈页面传入的studentId，该参数可为null
	 */
	private String getStudentId(){
		return bd.getString("studentId");
	}
}
