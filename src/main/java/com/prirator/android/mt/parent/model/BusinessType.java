/*
 * Lists the business operation kinds, each with a fixed integer code from 1 to 9 that value()
 * returns.
 */
package com.prirator.android.mt.parent.model;

public enum BusinessType {
	ADD(1),
	MODIFY(2),
	DELETE(3),
	QUERY(4),
	RECOVER(5),
	TRANSFER(6),
	READ(7),
	COMPLETE(8),//已提交
	UNCOMPLETE(9);//未提交
	private BusinessType(int t){
		value=t;
	}
	
	private int value;
	
	public int value(){
		return this.value;
	}
}
