package com.prirator.android.mt.parent.biz.mycourse.list;



/**
 * The courses of one day, picked in the calendar.
 */
public interface IDayCourseView extends IBaseCourseView {
}
