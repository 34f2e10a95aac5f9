/*
 * Adapter that gives a list-style view one cell per ChatKeyboardFuncFactory entry, showing that
 * entry's icon as the cell background and its name as text. Tapping a cell calls the entry's
 * doFunction with the context given to the constructor. Cells are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.cyroza.module.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.module.im.R;
import com.cyroza.module.im.factory.ChatKeyboardFuncFactory;

import java.util.ArrayList;
import java.util.List;

public class KeyboardFuncAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 rather than failing when the constructor
     * receives null.
     */
    private List<ChatKeyboardFuncFactory> mDdata = new ArrayList<>();
    private LayoutInflater inflater;

    private Context mContext;


    public KeyboardFuncAdapter(Context context, List<ChatKeyboardFuncFactory> mDate) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        if (mDate!=null) {
            // The caller's list is kept by reference, so later changes the caller makes to it are
            // seen here.
            this.mDdata = mDate;
        }
    }


    @Override
    public int getCount() {
        return mDdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mDdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows an entry only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view always came from this method and carries a ViewHolder tag, which the
        // else branch relies on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_funcs, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatKeyboardFuncFactory bean = mDdata.get(position);
        // A null entry skips binding, so a recycled cell keeps the icon, name and click action it
        // had before.
        if (bean != null) {
            holder.iv_icon.setBackgroundResource(bean.funcIcon);
            holder.tv_name.setText(bean.funcName);
            // The listener is replaced on every bind, so a recycled cell runs the entry now at its
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.doFunction(mContext);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;

    }

}
