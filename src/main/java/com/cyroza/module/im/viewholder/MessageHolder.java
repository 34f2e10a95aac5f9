package com.cyroza.module.im.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.module.im.R;

/**
 * One row of the chat message list. Bubble rows (sent/received) have every view; notice rows only have
 * {@link #tvTime} and {@link #tvNotice}, the other fields are null there.
 */
public class MessageHolder extends RecyclerView.ViewHolder {
    /** Time separator above the row. */
    public TextView tvTime;
    public CheckBox cbSelect;
    public ImageView ivIcon;
    public TextView tvSenderName;
    /** The bubble. */
    public View rlMsgContent;
    public TextView tvMessageContent;
    public ImageView ivMsgPic;
    public ProgressBar pbSending;
    /** Failed-send icon; tap to resend. */
    public ImageView ivSendFailed;
    /** Receipt state ("未读"/"已读") or the receipt tag of a received receipt message. */
    public TextView tvReadState;
    /** Centered notice text (revoked messages and other notices). */
    public TextView tvNotice;

    /**
     * findViewById returns null for an id the row layout lacks, which is how notice rows end up
     * with null fields; check those before use.
     */
    public MessageHolder(View itemView) {
        super(itemView);
        tvTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
        cbSelect = (CheckBox) itemView.findViewById(R.id.cb_msg_select);
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
        tvSenderName = (TextView) itemView.findViewById(R.id.tv_msg_sender_name);
        rlMsgContent = itemView.findViewById(R.id.rl_msg_content);
        tvMessageContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
        ivMsgPic = (ImageView) itemView.findViewById(R.id.iv_msg_pic);
        pbSending = (ProgressBar) itemView.findViewById(R.id.pb_msg_sending);
        ivSendFailed = (ImageView) itemView.findViewById(R.id.iv_msg_send_failed);
        // Each cast assumes the view type in the row layouts; a different type there throws
        // ClassCastException when the holder is created.
        tvReadState = (TextView) itemView.findViewById(R.id.tv_msg_read_state);
        tvNotice = (TextView) itemView.findViewById(R.id.tv_msg_notice);
    }
}
