/*
 * Callbacks that pass a child's id and name and signal that initialization finished.
 */
package com.prirator.android.mt.parent.activity.interfaces;

public interface ICourseActivityListener {

	void setChildName(String mainStudentId, String mainStudent);

	void completeInit();

}
