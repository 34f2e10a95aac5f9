/*
 * ListView adapter for pending-task messages. It binds each item's content and date into
 * adapter_pushmsg_list_item and blanks the title. The list is held by reference: setData replaces
 * it and addAllData appends into it, and each then calls notifyDataSetChanged. Views are recycled,
 * and a ViewHolder stored as the view tag gets its fields injected by xUtils.
 */
package com.cyroza.ecp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroza.baseapp.entity.PushMsgInfo;
import com.cyroza.ecp.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 待办消息Item
 */

public class DaiAnMsgListAdapter extends BaseAdapter{

    Context mContext;

    /**
     * The caller's list, not a copy; null is allowed and counts as empty.
     */
    List<PushMsgInfo.DataItem> dataItems;

    public DaiAnMsgListAdapter(List<PushMsgInfo.DataItem> listData,Context context) {
        dataItems=listData;
        mContext=context;
    }

    public void setData(List<PushMsgInfo.DataItem> listData){
        dataItems=listData;
        notifyDataSetChanged();
    }

    public void addAllData(List<PushMsgInfo.DataItem> listData){
        // Adds into whatever list is currently held, which must be non-null and modifiable; the
        // caller's list object changes too.
        dataItems.addAll(listData);
        notifyDataSetChanged();
    }

    public List<PushMsgInfo.DataItem> getData(){
        return dataItems;
    }

    @Override
    public int getCount() {
        // Returns zero for a null list, so getItem is never reached.
        return dataItems!=null?dataItems.size():0;
    }

    @Override
    public Object getItem(int position) {
        return dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise it reuses the holder kept in
        // the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_pushmsg_list_item, parent, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        PushMsgInfo.DataItem dataItem=(PushMsgInfo.DataItem)getItem(position);

        holder.tvContent.setText(dataItem.content);
        holder.tvDate.setText(dataItem.date);
        // Cleared on each bind so recycled rows keep no old title.
        holder.tvTitle.setText("");
        return convertView;
    }


    static class ViewHolder {
        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.tv_content)
        TextView tvContent;
        @ViewInject(R.id.tv_date)
        TextView tvDate;

        public ViewHolder(View v) {
            // Injection looks up each annotated TextView by id inside the row view.
            x.view().inject(ViewHolder.this, v);
        }
    }
}
