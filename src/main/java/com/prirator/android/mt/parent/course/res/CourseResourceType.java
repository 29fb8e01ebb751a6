/*
 * Lists course resource kinds, each with a wire value, a numeric type code, a priority and a
 * display-name string resource; the static lookups scan values() by type code.
 */
package com.prirator.android.mt.parent.course.res;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;

/**
 * Course资源类型
 */
public enum CourseResourceType {
    ANSWER_RACE("AnswerRace", 7, 3, R.string.answer_race),
    VOTES("Votes", 6, 4, R.string.votes),
    TEACHING_COURSE_WARE("TeachingCourseware", 5, 1,
            R.string.teaching_course_ware),
    CLASS_EXERCISE("ClassroomPractice", 4, 2, R.string.class_exercise),
    WEB_RESOURCES("WebResources", 3, 0, R.string.web_resource),
    BLACKBOARD_HANDWRITING("HandwritingOnBlackboard", 2, 6,
            R.string.blackboard_handwriting), PHYSICAL_PROJECTION(
            "PhysicalProjection", 1, 5, R.string.physical_projection);

    private String value;
    private int type;
    private int priority;
    private int name;

    /**
     * Argument order is value, priority, type, name, which is not the field order: in
     * ANSWER_RACE("AnswerRace", 7, 3, ...) the priority is 7 and the type is 3.
     */
    private CourseResourceType(String value, int priority, int type, int name) {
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
     * Type codes 0 to 6 each appear once, so at most one constant matches; an unknown code returns
     * null, as parse does below.
     */
    public static String toString(int type) {
        String value = null;
        for (CourseResourceType cr : CourseResourceType.values()) {
            if (cr.getType() == type) {
                value = cr.getValue();
                break;
            }
        }
        return value;
    }

    public static CourseResourceType parse(int type) {
        for (CourseResourceType cr : CourseResourceType.values()) {
            if (cr.getType() == type) {
                return cr;
            }
        }
        return null;
    }

    /**
     * Resolves the name resource through the application context, so that context must already be
     * available.
     */
    public String getNameString() {
        return MTApplication.getContext().getResources().getString(getName());
    }
}
