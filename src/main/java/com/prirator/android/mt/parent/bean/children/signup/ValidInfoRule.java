/*
 * Describes one validation rule taken from the JSON array in a field's valid string. All three
 * parts are strings, including the numeric condition.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 字段校验规则(字段 valid 中的 JSON 数组的一项)
 */
public class ValidInfoRule implements Serializable
{
    private String type;        // 规则类型，"1" 最小长度
    /**
     * This is a string, so it must be parsed before comparing. For example, type "1" with
     * condition "6" requires at least 6 characters, and tip is shown when that fails.
     */
    private String condition;   // 规则条件，如最小长度
    private String tip;         // 不满足时的提示

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    public String getTip()
    {
        return tip;
    }

    public void setTip(String tip)
    {
        this.tip = tip;
    }
}
