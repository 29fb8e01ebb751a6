/*
 * Callback for a click on a view at a list position.
 */
package com.prirator.android.mt.parent.adapter.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
