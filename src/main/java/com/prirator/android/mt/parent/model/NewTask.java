/*
 * Serializable value made of three strings and an int, with equality and hashing over all four
 * fields.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

public class NewTask implements Serializable{

	private String m; 
	private String n;   
	private String sn;
	private int t = 0;
	public String getM() {
		return m;
	}
	public void setM(String m) {
		this.m = m;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getT() {
		return t;
	}
	public void setT(int t) {
		this.t = t;
	}
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewTask newTask = (NewTask) o;

        // Calls equals on this task's strings, so m, n and sn must be non-null here. A null on the
        // other task only makes the result false.
        if (!n.equals(newTask.n)) return false;
        if (!m.equals(newTask.m)) return false;
        if (!sn.equals(newTask.sn)) return false;
		return t == newTask.t;
    }
	@Override
    public int hashCode() {
        // Mixes t, m, sn and n with multiplier 31. For example, t=1 with string hashes 2, 3 and 4
        // gives 33, then 1026, then 31810. It uses the same fields as equals, so equal tasks hash
        // alike.
        int result = t;
        result = 31 * result + m.hashCode();
        result = 31 * result + sn.hashCode();
        result = 31 * result + n.hashCode();
        return result;
    }
	
	@Override
    public String toString() {
        return "n:" + n + " sn:" + sn + " t:" + t + " m:" + m;
    }
}
