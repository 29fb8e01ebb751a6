/*
 * Keeps one boolean per emotion page and draws each one as a selected or unselected dot. The first
 * page starts selected, and after selectTo with a valid page exactly one dot is lit. selectTo only
 * rewrites the flags; the dots change on screen when the list redraws its views.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情指示
 */
public class ChatEmotionIndicatorsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Boolean> indicators;
    private static ChatEmotionIndicatorsAdapter instance = null;

    private ChatEmotionIndicatorsAdapter(Context context, int pageCount) {
        this.layoutInflater = LayoutInflater.from(context);
        this.indicators = new ArrayList<Boolean>();
        for (int i = 0; i < pageCount; i++) {
            this.indicators.add(false);
        }
        // Marks page 0 as current; pageCount must be at least 1, or set(0) throws
        // IndexOutOfBoundsException.
        this.indicators.set(0, true);
    }
    
    /**
     * Sets true only at index and false everywhere else; an index outside 0..size-1 clears every
     * dot.
     */
    public void selectTo(int index) {
        for (int i = 0; i < this.indicators.size(); i++) {
            this.indicators.set(i, i == index);
        }
    }
    

    public static ChatEmotionIndicatorsAdapter getInstance(Context context, int pageCount) {
        return null != instance ? instance : new ChatEmotionIndicatorsAdapter(context, pageCount);
    }

    @Override
    public int getCount() {
        return this.indicators.size();
    }

    @Override
    public Object getItem(int position) {
        return this.indicators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh dot view on each call, without reusing convertView.
        View view = this.layoutInflater.inflate(R.layout.item_chat_emotion_indicator, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.emotion_indicator);
        Boolean checked = (Boolean) this.getItem(position);
        if (checked) {
            imageView.setImageResource(R.drawable.chat_point_expression_selected);
        } else {
            imageView.setImageResource(R.drawable.chat_point_expression_unselected);
        }
        return view;
    }
}
