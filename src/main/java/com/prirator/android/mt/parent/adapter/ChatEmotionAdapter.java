/*
 * Builds the emotion pages once, when the class loads. Every entry of
 * APPConfiguration.getEmotionMapping() becomes an Emotion, and the list is sorted by text. A
 * shared DELETE marker goes in the last of every 21 cells, the final page is padded with EMPTY
 * markers, and ListUtil.split cuts the list into groups of 21. The outer adapter serves one page
 * per position, and its getView lazily creates a GridView backed by a GridViewEmotionAdapter for
 * that page, caching both by position. getEmotion and getGridView read those caches, so they only
 * work for pages whose getView has already run.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.tm.components.oneway.util.ListUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 表情适配器
 */
public class ChatEmotionAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private static ChatEmotionAdapter instance = null;

    /**
     * Filled by the static block below and shared by every instance of the adapter.
     */
    private static final List<List<Emotion>> PAGED = new ArrayList<List<Emotion>>();
    /**
     * DELETE and EMPTY are told apart by identity only: isDelete, isEmpty and the grid adapter
     * compare with ==, so a separately created Emotion with no text never counts as either marker.
     */
    private static final Emotion DELETE = new Emotion();
    private static final Emotion EMPTY = new Emotion();
    /**
     * Keyed by page position and filled only in getView; once built, a page keeps the same grid
     * and adapter for the life of this instance.
     */
    private final Map<Integer, GridViewEmotionAdapter> ADAPTERS = new HashMap<Integer, GridViewEmotionAdapter>();
    private final Map<Integer, GridView> GRIDS = new HashMap<Integer, GridView>();

    static {
        List<Emotion> all = new LinkedList<Emotion>();
        for (Map.Entry<String, Byte> entry : APPConfiguration.getEmotionMapping().entrySet()) {
            all.add(new Emotion(entry.getKey(), entry.getValue()));
        }

        // Sorting uses Emotion.compareTo, i.e. String order of the text, so the page layout
        // follows text order rather than map iteration order.
        Collections.sort(all);

        // 每页21格，最后一格放删除按钮
        for (int i = 1; i * 21 - 1 < all.size(); i++) {
            all.add(i * 21 - 1, DELETE);
        }

        // Pads a partial last page. Continuing the example, 47 % 21 = 5 and tmp = 16, so 15 EMPTY
        // cells and a final DELETE bring the size to 63: three pages, each ending in DELETE. With
        // no emotions the size is 0 and no pages are made.
        if (all.size() % 21 != 0) {
            int tmp = 21 - all.size() % 21;
            for (int i = 0; i < tmp - 1; i++) {
                all.add(EMPTY);
            }
            all.add(DELETE);
        }

        PAGED.addAll(ListUtil.split(all, 21));
    }

    private ChatEmotionAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the stored instance when one is set, otherwise a new adapter bound to the given
     * context.
     */
    public static ChatEmotionAdapter getInstance(Context context) {
        return null != instance ? instance : new ChatEmotionAdapter(context);
    }

    /**
     * 是否空白
     */
    public boolean isEmpty(Emotion emotion) {
        // Identity check against the EMPTY marker; this overloads, and does not replace,
        // BaseAdapter.isEmpty().
        return emotion == EMPTY;
    }

    /**
     * 是否删除
     */
    public boolean isDelete(Emotion emotion) {
        return DELETE == emotion;
    }

    /**
     * Same value as getCount: the number of pages.
     */
    public int getPageCount() {
        return PAGED.size();
    }

    @Override
    public int getCount() {
        return PAGED.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the page's List<Emotion>, which getView hands to the grid adapter.
        return PAGED.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each page's grid and adapter are built once and then kept in this adapter's maps, so later calls
     * for the same position ignore convertView and parent. The grid is returned rather than the
     * inflated root.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (!ADAPTERS.containsKey(position)) {
            View view = this.layoutInflater.inflate(R.layout.item_chat_emotion_grid, parent, false);
            GridView grid = (GridView) view.findViewById(R.id.grid_emotion);
            GRIDS.put(position, grid);
            // The grid adapter keeps the list from PAGED itself, so its cells read the shared
            // static page.
            GridViewEmotionAdapter adapter = new GridViewEmotionAdapter(view.getContext(),
                    (List<Emotion>) getItem(position));
            ADAPTERS.put(position, adapter);
            grid.setAdapter(adapter);
        }

        return GRIDS.get(position);
    }

    /**
     * 获取表情
     */
    public Emotion getEmotion(int index, int position) {
        // index selects the page and position the cell within it. A page whose getView has not run
        // has no entry in ADAPTERS, so the lookup yields null and the call throws
        // NullPointerException.
        return (Emotion) ADAPTERS.get(index).getItem(position);
    }

    /**
     * 获取view对象
     */
    public GridView getGridView(int index) {
        return GRIDS.get(index);
    }

    /**
     * Pairs the text key from the configuration mapping with its byte code, which names the image
     * asset; the no-arg constructor makes the text-less markers.
     */
    public static class Emotion implements Comparable<Emotion> {
        private String text;
        private byte code;

        public Emotion() {
        }

        public Emotion(String text, byte code) {
            super();
            this.text = text;
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public byte getCode() {
            return code;
        }

        @Override
        public int compareTo(Emotion another) {
            // Compares text only. The markers have null text, and the static block keeps them out
            // of the comparison by sorting before inserting them.
            return this.text.compareTo(another.getText());
        }
    }

    /**
     * 网格适配器
     */
    public static class GridViewEmotionAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Emotion> emotions;

        private GridViewEmotionAdapter(Context context, List<Emotion> emotions) {
            this.layoutInflater = LayoutInflater.from(context);
            this.emotions = emotions;
        }

        @Override
        public int getCount() {
            return this.emotions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.emotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new cell on every call, ignoring convertView.
            View view = this.layoutInflater.inflate(R.layout.item_chat_emotion, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.chat_emotion);
            Emotion value = (Emotion) getItem(position);
            // DELETE gets the delete drawable; EMPTY gets no image, so its cell stays as inflated.
            if (value == DELETE) {
                image.setImageResource(R.drawable.chat_bt_delete_expression_normal);
            } else if (value != EMPTY) {
                ImgLoaderUtil.load(ImageDownloader.Scheme.ASSETS.wrap("emotion/large/" + value.getCode() + ".png"),
                        image, true);
            }
            return view;
        }
    }
}
