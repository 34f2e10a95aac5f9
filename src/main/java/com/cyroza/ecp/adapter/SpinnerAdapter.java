package com.cyroza.ecp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.bean.SpinnerDataEntity;

import java.util.List;

/**
 * Spinner adapter over name/value options; shows the name, and getItem returns the option so the
 * caller can read its value.
 */
public class SpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SpinnerDataEntity> list;

    public SpinnerAdapter(Context context, List<SpinnerDataEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SpinnerDataEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_spinner_layout, parent, false);
            text = (TextView) convertView.findViewById(R.id.spinner_text);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(getItem(position).name);
        return convertView;
    }
}
