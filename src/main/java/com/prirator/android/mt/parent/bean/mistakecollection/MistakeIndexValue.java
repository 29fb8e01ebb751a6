/*
 * Plain holder for one list of MistakeIndex items; the getter hands back the stored list itself,
 * which stays null until set.
 */
package com.prirator.android.mt.parent.bean.mistakecollection;

import java.util.List;

/**
 * Title:MistakeIndexValue
 * Description 错题本首页实体
 */

public class MistakeIndexValue {

    private List<MistakeIndex> list;

    public List<MistakeIndex> getList() {
        return list;
    }

    public void setList(List<MistakeIndex> list) {
        this.list = list;
    }
}
