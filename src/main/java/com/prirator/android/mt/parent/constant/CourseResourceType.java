/*
 * Maps each course resource kind to its server string, an int type code, a display priority and a
 * string resource id for its label. Lookups go from the type code: toString(int) gives the server
 * string and parse gives the constant, and both return null when no constant has that code.
 * getNameString turns the stored resource id into text through the application context.
 */
package com.prirator.android.mt.parent.constant;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;

public enum CourseResourceType {

	/**
	 * Constructor order is value, priority, type, name, so here priority is 7 and type is 3. Type
	 * codes 0 to 6 each occur once, and priorities fall from 7 to 1 down the list.
	 */
	ANSWER_RACE("AnswerRace", 7, 3,R.string.answer_race), 
	VOTES("Votes", 6, 4,R.string.votes), 
	TEACHING_COURSE_WARE("TeachingCourseware", 5, 1,R.string.teaching_course_ware), 
	CLASS_EXERCISE("ClassroomPractice", 4, 2,R.string.class_exercise), 
	WEB_RESOURCES("WebResources", 3, 0,R.string.web_resource), 
	BLACKBOARD_HANDWRITING("HandwritingOnBlackboard", 2, 6,R.string.blackboard_handwriting), 
	PHYSICAL_PROJECTION("PhysicalProjection", 1, 5,R.string.physical_projection);

	private String value;
	
	private int type;

	private int priority;
	
	/**
	 * Holds a string resource id, not text; getNameString resolves it.
	 */
	private int name;
	
	private CourseResourceType(String value, int priority, int type,int name) {
		this.value = value;
		this.type = type;
		this.priority = priority;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public int getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public int getType() {
		return type;
	}

	/**
	 * A static overload, separate from Enum.toString(). Type 3 gives "AnswerRace", and type 7
	 * gives null.
	 */
	public static String toString(int type) {
		for (CourseResourceType resourceType : CourseResourceType.values()) {
			if (resourceType.getType() == type) {
				return resourceType.getValue();
			}
		}
		return null;
	}
	
	public static CourseResourceType parse(int type) {
		for (CourseResourceType resourceType : CourseResourceType.values()) {
			if (resourceType.getType() == type) {
				return resourceType;
			}
		}
		return null;
	}
	
	public String getNameString() {
		// Needs MTApplication.getContext() to return a usable context at the time of the call.
		return MTApplication.getContext().getResources().getString(getName());
	}
}
