/*
 * A drop-down list of past login accounts, anchored to views passed in by LoginActivity. Clicking
 * a row closes the popup and reports the chosen entry to the listener. The same listener is also
 * passed to LoginHistoryAdapter. The constructor stores the list and listener before calling init,
 * which builds the list view and adapter from them.
 */
package com.prirator.android.mt.parent.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.biz.personcenter.LoginHistoryAdapter;
import com.prirator.android.mt.parent.view.BaseListPopupWindow;

import java.util.List;

/**
 * 
 * @ClassName: LoginHistoryPopupWindow
 * @FileName: com.prirator.android.mt.parent.activity.login.LoginHistoryPopupWindow.java
 */
public class LoginHistoryPopupWindow extends BaseListPopupWindow implements AdapterView.OnItemClickListener{
	private LoginHistoryAdapter mLoginHistoryAdapter;
	private LoginHistoryClickListener mLoginHistoryClickListener;
	private List<HistoryLoginInfo> mHistoryLoginInfosl;// 登录历史记录
	
	public LoginHistoryPopupWindow(Context context, List<HistoryLoginInfo> historyLoginInfosl, //
			View inputView, View distributor,//
			LoginHistoryClickListener loginHistoryClickListener) {
		// The superclass receives the anchor view first and the input view second, which is the
		// reverse of this constructor's parameter order.
		super(context, distributor, inputView);
		this.mHistoryLoginInfosl = historyLoginInfosl;
		this.mLoginHistoryClickListener = loginHistoryClickListener;
		// init reads mHistoryLoginInfosl and mLoginHistoryClickListener, so it must run after they
		// are assigned.
		init();
	}
	
	@Override
	protected void init() {
		// 解析历史登录记录listview
		mListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.login_history_lv, null);
		this.mLoginHistoryAdapter = new LoginHistoryAdapter(mContext, mHistoryLoginInfosl, mLoginHistoryClickListener);
		this.mListView.setAdapter(mLoginHistoryAdapter);
		this.mListView.setOnItemClickListener(this);

		// 历史记录pop
		initPopupWindow(this.mListView, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup closes before the listener runs, so the listener can open other windows
		// freely.
		this.hide();
		this.mLoginHistoryClickListener.chooseLoginHistory(mLoginHistoryAdapter.getItem(position));
	}
	
	public void setLoginHistory(List<HistoryLoginInfo> datas){
		// Only the adapter's data is replaced; mHistoryLoginInfosl keeps the list given at
		// construction.
		this.mLoginHistoryAdapter.setDatas(datas);
	}

	/** 登录历史记录点击返回接口 **/
	public interface LoginHistoryClickListener {
		void chooseLoginHistory(HistoryLoginInfo historyLoginInfo);
		void delLoginHistory(HistoryLoginInfo loginInfo);
	}
}
