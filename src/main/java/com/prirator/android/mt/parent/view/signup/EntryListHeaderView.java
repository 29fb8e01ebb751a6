/*
 * Header view for an entry list that only inflates a fixed layout into itself.
 */
package com.prirator.android.mt.parent.view.signup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;

public class EntryListHeaderView extends RelativeLayout {

    public EntryListHeaderView(Context context) {
        this(context,null);
    }

    public EntryListHeaderView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes no default style attribute.
        super(context, attrs);
        init();
    }

    private void init(){
        // Attaching to this makes the inflated header the children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_entry_list_header,this);
    }
}
