/*
 * Shows a chat's messages in a RecyclerView from the adapter's own copy of the list. setListData,
 * setItemData and the upDate methods change that copy by message id and then notify the view. Each
 * row's view type comes from its message type and sender. onBindViewHolder binds the time
 * separator, then either a notice or a bubble whose content a per-type module or binder fills in.
 * Selection, read reports and revoked text are kept in sets and a map keyed by message id, so they
 * outlive row recycling. The long-press menu leads to copy, revoke, delete and multi-select; a
 * successful revoke stores the text before the row is rebound as a notice.
 */
package com.cyroza.module.im.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IProgressCallBack;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.module.im.Constants;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.R;
import com.cyroza.module.im.adapter.module.ImageMessageModule;
import com.cyroza.module.im.adapter.module.TextMessageModule;
import com.cyroza.module.im.listener.OnMsgItemClickListener;
import com.cyroza.module.im.utils.IMChatUtils;
import com.cyroza.module.im.viewholder.MessageHolder;
import com.cyroza.utils.ToastUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message list of the chat screen: my messages on the right, the peer's on the left, revoke notices
 * and other notices centered; a time separator when more than {@link Constants#IM_MESSAGE_INTERVAL_TIME}
 * lies between two rows. Long-press a bubble for copy / revoke / delete / multi-select.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<MessageHolder> {
    /**
     * View types, each with its own layout in onCreateViewHolder: TYPE_SEND for bubbles from the
     * current IM id, TYPE_RECEIVE for other bubbles, TYPE_NOTICE for every message type that
     * isBubbleType rejects.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVE = 1;
    private static final int TYPE_NOTICE = 2;

    private final Activity mContext;
    private final int chatType;
    /**
     * Every position used by the view indexes this list; the constructor and setListData fill it
     * by copying items, not by keeping the caller's list.
     */
    private final List<XMessage> data = new ArrayList<>();
    private OnMsgItemClickListener onMsgItemClickListener;

    /**
     * Selection is kept by message id rather than position, so it survives rebinding, insertions
     * and removals.
     */
    private boolean selectMore;
    private final Set<String> selectedIds = new HashSet<>();
    /** Received receipt messages whose read report is on its way or done. */
    private final Set<String> reportedIds = new HashSet<>();
    /** Ids of received receipt messages reported as read, still to be marked in the DB. */
    private final List<String> unReadListInDB = new CopyOnWriteArrayList<>();
    /** Text of my messages revoked here, offered for re-editing. */
    private final Map<String, String> revokedTexts = new HashMap<>();
    /**
     * Holds at most one player; playVoice releases the previous one before it starts another.
     */
    private MediaPlayer mediaPlayer;

    /**
     * A null list gives an empty adapter.
     */
    public ChatMessageAdapter(Activity context, List<XMessage> list, int chatType) {
        this.mContext = context;
        this.chatType = chatType;
        if (list != null) {
            data.addAll(list);
        }
    }

    public void setOnMsgItemClickListener(OnMsgItemClickListener listener) {
        this.onMsgItemClickListener = listener;
    }

    /**
     * Returns the live backing list, so a change made through it reaches no notify call until
     * something else refreshes the view.
     */
    public List getListData() {
        return data;
    }

    /**
     * Replaces all rows with a copy of {@code list} (the SDK keeps changing its own list). Messages
     * deleted meanwhile (the SDK flags them in place) are left out.
     */
    public void setListData(List<XMessage> list) {
        data.clear();
        if (list != null) {
            // The loop walks a snapshot copy rather than the caller's list; messages flagged as
            // deleted are dropped here only.
            for (XMessage message : new ArrayList<>(list)) {
                if (!message.isDelete()) {
                    data.add(message);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Appends a message, or replaces the row with the same id. */
    public void setItemData(XMessage message) {
        // A message with a null id never matches in indexOf, so it is always appended as a new
        // row.
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            data.set(index, message);
            notifyItemChanged(index);
        } else {
            data.add(message);
            notifyItemInserted(data.size() - 1);
        }
    }

    /** New send status / attachment state of a message already shown. */
    public void upDateStatusMsgForAdapter(XMessage message) {
        // Unlike setItemData, an id that is not shown is ignored and nothing is inserted.
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            data.set(index, message);
            notifyItemChanged(index);
        }
    }

    /** A shown message was revoked (now type 209). */
    public void upDateReturnMsgForAdapter(XMessage message) {
        // Replacing the row is enough: type 209 fails isBubbleType, so the rebind picks the notice
        // layout and bindNotice.
        upDateStatusMsgForAdapter(message);
    }

    /** A reader read one of my receipt messages: one fewer unread, as the SDK counts it in the DB. */
    public void upDateReadMsgForAdapter(XReadMsg readMsg) {
        if (readMsg == null) {
            return;
        }
        int index = indexOf(readMsg.getMessageid());
        if (index >= 0) {
            XMessage message = data.get(index);
            // Clamped at zero, so repeated read events cannot go negative: unread 1 with two
            // reports gives 0, then stays 0.
            message.setUnreadNum(Math.max(0, message.getUnreadNum() - 1));
            notifyItemChanged(index);
        }
    }

    public void removeItemData(XMessage message) {
        int index = indexOf(message.getMsgId());
        // The id leaves the selection even when the row is not found.
        selectedIds.remove(message.getMsgId());
        if (index >= 0) {
            data.remove(index);
            // time separators of the following row may change
            notifyDataSetChanged();
        }
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    /**
     * Leaving the mode clears the selection; entering it keeps any ids already added, which
     * showMenu relies on.
     */
    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
        if (!selectMore) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the checks but stays in multi-select mode.
     */
    public void removeSelectForList() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** The selected messages, in list order (a new list). */
    public List<XMessage> getSelectList() {
        // Walks data rather than selectedIds, so the result follows list order and skips ids whose
        // rows are gone.
        List<XMessage> list = new ArrayList<>();
        for (XMessage message : data) {
            if (selectedIds.contains(message.getMsgId())) {
                list.add(message);
            }
        }
        return list;
    }

    /**
     * Live list filled from read-report callbacks; the caller decides when to read or drain it.
     */
    public List<String> getUnReadListInDB() {
        return unReadListInDB;
    }

    /**
     * Linear scan that returns the first matching row, or -1 for a null or absent id.
     */
    private int indexOf(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            if (msgId.equals(data.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSelf(XMessage message) {
        return message.isSelf(IMWorkManager.getInstance().getImId());
    }

    /**
     * The bubble types are exactly the cases the switch in onBindViewHolder binds; any other type,
     * such as the 209 revoke notice, is shown centered.
     */
    private static boolean isBubbleType(int msgType) {
        return msgType == 1 || msgType == 2 || msgType == 3 || msgType == 6 || msgType == Constants.MessageType.recepit;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type decides first, so a notice is TYPE_NOTICE whoever sent it; only bubbles
        // are split by sender.
        XMessage message = data.get(position);
        if (!isBubbleType(message.getMsgType())) {
            return TYPE_NOTICE;
        }
        return isSelf(message) ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SEND ? R.layout.item_chat_msg_send
                : viewType == TYPE_RECEIVE ? R.layout.item_chat_msg_receive : R.layout.item_chat_msg_notice;
        return new MessageHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        final XMessage message = data.get(position);
        // The separator is bound for all three view types, before the notice branch returns.
        bindTime(holder, position);
        if (getItemViewType(position) == TYPE_NOTICE) {
            bindNotice(holder, message);
            return;
        }
        final boolean self = isSelf(message);

        // Detaching the old listener first keeps setChecked on a recycled holder from adding or
        // removing the previous message's id.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setVisibility(selectMore ? View.VISIBLE : View.GONE);
        holder.cbSelect.setChecked(selectedIds.contains(message.getMsgId()));
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIds.add(message.getMsgId());
                } else {
                    selectedIds.remove(message.getMsgId());
                }
            }
        });

        // Sender names appear only on others' bubbles in group chats.
        if (!self && chatType == Constants.ChatType.Group) {
            holder.tvSenderName.setVisibility(View.VISIBLE);
            holder.tvSenderName.setText(message.getSenderName());
        } else {
            holder.tvSenderName.setVisibility(View.GONE);
        }
        holder.ivIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgItemClickListener != null) {
                    onMsgItemClickListener.onIconLongClick(message);
                }
                return true;
            }
        });

        // Holders are recycled, so shared views are reset here and each binder below shows only
        // what it uses; clearing the click stops a voice or file click from carrying over to a
        // text or image row.
        holder.tvMessageContent.setVisibility(View.GONE);
        holder.ivMsgPic.setVisibility(View.GONE);
        holder.rlMsgContent.setOnClickListener(null);
        holder.tvReadState.setVisibility(View.GONE);
        switch (message.getMsgType()) {
            case 1:
                TextMessageModule.getInstance().init(mContext, holder, message);
                break;
            // A receipt renders like text and then gets the read-state label.
            case Constants.MessageType.recepit:
                TextMessageModule.getInstance().init(mContext, holder, message);
                bindReceipt(holder, message, self);
                break;
            case 3:
                ImageMessageModule.getInstance().init(mContext, holder, message);
                break;
            case 2:
                bindVoice(holder, message);
                break;
            case 6:
                bindFile(holder, message, self);
                break;
        }
        // Every bubble type gets the menu; its items depend on type and status (see showMenu).
        holder.rlMsgContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(message, self);
                return true;
            }
        });

        // Any status other than -1 or -2 hides both indicators.
        if (self) {
            // status: -1 sending, -2 failed
            holder.pbSending.setVisibility(message.getStatus() == -1 ? View.VISIBLE : View.GONE);
            holder.ivSendFailed.setVisibility(message.getStatus() == -2 ? View.VISIBLE : View.GONE);
            // The failed icon's click goes to the listener, which does the resend.
            holder.ivSendFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMsgItemClickListener != null) {
                        onMsgItemClickListener.onResendClick(message);
                    }
                }
            });
        }
    }

    private void bindTime(MessageHolder holder, int position) {
        long sendTime = data.get(position).getSendTime();
        // A separator shows on the first row or when the gap to the previous row is strictly
        // greater than the interval; a gap exactly equal shows none. abs keeps an older row after
        // a newer one from hiding it.
        boolean show = position == 0
                || Math.abs(sendTime - data.get(position - 1).getSendTime()) > Constants.IM_MESSAGE_INTERVAL_TIME;
        holder.tvTime.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            holder.tvTime.setText(IMChatUtils.getMessageTimeText(sendTime));
        }
    }

    private void bindNotice(MessageHolder holder, final XMessage message) {
        holder.tvNotice.setOnClickListener(null);
        // Notices other than revokes show the body, falling back to the "content" key of
        // jsonExtra.
        if (message.getMsgType() != 209) {
            String text = message.getMsgBody();
            if (TextUtils.isEmpty(text)) {
                text = jsonExtraString(message, "content");
            }
            holder.tvNotice.setText(text);
            return;
        }
        // The revoker is found by comparing fromUid with the own IM id as a string; when fromUid
        // is absent, the message's sender decides.
        String fromUid = jsonExtraString(message, "fromUid");
        boolean byMe = String.valueOf(IMWorkManager.getInstance().getImId()).equals(fromUid)
                || (TextUtils.isEmpty(fromUid) && isSelf(message));
        if (!byMe) {
            String name = jsonExtraString(message, "fromName");
            holder.tvNotice.setText((TextUtils.isEmpty(name) ? "对方" : name) + "撤回了一条消息");
            return;
        }
        // Re-editing is offered only when revoke() in this adapter instance stored text for this
        // id, that is, type-1 messages; a revoke seen from elsewhere or after the adapter was
        // recreated shows the plain notice.
        final String original = revokedTexts.get(message.getMsgId());
        if (TextUtils.isEmpty(original)) {
            holder.tvNotice.setText("你撤回了一条消息");
            return;
        }
        holder.tvNotice.setText("你撤回了一条消息  重新编辑");
        holder.tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgItemClickListener != null) {
                    onMsgItemClickListener.onReeditClick(original);
                }
            }
        });
    }

    /**
     * Returns "" for empty JSON, parse failure, a non-object result or a missing key, never null,
     * so callers check with isEmpty alone.
     */
    private static String jsonExtraString(XMessage message, String key) {
        String json = message.getJsonExtra();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject object = JSON.parseObject(json);
            String value = object == null ? null : object.getString(key);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Mine: how many have not read it yet. Theirs: tagged as a receipt, and reported read once shown.
     */
    private void bindReceipt(MessageHolder holder, final XMessage message, boolean self) {
        // Made visible first; the self branch hides it again unless the status is 0.
        holder.tvReadState.setVisibility(View.VISIBLE);
        if (!self) {
            holder.tvReadState.setText("回执消息");
            reportRead(message);
            return;
        }
        // Only status 0 shows read state: group chats show the unread count, single chats a plain
        // unread or read label.
        if (message.getStatus() != 0) {
            holder.tvReadState.setVisibility(View.GONE);
        } else if (message.getUnreadNum() > 0) {
            holder.tvReadState.setText(chatType == Constants.ChatType.Group ? message.getUnreadNum() + "人未读" : "未读");
        } else {
            holder.tvReadState.setText(chatType == Constants.ChatType.Group ? "全部已读" : "已读");
        }
    }

    private void reportRead(final XMessage message) {
        final String msgId = message.getMsgId();
        // Skips a null id, a message already flagged readSend, and an id already in reportedIds
        // (add returns false on a duplicate), so rebinding never sends twice; the id stays in the
        // set even after Error, so this adapter does not retry.
        if (msgId == null || message.isReadSend() || !reportedIds.add(msgId)) {
            return;
        }
        IMWorkManager.getInstance().reportReceiptMessageRead(message, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object result) {
                // The readSend flag stops later bindings of this same object from reporting again;
                // the id is queued for the caller to mark in the DB.
                message.setReadSend(true);
                unReadListInDB.add(msgId);
            }

            @Override
            public void Error(int resultCode, Object error) {
                // the SDK keeps the report and sends it after the next login
            }
        });
    }

    private void bindVoice(MessageHolder holder, final XMessage message) {
        holder.tvMessageContent.setVisibility(View.VISIBLE);
        holder.tvMessageContent.setText("[语音] " + message.getAttachPlayTime() + "\"");
        holder.rlMsgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local file plays at once; otherwise the voice is downloaded and played on the
                // UI thread when the download succeeds.
                String path = IMWorkManager.getInstance().getPlayVoicePath(message);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    playVoice(path);
                    return;
                }
                IMWorkManager.getInstance().downLoadVoiceMessage(message, new IProgressCallBack() {
                    @Override
                    public void progress(int state, int percent, String url) {
                        // States are compared by ordinal; progress states other than SUCCESS and
                        // FAILED are ignored.
                        if (state == ProgressState.SUCCESS.ordinal()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The path is read again because the download has just
                                    // produced the file.
                                    playVoice(IMWorkManager.getInstance().getPlayVoicePath(message));
                                }
                            });
                        } else if (state == ProgressState.FAILED.ordinal()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, "语音下载失败");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void playVoice(String path) {
        // Stops any current clip, so only one voice plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the field only if it still points at this player, so a newer player
                    // is not lost.
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
            });
            player.prepare();
            player.start();
            // Stored only after start succeeds; when loading fails the field stays null and a
            // toast is shown.
            mediaPlayer = player;
        } catch (Exception e) {
            ToastUtil.showToast(mContext, "语音播放失败");
        }
    }

    private void bindFile(MessageHolder holder, final XMessage message, final boolean self) {
        holder.tvMessageContent.setVisibility(View.VISIBLE);
        holder.tvMessageContent.setText("[文件] " + (message.getAttachName() == null ? "" : message.getAttachName()));
        holder.rlMsgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own messages prefer the sender's original path; received ones use the download
                // path.
                String path = self && !TextUtils.isEmpty(message.getOriginalPath()) ? message.getOriginalPath()
                        : IMWorkManager.getInstance().getDownFilePath(message);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    ToastUtil.showToast(mContext, "文件位置：" + path);
                } else if (!self) {
                    IMWorkManager.getInstance().beginToDownLoadFile(message);
                    ToastUtil.showToast(mContext, "开始下载");
                }
            }
        });
    }

    private void showMenu(final XMessage message, boolean self) {
        final List<String> items = new ArrayList<>();
        // Copy is offered only for text and receipt messages, revoke only for own messages with
        // status 0; delete and multi-select always appear.
        boolean textLike = message.getMsgType() == 1 || message.getMsgType() == Constants.MessageType.recepit;
        if (textLike) {
            items.add("复制");
        }
        if (self && message.getStatus() == 0) {
            items.add("撤回");
        }
        items.add("删除");
        items.add("多选");
        new AlertDialog.Builder(mContext)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same items list built above, so it matches whichever
                        // subset was shown; the action is then chosen by label.
                        String item = items.get(which);
                        if ("复制".equals(item)) {
                            copy(message.getMsgBody());
                        } else if ("撤回".equals(item)) {
                            revoke(message);
                        } else if ("删除".equals(item)) {
                            if (onMsgItemClickListener != null) {
                                onMsgItemClickListener.onDeleteClick(message);
                            }
                        } else if ("多选".equals(item)) {
                            // The id is added before setSelectMore(true), which keeps existing
                            // ids, so the pressed message starts checked.
                            selectedIds.add(message.getMsgId());
                            setSelectMore(true);
                            if (onMsgItemClickListener != null) {
                                onMsgItemClickListener.onSelectMoreClick();
                            }
                        }
                    }
                }).show();
    }

    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A null body is copied as an empty string.
            cm.setPrimaryClip(ClipData.newPlainText("message", text == null ? "" : text));
            ToastUtil.showToast(mContext, "已复制");
        }
    }

    private void revoke(final XMessage message) {
        // The text is captured before the call and only for type 1, so revoked receipts offer no
        // re-editing.
        final String original = message.getMsgType() == 1 ? message.getMsgBody() : null;
        UserInfo me = PreferenceUtil.getInstance().getLoginImTicketInfo();
        // The revoker's nickname comes from the stored login info, or "" when there is none.
        String nickName = me == null ? "" : me.getUserName();
        IMWorkManager.getInstance().revokeMessage(message, nickName, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object result) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is stored before notifyItemChanged so the rebind in bindNotice
                        // finds it.
                        if (!TextUtils.isEmpty(original)) {
                            revokedTexts.put(message.getMsgId(), original);
                        }
                        // the SDK has turned the message into a revoke notice (type 209)
                        int index = indexOf(message.getMsgId());
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    }
                });
            }

            @Override
            public void Error(int resultCode, Object error) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "撤回失败");
                    }
                });
            }
        });
    }
}
