/*
 * Keeps one shared instance that passes values between callers. set_Id and set_Obj store a value
 * and record their own method name and parameter type in objMap, and the get_ methods read that
 * value back. removeAllRefData walks objMap, calls each recorded setter through reflection with
 * null, and then empties the map. The Android context comes from MTApplication when the instance
 * is built, and it is fetched again on demand if it was null.
 */
package com.prirator.android.mt.parent.model;

import android.content.Context;

import com.prirator.android.mt.parent.MTApplication;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class FocusTeachData implements Serializable{
	
	private static final String TAG = FocusTeachData.class.getSimpleName();
	private static FocusTeachData instance;
	
	// Maps each setter name that has been called to its single parameter type. Keys must match a
	// public method name exactly, because getMethod only finds public methods.
	private Map<Object, Object> objMap = new HashMap<Object, Object>();
	
	private Context mContext = MTApplication.getContext();
	
	// Synchronized so that concurrent first calls still create only one instance.
	public synchronized static FocusTeachData getInstance(){
		if(instance == null){
			instance = new FocusTeachData();
		}
		return instance;
	}
	
    public Context getContext(){
    	// Covers the case where MTApplication had no context yet when the field initializer ran.
    	if(mContext == null){
    		mContext = MTApplication.getContext();
    	}
    	return mContext;
    }
	
	/*******************************************************************************************
	 * 上下文交互使用对象，通过set_Xxx设置，通过get_Xxx的方式获取上下文中的数据。
	 * 每个set方法需要使用objMap.put("set_Xxx", 参数类型.class)登记，以便统一清空。
	 *******************************************************************************************/
	public void set_Id(String p_Id){
		// Registers this setter so removeAllRefData can reset _Id. Assigning the public field
		// directly skips the registration, so that value would not be cleared.
		objMap.put("set_Id", String.class);
		this._Id = p_Id;
	}
	public String _Id;
	
	public void set_Obj(Object obj){
		objMap.put("set_Obj", Object.class);
		this._Obj = obj;
	}
	public Object _Obj;
	
	public String get_Id(){
		return _Id;
	}
	public Object get_Obj(){
		return _Obj;
	}
	/*********************END*************************/
	private FocusTeachData(){

	}
	
	public void initAllData(){

	}
	
	/** 清空上下文的传递对象  **/
	public void removeAllRefData(){
		Set<Map.Entry<Object, Object>> entries = objMap.entrySet();
		Iterator<Map.Entry<Object, Object>> iter = entries.iterator();
		while(iter.hasNext()){
			Map.Entry<Object, Object> entry = iter.next();
			String key = (String)entry.getKey();
			Class value = (Class)entry.getValue();
			try {
				// Looks up the setter by the recorded name and type. A lookup or invoke failure is
				// printed, and the loop goes on to the next entry.
				Method setMethod = this.getClass().getMethod(key, value);
				// The null is wrapped in an array so it is passed as the one argument. The setter
				// re-puts its existing key during the iteration, which replaces a value without a
				// structural change to the HashMap.
				setMethod.invoke(instance, new Object[]{null});// 将对象清空
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Drops every registration, so a field must be set again through its setter before the
		// next call can reset it.
		objMap.clear();
	}
	
	public void clearAllData(){

	}
}
