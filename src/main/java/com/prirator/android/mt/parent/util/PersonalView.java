/*
 * A RelativeLayout subclass with no behaviour of its own; its three constructors pass their
 * arguments to the matching RelativeLayout constructors, so it can be inflated from XML or created
 * in code.
 */
package com.prirator.android.mt.parent.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 盖在页面上的浮层（选择班级、同名学生、确认密码等）的根布局
 */
public class PersonalView extends RelativeLayout {

    public PersonalView(Context context) {
        super(context);
    }

    public PersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
