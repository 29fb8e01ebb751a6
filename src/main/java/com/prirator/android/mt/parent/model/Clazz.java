/*
 * Serializable holder for a class's name, code and school name, exposed through plain getters and
 * setters that do no checking.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

/**
 * 班级信息
 */
public class Clazz implements Serializable{
    
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 98237492837492L;
	private String className;
    private String clazzCode;
    private String schoolName;
    public String getClassName() {
        return className;
    }
    public void setClassName(String className) {
        this.className = className;
    }
    public String getClazzCode() {
        return clazzCode;
    }
    public void setClazzCode(String clazzCode) {
        this.clazzCode = clazzCode;
    }
    public String getSchoolName() {
        return schoolName;
    }
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    } 
}
