/*
 * ListView adapter for bill reminder messages. Each row uses adapter_pushmsg_list_item and shows
 * the item's content and date, with the title cleared. The adapter keeps a reference to the
 * caller's list: setData swaps in a new list and addAllData appends to the current one, and both
 * refresh the view. Rows are recycled through a ViewHolder kept in the view tag and filled by
 * xUtils injection.
 */
package com.cyroza.ecp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroza.baseapp.entity.BillMsgListInfo;
import com.cyroza.ecp.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * PB账单提醒通知
 */

public class BillMsgListAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Held by reference, not copied, so outside changes to this list show up here after a notify;
     * it may be null, and then the adapter counts it as empty.
     */
    List<BillMsgListInfo.DataItem> dataItems;

    public BillMsgListAdapter(List<BillMsgListInfo.DataItem> listData,Context context) {
        dataItems=listData;
        mContext=context;
    }

    public void setData(List<BillMsgListInfo.DataItem> listData){
        dataItems=listData;
        notifyDataSetChanged();
    }

    public void addAllData(List<BillMsgListInfo.DataItem> listData){
        // Appends into the list currently held, so that list must be non-null and modifiable, and
        // the caller's original list object grows as well.
        dataItems.addAll(listData);
        notifyDataSetChanged();
    }

    public List<BillMsgListInfo.DataItem> getData(){
        return dataItems;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing instead of calling
        // getItem.
        return dataItems!=null?dataItems.size():0;
    }

    @Override
    public Object getItem(int position) {
        return dataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused, which avoids repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_pushmsg_list_item, parent, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        BillMsgListInfo.DataItem dataItem=(BillMsgListInfo.DataItem)getItem(position);

        holder.tvContent.setText(dataItem.content);
                holder.tvDate.setText(dataItem.date);
                // The title is cleared on every bind so a recycled row never keeps text from
                // another layout user.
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
            // xUtils fills each @ViewInject field by finding its id inside v.
            x.view().inject(ViewHolder.this, v);
        }
    }
}
