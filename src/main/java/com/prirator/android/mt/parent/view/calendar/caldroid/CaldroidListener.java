package com.prirator.android.mt.parent.view.calendar.caldroid;

import android.view.View;

import java.util.Date;

/**
 * CaldroidListener provides callbacks for Caldroid
 * 1. onSelectDate: callback when user clicks a date in the calendar
 * 2. onChangeMonth: callback when user changes to another month
 * 3. onLongClickDate: callback when user long clicks a date in the calendar
 * 4. onCaldroidViewCreated: callback when Caldroid view is created.
 */
public abstract class CaldroidListener {
    /**
     * Only this callback must be implemented. The other three default to doing nothing, so a
     * subclass overrides just the ones it needs.
     */
    public abstract void onSelectDate(Date date, View view);
    
    public void onChangeMonth(int month, int year) {};

    public void onLongClickDate(Date date, View view) {};

    public void onCaldroidViewCreated() {};
}
