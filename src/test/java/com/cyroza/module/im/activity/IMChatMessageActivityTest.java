package com.cyroza.module.im.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.presenter.IMChatListActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.module.im.IMEnvironment;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.R;
import com.cyroza.module.im.adapter.ChatMessageAdapter;
import com.cyroza.module.im.bean.ChatMessageData;
import com.cyroza.module.im.emoticon.EmoticonKeyboard;
import com.cyroza.module.im.viewholder.MessageHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Gateway;
import server.StandIn;
import server.im.FrameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as the supplier (13800000001, IM 10001) uses it with the agent (IM 20001, a second client
 * of the IM stand-in), opened with the intent 转人工 starts; the agent's conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatMessageActivityTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Logging out first means a connection left by an earlier test does not reach the StandIn
        // started next.
        Host.logOutIM();
        standIn = StandIn.start();
        Host.newInstall();
    }

    @After
    public void tearDown() throws Exception {
        Host.logOutIM();
    }

    /**
     * Text with an emoticon typed and sent from the input bar comes back with the server's sequence id and
     * reaches the agent; the agent's reply shows on screen and is stored; long-press 删除 removes a message
     * from the screen and the database.
     */
    @Test
    public void sendReceiveAndDelete() throws Exception {
        try (FrameClient agent = logInWithAgent()) {
            IMChatMessageActivity chat = openChat().get();
            EmoticonKeyboard keyboard = (EmoticonKeyboard) chat.findViewById(R.id.layout_chat_context);
            type(keyboard, "你好，PO20261101什么时候发货？");
            // The emoticon goes in at the cursor, which type leaves after the text, so the token
            // ends the message.
            keyboard.findViewById(R.id.iv_kb_face).performClick();
            GridView emoticons = keyboard.getEmoticonsGridView();
            String token = (String) emoticons.getAdapter().getItem(0);
            emoticons.performItemClick(emoticons.getAdapter().getView(0, null, emoticons), 0, 0);
            keyboard.getBtnSend().performClick();
            // The input is cleared once sent.
            assertEquals("", keyboard.getEtChat().getText().toString());

            String text = "你好，PO20261101什么时候发货？" + token;
            ChatMessageAdapter rows = adapter(chat);
            // Status 0 marks the message as sent, after the server's echo.
            Host.until(() -> rows.getItemCount() == 1 && row(rows, 0).getStatus() == 0);
            assertEquals(text, bubble(chat, 0));
            // Sequence ids count within the conversation: this first message gets 1 and the
            // agent's reply gets 2.
            assertEquals(1, XMessageDao.getMessageByMsgId(row(rows, 0).getMsgId()).getMsgSeqId());
            ProtoIM.ImMsg got = agent.nextMessage();
            assertEquals(text, got.getMsgBody());
            assertEquals(10001, got.getFromUid());

            ProtoIM.ImMsg answer = agent.sendText(10001, "明天发货");
            Host.until(() -> rows.getItemCount() == 2);
            assertEquals("明天发货", bubble(chat, 1));
            XMessage stored = XMessageDao.getMessageByMsgId(answer.getMsgId());
            assertEquals("10001_20001", stored.getGroupId());
            assertEquals(2, stored.getMsgSeqId());

            // the newest message deleted: the conversation falls back to the one before it
            holder(chat, 1).rlMsgContent.performLongClick();
            // The menu entry is picked by label, not position.
            clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "删除");
            Host.until(() -> rows.getItemCount() == 1);
            assertEquals(text, bubble(chat, 0));
            // The row stays in the database, flagged deleted, so getMessageByMsgId still finds it.
            assertTrue(XMessageDao.getMessageByMsgId(answer.getMsgId()).isDelete());
            assertEquals(text, IMWorkManager.getInstance().getXConversationByGroupId("10001_20001").getLastMessage());
        }
    }

    /** The agent's receipt message, read in the chat: the chat left and opened again shows it tagged 回执消息. */
    @Test
    public void receiptMessageShowsWhenTheChatIsOpenedAgain() throws Exception {
        try (FrameClient agent = logInWithAgent()) {
            ActivityController<IMChatMessageActivity> first = openChat();
            ProtoIM.ImMsg receipt = agent.sendText(10001, 100001, "请确认收到对账单");
            Host.until(() -> adapter(first.get()).getItemCount() == 1);
            // The first screen is destroyed completely, so the second one loads the message anew.
            first.pause().stop().destroy();

            IMChatMessageActivity chat = openChat().get();
            Host.until(() -> adapter(chat).getItemCount() == 1);
            MessageHolder row = holder(chat, 0);
            assertEquals(receipt.getMsgId(), row(adapter(chat), 0).getMsgId());
            assertEquals("回执消息", row.tvReadState.getText().toString());
        }
    }

    /**
     * 70 messages from the agent: the chat opens on the newest 50; scrolled to the top it loads the older
     * ones in front, also after the screen was paused, keeping a message that arrived meanwhile.
     */
    @Test
    public void olderHistoryLoadsOnScrollUp() throws Exception {
        try (FrameClient agent = logInWithAgent()) {
            ProtoIM.ImMsg last = null;
            for (int i = 1; i <= 70; i++) {
                last = agent.sendText(10001, "消息" + i);
            }
            String lastId = last.getMsgId();
            // The chat is opened only after all 70 messages are stored.
            Host.until(() -> XMessageDao.getMessageByMsgId(lastId) != null);

            ActivityController<IMChatMessageActivity> controller = openChat();
            IMChatMessageActivity chat = controller.get();
            ChatMessageAdapter rows = adapter(chat);
            Host.until(() -> rows.getItemCount() == 50);
            // With a page of 50, the newest page runs from 消息21 to 消息70 (70 − 50 + 1 = 21).
            assertEquals("消息21", bubble(chat, 0));
            assertEquals("消息70", bubble(chat, 49));

            controller.pause().resume();
            agent.sendText(10001, "消息71");
            // The message sent after pause and resume is appended, making 51 rows.
            Host.until(() -> rows.getItemCount() == 51);

            // the rows on screen never drop below what was shown (no flash of the older page alone)
            int[] fewest = {rows.getItemCount()};
            // Only full refreshes (notifyDataSetChanged) reach onChanged. Range notifications do
            // not, so those are not counted.
            rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    fewest[0] = Math.min(fewest[0], rows.getItemCount());
                }
            });
            RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_info);
            list.smoothScrollToPosition(0);
            // 70 history messages plus 消息71 make 71 rows, with the 20 older ones (消息1 to 消息20) in
            // front.
            Host.until(() -> rows.getItemCount() == 71);
            assertEquals(51, fewest[0]);
            assertEquals("消息1", bubble(chat, 0));
            assertEquals("消息71", bubble(chat, 70));
        }
    }

    /**
     * The agent (13800000002, service staff) opens 在线客服: the supplier's two messages make one
     * conversation with the last message and 2 unread; tapping it opens the chat with the supplier, which
     * reads them; long-press 置顶 pins it (then 取消置顶 is offered), 删除 removes it.
     */
    @Test
    public void conversationListShowsUnreadAndOpensChat() throws Exception {
        Host.bindIMService(RuntimeEnvironment.getApplication());
        MainActivity main = Host.logIn("13800000002", "123456");
        Host.until(IMWorkManager.getInstance()::isConnected);
        main.onClick(com.cyroza.ecp.R.drawable.icon_customer);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IMChatListActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<IMChatListActivity> listController = Robolectric.buildActivity(IMChatListActivity.class, open).setup();
        IMChatListActivity listScreen = listController.get();
        RecyclerView list = (RecyclerView) listScreen.findViewById(R.id.im_chat_list_recycler_view);
        // The empty view shows before any conversation exists.
        assertEquals(View.VISIBLE, listScreen.findViewById(R.id.layout_no_data).getVisibility());

        try (FrameClient supplier = new FrameClient(10001, Gateway.imToken(standIn.gateway.imUser("10001")),
                IMEnvironment.getInstance().getImAppID())) {
            supplier.sendText(20001, "你好");
            supplier.sendText(20001, "PO20261101什么时候发货？");
            // Waits for one conversation, its row laid out, and the unread count showing 2.
            Host.until(() -> list.getAdapter().getItemCount() == 1 && conversationRow(list) != null
                    && "2".equals(text(conversationRow(list), R.id.chat_list_message_count)));
            View row = conversationRow(list);
            assertEquals("华北家电供应商", text(row, R.id.chat_list_title));
            assertEquals("PO20261101什么时候发货？", text(row, R.id.chat_list_message));
            assertEquals(View.GONE, listScreen.findViewById(R.id.layout_no_data).getVisibility());

            row.performClick();
            Intent chatIntent = shadowOf(listScreen).getNextStartedActivity();
            UserInfo peer = (UserInfo) ((ChatMessageData) chatIntent.getSerializableExtra("im.chat.extra.data")).data;
            assertEquals("10001", peer.getImId());
            // The list is paused while the chat is open and resumed after it, so it refreshes the
            // unread count.
            listController.pause();
            ActivityController<IMChatMessageActivity> chat =
                    Robolectric.buildActivity(IMChatMessageActivity.class, chatIntent).setup();
            Host.until(() -> adapter(chat.get()).getItemCount() == 2);
            chat.pause().stop().destroy();
            listController.resume();
            // A hidden count view reads as "", which is what the list shows once the messages are
            // read.
            Host.until(() -> "".equals(text(conversationRow(list), R.id.chat_list_message_count)));

            conversationRow(list).performLongClick();
            TextView pin = menuItem(1);
            assertEquals("置顶", pin.getText().toString());
            pin.performClick();
            Host.until(() -> IMWorkManager.getInstance().isTopConversation("10001_20001"));
            conversationRow(list).performLongClick();
            assertEquals("取消置顶", menuItem(1).getText().toString());
            // Entry 0 of the long-press menu is 删除.
            menuItem(0).performClick();
            Host.until(() -> list.getAdapter().getItemCount() == 0);
            assertTrue(IMWorkManager.getInstance().getConversationList().isEmpty());
            assertEquals(View.VISIBLE, listScreen.findViewById(R.id.layout_no_data).getVisibility());
        }
    }

    /** Entry i of the long-press menu last shown. */
    private static TextView menuItem(int i) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Entries are the popup's content children, taken by index.
        return (TextView) ((ViewGroup) menu.getContentView()).getChildAt(i);
    }

    /** The first conversation row on screen (null before the list laid it out). */
    private static View conversationRow(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A view that is not visible reads as "", so a hidden count and an empty one compare the
        // same.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Logs in the supplier (the IM SDK logs in with it) and connects the agent's client. */
    private FrameClient logInWithAgent() throws Exception {
        Host.bindIMService(RuntimeEnvironment.getApplication());
        Host.logIn("13800000001", "123456");
        Host.until(IMWorkManager.getInstance()::isConnected);
        return new FrameClient(20001, Gateway.imToken(standIn.gateway.imUser("20001")),
                IMEnvironment.getInstance().getImAppID());
    }

    /** The chat with the agent, as ContactServiceActivity.chatWithService starts it. */
    private static ActivityController<IMChatMessageActivity> openChat() {
        UserInfo agent = new UserInfo();
        agent.setImId("20001");
        agent.setUserId("20001");
        agent.setUserName("客服小王");
        ChatMessageData data = new ChatMessageData();
        data.chatType = 1;
        data.data = agent;
        // The intent is started from the application context here, which is why it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatMessageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("im.chat.extra.data", data);
        return Robolectric.buildActivity(IMChatMessageActivity.class, intent).setup();
    }

    /** As typed: the text, the cursor after it. */
    private static void type(EmoticonKeyboard keyboard, String text) {
        keyboard.getEtChat().setText(text);
        // The cursor goes at the end so an emoticon inserted afterwards lands after the text.
        keyboard.getEtChat().setSelection(text.length());
    }

    private static ChatMessageAdapter adapter(IMChatMessageActivity chat) {
        return (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat_info)).getAdapter();
    }

    private static XMessage row(ChatMessageAdapter rows, int i) {
        return (XMessage) rows.getListData().get(i);
    }

    /** The row as the list binds it. */
    private static MessageHolder holder(IMChatMessageActivity chat, int i) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat_info);
        ChatMessageAdapter rows = adapter(chat);
        // A fresh holder is bound for position i, so rows the list has not laid out can still be
        // read and clicked.
        MessageHolder holder = rows.createViewHolder(list, rows.getItemViewType(i));
        rows.bindViewHolder(holder, i);
        return holder;
    }

    private static String bubble(IMChatMessageActivity chat, int i) {
        return ((TextView) holder(chat, i).tvMessageContent).getText().toString();
    }

    private static void clickItem(AlertDialog menu, String item) {
        android.widget.ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Menu items are compared to the label by equals, so they must be the label strings
            // themselves.
            if (item.equals(items.getItemAtPosition(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }
}
