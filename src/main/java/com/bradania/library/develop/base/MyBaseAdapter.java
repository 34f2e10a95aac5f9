package com.bradania.library.develop.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter backed by a mutable list; subclasses only supply getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private final List<T> dataList = new ArrayList<>();

    /**
     * The backing list itself: change it and call notifyDataSetChanged().
     */
    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items are inserted or removed.
        return position;
    }
}
