/*
 * Describes one survey option: its id, a type code, its text, and an optional image given by file
 * id together with its width and height.
 */
package com.prirator.android.mt.parent.bean.notice;

import java.io.Serializable;

/**
 * Title:Option
 * Description 问卷问题的一个选项
 */
public class Option implements Serializable {

    /**
     * 普通选项
     */
    public static final String NORMAL_OPTION = "1";
    /**
     * 可填写的"其他"选项
     */
    public static final String OTHER_INPUT_OPTION = "2";

    /**
     * An Answer refers to an option by this id through its own optionId.
     */
    private String optionId;
    /**
     * 选项类型 {@link #NORMAL_OPTION} / {@link #OTHER_INPUT_OPTION}
     */
    private String optionType;
    /**
     * 选项文字
     */
    private String optionContent;
    /**
     * 选项图片的文件id
     */
    private String optionFileId;
    /**
     * 选项图片的宽
     */
    private String width;
    /**
     * 选项图片的高
     */
    private String height;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /**
     * Compared with the String constants above, so it needs equals rather than ==; any value other
     * than "1" or "2" matches neither constant.
     */
    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public String getOptionFileId() {
        return optionFileId;
    }

    public void setOptionFileId(String optionFileId) {
        this.optionFileId = optionFileId;
    }

    /**
     * Width and height are Strings, so sizing the image needs parsing to numbers, and each is null
     * until set.
     */
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
