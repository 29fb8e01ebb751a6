/*
 * Wraps the detail list of one classroom resource, one CourseResDetail per courseware page or
 * exercise question, in the order the list holds them.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 课堂资源(课件图片、练习题)详情列表
 */
public class CourseResDetailResp implements Serializable {

    private List<CourseResDetail> list;

    public List<CourseResDetail> getList() {
        return list;
    }

    public void setList(List<CourseResDetail> list) {
        this.list = list;
    }
}
