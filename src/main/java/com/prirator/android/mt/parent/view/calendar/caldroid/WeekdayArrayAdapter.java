/*
 * Renders each weekday label as a centered TextView, built by the base ArrayAdapter and styled
 * with the shared static color, and makes every cell non-interactive.
 */
package com.prirator.android.mt.parent.view.calendar.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A custom {@code ArrayAdapter} class used in Caldroid to draw the weekday
 * column
 * 
 */
public class WeekdayArrayAdapter extends ArrayAdapter<String> {

    // Color of the weekday
    public static int textColor = Color.LTGRAY;
    public WeekdayArrayAdapter(Context context, int textViewResourceId,
                               List<String> objects) {
        super(context, textViewResourceId, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView textView = (TextView) super.getView(position, convertView, parent);

        String item = getItem(position);

        // Labels of three characters or fewer, such as "Mon", get 12sp, while longer labels such
        // as "Monday" drop to 11sp.
        if (item.length() <= 3) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        // textColor is static, so changing it affects every adapter instance the next time a cell
        // is drawn.
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    /**
     * This and isEnabled both return false, so no weekday cell responds to taps or shows a
     * selection highlight.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
