/*
 * Displays one course resource row by inflating a fixed layout into this LinearLayout and letting
 * the caller set an icon, a name and an exercise-performance block. The block compares the user's
 * correct rate with an average rate. Each constructor runs init, so the child views are bound
 * before any setter runs. When the block is shown, the performance setters parse the rate strings
 * as fractions, print them as whole percentages, and pass the parsed values to
 * DetermineEligibility to color the user's rate. The attached TeachingSnapshotRecord is only
 * stored and returned.
 */
package com.prirator.android.mt.parent.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;

/**
 * 资源item
 */
public class CourseResItem extends LinearLayout {
    private TextView tvResName; // 名称
    private ImageView ivIcon; // icon
    private LinearLayout llExercisePerformance; // 习题表现形式
    private TextView tvCorRate; // 正确率
    private TextView tvAvrRate; // 平均正确率
    /**
     * Nothing in this class reads this field; it is held for callers through setData and getData.
     */
    private TeachingSnapshotRecord data; // item对应的数据
    private View childDivider;

    public CourseResItem(Context context) {
        super(context);
        init(context);
    }

    public CourseResItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseResItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout as children, so the findViewById
        // lookups below succeed, and every setter depends on them.
        LayoutInflater.from(context).inflate(R.layout.layout_course_res, this);
        ivIcon = (ImageView) findViewById(R.id.iv_course_res_icon);
        tvResName = (TextView) findViewById(R.id.tv_course_res_name);
        llExercisePerformance = (LinearLayout) findViewById(R.id.exercise_performance);
        tvCorRate = (TextView) findViewById(R.id.tv_course_res_cor_rate);
        tvAvrRate = (TextView) findViewById(R.id.tv_course_res_avr_rate);
        childDivider = findViewById(R.id.course_res_child_divider);
    }

    /**
     * Init item's icon
     */
    public void setIcon(int id) {
        ivIcon.setImageResource(id);
    }

    /**
     * Init item's resource name
     */
    public void setResName(String name) {
        tvResName.setText(name);
    }

    /**
     * Set item's exercise performance
     */
    public void setExercisePerformance(String corRate, String avrRate) {
        // A null or empty rate becomes "0" so that parseFloat does not fail. A zero rate also
        // leaves the text color unchanged in DetermineEligibility.
        if (GeneralUtils.isNullOrEmpty(corRate)) {
            corRate = "0";
        }
        if (GeneralUtils.isNullOrEmpty(avrRate)) {
            avrRate = "0";
        }
        llExercisePerformance.setVisibility(VISIBLE);
        // Rates are fractions: "0.856" gives 85.6, which the int cast truncates to "85%". Text
        // that is not numeric throws NumberFormatException.
        tvCorRate.setText((int) (Float.parseFloat(corRate) * 100) + "%"); // 正确率
        tvAvrRate.setText("/" + (int) (Float.parseFloat(avrRate) * 100) + "%"); // 平均正确率
        DetermineEligibility(Float.parseFloat(corRate), Float.parseFloat(avrRate));
    }

    /**
     * 设置练习表现
     * @param corRate 正确率
     * @param avrRate 统计正确率
     * @param isJoin 是否参加练习
     */
    public void setExercisePerformanceWithJoinStatus(String corRate, String avrRate, boolean isJoin) {
        // This overload applies no "0" default, so both corRate and avrRate must be numeric even
        // when isJoin is false, because both are parsed for the color check.
        llExercisePerformance.setVisibility(View.VISIBLE);
        if (isJoin) {
            tvCorRate.setText((int) (Float.parseFloat(corRate) * 100) + "%");
        } else {
            tvCorRate.setText(R.string.course_not_join);
        }
        tvAvrRate.setText("/" + (int)(Float.parseFloat(avrRate) * 100) + "%");
        DetermineEligibility(Float.parseFloat(corRate), Float.parseFloat(avrRate));
    }

    // Shows the exercise performance depending on whether the user took part
    public void setExercisePerformanceWithJoinStatus(String accuracy, String classVal, boolean hasParticipate, int isAllow) {
        String corRate = accuracy;
        String avrRate = classVal;
        if (GeneralUtils.isNullOrEmpty(accuracy)) {
            corRate = "0";
        }
        if (GeneralUtils.isNullOrEmpty(classVal)) {
            avrRate = "0";
        }

        // An isAllow value of 1 hides the whole block and skips parsing and coloring; any other
        // value shows the block.
        if (isAllow == 1) {
            llExercisePerformance.setVisibility(GONE);
        } else {
            llExercisePerformance.setVisibility(VISIBLE);
            if (hasParticipate) {
                tvCorRate.setText((int) (Float.parseFloat(corRate) * 100) + "%"); // 正确率
            } else {
                // When the user did not take part, a "not joined" string replaces the percentage,
                // yet the parsed rate still goes to the color check.
                tvCorRate.setText(R.string.course_not_join);
            }
            tvAvrRate.setText("/" + (int) (Float.parseFloat(avrRate) * 100) + "%"); // 平均正确率
            DetermineEligibility(Float.parseFloat(corRate), Float.parseFloat(avrRate));
        }
    }

    /**
     * 比较corRate与avrRate。高于avrRate，绿色，低于avrRate，红色
     *
     * @param corRate
     * @param avrRate
     */
    private void DetermineEligibility(float corRate, float avrRate) {
        // If either rate is zero or negative, the previous color is kept. Otherwise 0.6 against
        // 0.75 turns red, and 0.75 against 0.75 turns green, because a tie falls to the else
        // branch.
        if (corRate <= 0 || avrRate <= 0) {
            return;
        }
        if (corRate < avrRate) {
            tvCorRate.setTextColor(getResources().getColor(R.color.course_red));
        } else {
            tvCorRate.setTextColor(getResources().getColor(R.color.course_green));
        }
    }

    /**
     * Hide exercise performance
     */
    public void hideExercisePerformance() {
        llExercisePerformance.setVisibility(GONE);
    }

    /**
     * 显示底层的item的分割线
     */
    public void showChildDivider() {
        // Nothing in this class hides the divider again once it is shown.
        childDivider.setVisibility(VISIBLE);
    }

    public void setData(TeachingSnapshotRecord data) {
        this.data = data;
    }

    public TeachingSnapshotRecord getData() {
        return data;
    }
}
