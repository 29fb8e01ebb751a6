/*
 * Builds one course resource row from a layout resource, then lets callers fill in its icon, name
 * and rate text. Setting the rates also colors the learner's rate red or green against the
 * average. The rate section and the child divider are switched to visible by their own methods.
 */
package com.prirator.android.mt.parent.view.expandableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

/**
 * 课程服务页的item icon + name + rate
 */
public class CourseResItem extends LinearLayout {

    private View childDivider;
    private ImageView ivIcon;
    private TextView tvResName;
    private LinearLayout llExercisePerformance;
    private TextView tvCorRate;
    private TextView tvAvrRate;

    public CourseResItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout, so the findViewById lookups below
        // search it.
        LayoutInflater.from(context).inflate(R.layout.item_course_res, this);
        ivIcon = (ImageView) findViewById(R.id.iv_course_res_icon);
        tvResName = (TextView) findViewById(R.id.tv_course_res_name);
        llExercisePerformance = (LinearLayout) findViewById(R.id.exercise_performance);
        tvCorRate = (TextView) findViewById(R.id.tv_course_res_cor_rate);
        tvAvrRate = (TextView) findViewById(R.id.tv_course_res_avr_rate);
        childDivider = findViewById(R.id.course_res_child_divider);
    }

    public void setIcon(int Rid) {
        ivIcon.setImageResource(Rid);
    }

    public void setResName(String name) {
        tvResName.setText(name);
    }

    /**
     * 设置练习表现
     * @param corRate 正确率
     * @param avrRate 统计正确率
     * @param isJoin 是否参加练习
     */
    public void setExercisePerformanceWithJoinStatus(String corRate, String avrRate, boolean isJoin) {
        llExercisePerformance.setVisibility(View.VISIBLE);
        if (isJoin) {
            // Rates arrive as fraction strings: "0.856" becomes 85.6, is truncated to 85, and is
            // shown as "85%".
            tvCorRate.setText((int) (Float.parseFloat(corRate) * 100) + "%");
        } else {
            tvCorRate.setText(R.string.course_not_join);
        }
        tvAvrRate.setText("/" + (int)(Float.parseFloat(avrRate) * 100) + "%");
        // corRate is parsed here even when isJoin is false, so it must still be a number; a null
        // or non-numeric string throws.
        DetermineEligibility(Float.parseFloat(corRate), Float.parseFloat(avrRate));
    }

    /**
     * 判断是否合格
     */
    private void DetermineEligibility(float corRate, float avrRate) {
        // A zero or negative rate leaves the text color as it was.
        if (corRate <= 0 || avrRate <= 0) {
            return;
        }

        // Equal rates count as passing and get green.
        if (corRate < avrRate) {
            tvCorRate.setTextColor(getResources().getColor(R.color.course_red));
        } else {
            tvCorRate.setTextColor(getResources().getColor(R.color.course_green));
        }
    }

    /**
     * 显示child divider
     */
    public void showChildDivider() {
        childDivider.setVisibility(VISIBLE);
    }
}
