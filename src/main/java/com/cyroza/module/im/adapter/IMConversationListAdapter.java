package com.cyroza.module.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.event.EventDispatcher;
import com.cyroza.im.model.XConversation;
import com.cyroza.module.im.IMDbManager;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.R;
import com.cyroza.module.im.utils.IMChatUtils;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.List;

/**
 * Binds XConversation rows to chat list items. The list passed to the constructor is kept by
 * reference, so setItemList and deleteItem change the caller's list too.
 */
public class IMConversationListAdapter extends RecyclerView.Adapter<IMConversationListAdapter.ViewHolder> {
    private List<XConversation> data;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener OnItemClickListener) {
        this.mOnItemClickListener = OnItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener OnItemClickListener) {
        this.mOnItemLongClickListener = OnItemClickListener;
    }

    public IMConversationListAdapter(Context mContext, List<XConversation> data) {
        this.data = data;
        this.mContext = mContext;
    }

    /**
     * When a list is already held, it is cleared and refilled in place, so the reference given to
     * the constructor stays live. If dataList is null here, addAll throws.
     */
    public void setItemList(List<XConversation> dataList) {
        if (data != null) {
            data.clear();
            data.addAll(dataList);
        } else {
            this.data = dataList;
        }
        notifyDataSetChanged();
    }

    public List<XConversation> getAllItemData() {
        return data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        XConversation bean = data.get(position);
        // Only rows with group type 1 get title, time, content and unread badge. Other rows keep
        // whatever a recycled holder last showed and only get click listeners.
        if (bean.getGroupType() == 1) {
            // The login IM id is compared case-insensitively with the sender id as text. When they
            // match, the title is worked out from the group id instead of the sender's name.
            if (PreferenceUtil.getInstance().getLoginImTicketInfo().getImId().equalsIgnoreCase(bean.getSenderId() + "")) {
                String senderidForGroupId = IMChatUtils.getSenderIdforGroupId(bean.getGroupId());
                UserInfo userInfo = IMDbManager.getInstance(mContext).getUserInfo(senderidForGroupId);
                if (userInfo != null) {
                    holder.tvTitle.setText(userInfo.getUserName());
                } else {
                    holder.tvTitle.setText("未知");
                }
            } else {
                // As a side effect of binding, a sender not yet stored is saved with its id used
                // as both user id and IM id. A database lookup runs on every bind.
                if (IMDbManager.getInstance(mContext).getUserInfo(String.valueOf(bean.getSenderId())) == null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(bean.getSenderId() + "");
                    userInfo.setImId(bean.getSenderId() + "");
                    userInfo.setUserName(bean.getSenderName());
                    IMDbManager.getInstance(mContext).saveOrupdataUserInfo(userInfo);
                }
                holder.tvTitle.setText(bean.getSenderName());
            }

            holder.tvTime.setText(IMChatUtils.getConversationTimeText(bean.getSendTime()));
            holder.tvContent.setText(getMsgInfo(bean));
            long unReadMsgCount = IMWorkManager.getInstance().getUnReadMsgCount(bean.getGroupId());
            // Counts above 999 show "..." so the badge stays short. For example, 1000 shows "...",
            // 999 shows "999", and 0 hides the badge.
            if (unReadMsgCount > 999) {
                holder.tvMsgCount.setText("...");
                holder.tvMsgCount.setVisibility(View.VISIBLE);
            } else if (unReadMsgCount == 0) {
                holder.tvMsgCount.setVisibility(View.GONE);
            } else {
                holder.tvMsgCount.setText(String.valueOf(unReadMsgCount));
                holder.tvMsgCount.setVisibility(View.VISIBLE);
            }
        }
        // Listeners read getAdapterPosition at click time rather than the bound position, so they
        // stay correct after removals shift rows. The parent argument is always null.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), getItemId(holder.getAdapterPosition()));
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mOnItemLongClickListener) {
                    mOnItemLongClickListener.onItemLongClick(null, v, holder.getAdapterPosition(), getItemId(holder.getAdapterPosition()));
                }
                // The long press is always consumed, even with no listener set, so no plain click
                // follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == data ? 0 : data.size();
    }

    private String getMsgInfo(XConversation conversation) {
        // The returned message is discarded; the preview text comes only from the conversation's
        // own type and last message.
        IMWorkManager.getInstance().getLastXMessageByGroupId(conversation.getGroupId());
        String msgInfo = "";
        switch (conversation.getMsgType()) {
            case 1:
                msgInfo += conversation.getLastMessage();
                break;
            case 2:
                msgInfo += "[语音]";
                break;
            case 3:
                msgInfo += "[图片]";
                break;
            case 6:
                msgInfo += "[文件]";
                break;
            default:
                msgInfo += conversation.getLastMessage();
                break;
        }
        return msgInfo;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvMsgCount;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.chat_list_icon);
            tvMsgCount = (TextView) itemView.findViewById(R.id.chat_list_message_count);
            tvTitle = (TextView) itemView.findViewById(R.id.chat_list_title);
            tvTime = (TextView) itemView.findViewById(R.id.chat_list_time);
            tvContent = (TextView) itemView.findViewById(R.id.chat_list_message);
            rootView = itemView;
        }
    }

    /**
     * Deletes the stored conversation first and then the row. When the list becomes empty, event
     * 103 is posted.
     */
    public void deleteItem(int position) {
        IMWorkManager.getInstance().deleteConversationByGroupId(data.get(position).getGroupId());
        removeItem(position);
        // Rows after the removed one are refreshed so their bound positions match again.
        if (position != getItemCount()) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }

        List<XConversation> allItemData = getAllItemData();
        if (allItemData.size() == 0) {
            EventDispatcher.postEvent(103);
        }
    }

    private void removeItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        // The bounds check above returns early for out-of-range positions, so no list access
        // happens there.
        data.remove(position);
        notifyItemRemoved(position);
    }
}
