/*
 * Feeds a spinner with dictionary items. The given list is added to the base adapter's data, and
 * each row is one inflated layout whose single TextView shows the item's name.
 */
package com.cyroza.ecp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradania.library.develop.base.MyBaseAdapter;
import com.cyroza.baseapp.entity.DataDicItem;
import com.cyroza.ecp.R;

import java.util.List;

/**
 * Spinner adapter over report dictionary items (regions or categories), showing each item's name.
 */
public class DaquAdapter extends MyBaseAdapter<DataDicItem> {

    private LayoutInflater mInflater;

    public DaquAdapter(Context context, List<DataDicItem> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list leaves the adapter empty rather than failing.
        if (list != null) {
            getDataList().addAll(list);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_spinner_layout, parent, false);
            text = (TextView) convertView.findViewById(R.id.spinner_text);
            // The TextView is kept in the tag so recycled rows skip findViewById; the else branch
            // relies on every recycled view having come from this method.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(getItem(position).name);
        return convertView;
    }
}
