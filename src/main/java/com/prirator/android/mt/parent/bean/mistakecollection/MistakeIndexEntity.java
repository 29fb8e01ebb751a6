/*
 * Response bean whose value, read through the overridden getValue, is a list of MistakeIndexValue
 * entries, each holding its own list of MistakeIndex items.
 */
package com.prirator.android.mt.parent.bean.mistakecollection;

import com.prirator.android.lib.capability.request.BaseResp;

import java.util.List;

/**
 * Title:MistakeIndexEntity
 * Description 错题本首页实体
 */

public class MistakeIndexEntity extends BaseResp {
    private List<MistakeIndexValue> value;

    @Override
    public List<MistakeIndexValue> getValue() {
        return value;
    }

    public void setValue(List<MistakeIndexValue> value) {
        this.value = value;
    }
}
