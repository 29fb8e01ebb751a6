/*
 * Mutable carrier for a registration submission. It holds record and school ids, an int source
 * type and the list of enroll field values, as public fields with setters.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.children.signup.ValueBean;

import java.util.ArrayList;

public class SubmitRegBean {
  public String recordId;
  public String schoolId;
  public int fromType;
  /**
   * Stays null until setEnrollFieldDtoList runs, which keeps the caller's list reference.
   */
  public ArrayList<ValueBean> enrollFieldDtoList;
  
  public void setRecordId(String recordId) {
    this.recordId = recordId;
  }
  public void setSchoolId(String schoolId) {
    this.schoolId = schoolId;
  }
  public void setFromType(int fromType) {
    this.fromType = fromType;
  }
  public void setEnrollFieldDtoList(ArrayList<ValueBean> enrollFieldDtoList) {
    this.enrollFieldDtoList = enrollFieldDtoList;
  }
  
}
