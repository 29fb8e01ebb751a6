/*
 * Puts a course name on a TextView and colours its text and background by matching the name
 * against the subject strings in resources.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 显示课程名称对应的圆点颜色
 * 
 */
public class CourseShowStyleUtil {
	/**
	 * The text is set before any check, whatever the branch. Names are compared with the current
	 * locale's strings, so a name stored in another language, or null, falls to the other-course
	 * colour and background.
	 */
	public static void showStyle(Context context,String courseName,TextView tvCourseName){
		tvCourseName.setText(courseName);
		if(context.getString(R.string.yuwen).equals(courseName)){
			//语文
			tvCourseName.setTextColor(context.getResources().getColor(R.color.yuwen_course_color));
			tvCourseName.setBackgroundResource(R.drawable.yuwen_course_bg);
		}else if(context.getString(R.string.math).equals(courseName)){
			//数学
			tvCourseName.setTextColor(context.getResources().getColor(R.color.math_course_color));
			tvCourseName.setBackgroundResource(R.drawable.math_course_bg);
		}else if(context.getString(R.string.english).equals(courseName)){
			//英语 
			tvCourseName.setTextColor(context.getResources().getColor(R.color.english_course_color));
			tvCourseName.setBackgroundResource(R.drawable.english_course_bg);
		}else if(context.getString(R.string.nature).equals(courseName)){
			tvCourseName.setTextColor(context.getResources().getColor(R.color.nature_course_color));
			tvCourseName.setBackgroundResource(R.drawable.nature_course_bg);
		}else if(context.getString(R.string.society).equals(courseName)){
			tvCourseName.setTextColor(context.getResources().getColor(R.color.society_course_color));
			tvCourseName.setBackgroundResource(R.drawable.society_course_bg);
		}else{
			//其它
			tvCourseName.setTextColor(context.getResources().getColor(R.color.other_course_color));
			tvCourseName.setBackgroundResource(R.drawable.other_course_bg);
		}
	}
}
