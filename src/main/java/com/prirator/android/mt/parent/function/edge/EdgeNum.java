package com.prirator.android.mt.parent.function.edge;

/**
 * 角标数字事件：由 {@link EdgeFactory} 通过 EventBus 发出。
 * index 为角标位置（0 作业，1 通告，2 工作台总数，5 访客，6 请假，7 电子留言，8 考勤，9 课程，
 * 10 选课，11 动态，12 补偿练习），num 为未读数的文本，numtip 为 true 时显示数字，否则只显示小红点。
 */
public class EdgeNum {

    private final int index;
    private final String num;
    private final boolean numtip;

    public EdgeNum(int index, String num, boolean numtip) {
        this.index = index;
        this.num = num;
        this.numtip = numtip;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The count as text, e.g. "3"; "0" means no badge.
     */
    public String getNum() {
        return num;
    }

    public boolean isNumtip() {
        return numtip;
    }

    @Override
    public String toString() {
        return "EdgeNum{index=" + index + ", num=" + num + ", numtip=" + numtip + "}";
    }
}
