/*
 * Holds one sign-up form field in two parts: settings sent by the server, and the values the
 * parent fills in. Grouped in EnrollGroup or RegistrationInfoGroup, these fields are later turned
 * into ValueBean entries for submission. All flags are ints with only the listed values
 * meaningful, so an unset field reads as optional (mustType 0) and not editable (changeType 0).
 */
package com.prirator.android.mt.parent.bean.children.signup;

import com.prirator.android.mt.parent.bean.workreply.ReplyFile;

import java.io.Serializable;
import java.util.List;

/**
 * 报名表中的一个字段：服务端下发的设置，以及家长填写的值
 */
public class RegistrationField implements Serializable
{
    private String settingId;       // 字段id
    private String settingKey;      // 字段key，如 "userIdNumber"、"sex"
    private String settingName;     // 字段名称
    /**
     * Split on ";" to get the choices. For example, "Male;Female" yields two options.
     */
    private String settingValue;    // 可选项，以 ";" 分隔
    private int type;               // 字段类型，见 Constants.SignUpFormType
    /**
     * Only 1 marks a required field. Any other value, including the default 0, leaves it optional.
     */
    private int mustType;           // 1 必填
    private int maxLength;          // 最大长度
    private String defaultValue;    // 默认值
    private String suggest;         // 输入提示
    /**
     * This is JSON text, not parsed objects. A reader must parse it into ValidInfoRule items
     * before checking input.
     */
    private String valid;           // 校验规则，ValidInfoRule 的 JSON 数组
    /**
     * Only 1 allows editing. The default 0 leaves the field read-only.
     */
    private int changeType;         // 1 可修改
    private String recId;           // 已有记录项id
    /**
     * For picture fields, this holds file ids joined by ";". For example, "a;b" means two uploaded
     * pictures.
     */
    private String fieldValue;      // 填写的值(图片字段为以 ";" 分隔的文件id)
    private String selectFieldValue;    // 选择的值(如地址的省市区)
    /**
     * These are local picture choices used only by the client. They are separate from the uploaded
     * ids kept in fieldValue.
     */
    private List<ReplyFile> replyPics;  // 本地选择的图片，仅客户端使用

    public String getSettingId()
    {
        return settingId;
    }

    public void setSettingId(String settingId)
    {
        this.settingId = settingId;
    }

    public String getSettingKey()
    {
        return settingKey;
    }

    public void setSettingKey(String settingKey)
    {
        this.settingKey = settingKey;
    }

    public String getSettingName()
    {
        return settingName;
    }

    public void setSettingName(String settingName)
    {
        this.settingName = settingName;
    }

    public String getSettingValue()
    {
        return settingValue;
    }

    public void setSettingValue(String settingValue)
    {
        this.settingValue = settingValue;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getMustType()
    {
        return mustType;
    }

    public void setMustType(int mustType)
    {
        this.mustType = mustType;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getSuggest()
    {
        return suggest;
    }

    public void setSuggest(String suggest)
    {
        this.suggest = suggest;
    }

    public String getValid()
    {
        return valid;
    }

    public void setValid(String valid)
    {
        this.valid = valid;
    }

    public int getChangeType()
    {
        return changeType;
    }

    public void setChangeType(int changeType)
    {
        this.changeType = changeType;
    }

    public String getRecId()
    {
        return recId;
    }

    public void setRecId(String recId)
    {
        this.recId = recId;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    public String getSelectFieldValue()
    {
        return selectFieldValue;
    }

    public void setSelectFieldValue(String selectFieldValue)
    {
        this.selectFieldValue = selectFieldValue;
    }

    public List<ReplyFile> getReplyPics()
    {
        return replyPics;
    }

    public void setReplyPics(List<ReplyFile> replyPics)
    {
        this.replyPics = replyPics;
    }
}
