/*
 * Feeds a list of DaiAnOrderKDInfo.DataItem entries to an AdapterView, showing each entry's kdName
 * in the spinner_text TextView of dialog_spinner_layout. The list is held by reference, so setData
 * and clearData act on the caller's own list, and getCount, getItem and getView all read through
 * that one field.
 */
package com.cyroza.ecp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroza.baseapp.entity.DaiAnOrderKDInfo;
import com.cyroza.ecp.R;

import java.util.List;

public class KDAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DaiAnOrderKDInfo.DataItem> list;

    private Context mContext;

    public KDAdapter(Context context,List<DaiAnOrderKDInfo.DataItem> list) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mContext = context;
    }

    /**
     * Leaves list null, so getCount reports 0 until setData supplies a list.
     */
    public KDAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so after replacing the list for
     * the view to refresh.
     */
    public void setData(List<DaiAnOrderKDInfo.DataItem> list) {
        this.list = list;
    }

    public void clearData() {
        if (list != null) {
            // Empties the list object the caller passed in, not a copy.
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    @Override
    public DaiAnOrderKDInfo.DataItem getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its cached ViewHolder when one is given, and inflates and tags
        // a new row only when it is not.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_spinner_layout, null);
            holder = new ViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.spinner_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text1.setText(getItem(position).kdName);
        return convertView;
    }

    static class ViewHolder{
        TextView text1;
    }
}
