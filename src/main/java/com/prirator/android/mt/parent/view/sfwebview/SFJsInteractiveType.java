/*
 * Interaction kinds a page can switch on, each carrying an action code such as CLICK_PIC or
 * CLICK_FEEDBACK.
 */
package com.prirator.android.mt.parent.view.sfwebview;

/**
 * SFWebView支持的JS交互类型（在布局里用属性开启），以及交互中的具体动作
 */
public enum SFJsInteractiveType {
    /** 点击图片，打开相册浏览 */
    PIC,
    /** 语音播放/暂停 */
    AUDIO,
    /** 交流互动反馈 */
    FEEDBACK;

    /** 动作：点击了图片 */
    public static final int CLICK_PIC = 1;
    /** 动作：点击了反馈 */
    public static final int CLICK_FEEDBACK = 2;

    private int function;

    /**
     * 记下这次交互的动作并返回类型本身
     */
    public SFJsInteractiveType setFunction(int function) {
        // Enum constants are single shared instances, so everyone holding this constant sees the
        // value until the next call.
        this.function = function;
        return this;
    }

    public int getFunction() {
        return function;
    }
}
