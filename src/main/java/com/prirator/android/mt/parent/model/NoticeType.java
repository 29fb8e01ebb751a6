/*
 * Notice categories with integer codes 1 to 3, read through value().
 */
package com.prirator.android.mt.parent.model;

public enum NoticeType {
	NORMAL(1),//普通通知
	QUESTIONNAIRE(2),//问卷
	SYSTEM(3);//系统通知
	
	int code;
	
	NoticeType(int code){
		this.code = code;
	}
	
	public int value(){
		return this.code;
	}
}
