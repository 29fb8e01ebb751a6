/*
 * Counts from a start value toward a target in fixed steps, configured through the Builder and
 * built with build. The listener fires once current reaches or passes the target.
 */
package com.prirator.android.mt.parent.util;

/**
 * 根据属性，每调用{@link #count()}后，会按step的值使{@link #current}闭合（大于）于{@link #to}，结束后触发结束回调
 */
public class CountTool {
    @SuppressWarnings("unused")
    public static class Builder {

        private double  from;
        private double  to;
        private double  step;
        private InTheEndListener  listener;
        
        /**
         * With the defaults, the first count gives 0 and the second gives 2, so endUp(2.0) fires
         * on the second call.
         */
        public Builder() {
            from = 0.0D;
            to = 1.0D;
            step = 2D;
        }

        public Builder startFrom(double start) {
            from = start;
            return this;
        }

        public Builder targetTo(double target) {
            to = target;
            return this;
        }

        public Builder perStep(double stepValue) {
            step = stepValue;
            return this;
        }

        public Builder endUp(InTheEndListener inTheEndListener) {
            listener = inTheEndListener;
            return this;
        }

        public CountTool build() {
            CountTool tool = new CountTool();
            tool.from = from;
            tool.to = to;
            tool.step = step;
            tool.listener = listener;
            return tool;
        }
    }

    public interface InTheEndListener {
        void endUp(double end);
    }

    protected double from;
    protected double to;
    protected double step;
    protected InTheEndListener listener;

    private double current;
    /**
     * Counts only the calls that fell short of the target. It stops growing after the target is
     * reached, so every later call fires the listener again with the same value.
     */
    private int times = 0;

    protected CountTool() {
    }

    public void count() {
        // Computed from the step count instead of being accumulated. For example, from 1, step
        // 0.5, to 2 gives 1, 1.5, then 2, which fires.
        current = from + step * times;
        if (current >= to) {
            if (listener != null) {
                listener.endUp(current);
            }
        } else {
            times++;
        }
    }
}
