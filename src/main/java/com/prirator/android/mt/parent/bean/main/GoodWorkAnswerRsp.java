/*
 * Wraps the list of excellent work replies, each a WorkAnswerEntity, in one Serializable object.
 */
package com.prirator.android.mt.parent.bean.main;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：作业的佳作列表
 */
public class GoodWorkAnswerRsp implements Serializable {

    private List<WorkAnswerEntity> list;

    public List<WorkAnswerEntity> getList() {
        return list;
    }

    public void setList(List<WorkAnswerEntity> list) {
        this.list = list;
    }
}
