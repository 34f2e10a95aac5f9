/*
 * Runs one chat conversation screen. It reads a ChatMessageData from the intent, resolves the
 * conversation id, loads the latest page of history into a ChatMessageAdapter, and then keeps that
 * list in step with send progress, incoming messages and read receipts that arrive as numbered
 * events in handleEvent. Typed text, keyboard images, album picks and chosen files are routed
 * through sendMessage, which builds XMessage objects stamped with this screen's groupId, chatType
 * and sender. onCreate must build views before initConfig fills groupId and initViewData uses it.
 * onPause saves the draft and read state, and onDestroy undoes the listener and receiver
 * registrations.
 */
package com.cyroza.module.im.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.baseapp.base.BaseGomeWorkActivity;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.event.model.EventInfo;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.ILoadMessageCallBack;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.INetChangeListener;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.module.im.Constants;
import com.cyroza.module.im.IMGlobalListenerManager;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.R;
import com.cyroza.module.im.adapter.ChatMessageAdapter;
import com.cyroza.module.im.bean.ChatMessageData;
import com.cyroza.module.im.bean.UserDetailBean;
import com.cyroza.module.im.broadreceiver.NetBroadcastReceiver;
import com.cyroza.module.im.customview.MyToolbarView;
import com.cyroza.module.im.emoticon.BaseChatKeyboardProxy;
import com.cyroza.module.im.emoticon.EmoticonKeyboard;
import com.cyroza.module.im.emoticon.SingleChatkeyboardProxy;
import com.cyroza.module.im.listener.NetChangeListener;
import com.cyroza.module.im.listener.OnFuncPopListener;
import com.cyroza.module.im.listener.OnMsgItemClickListener;
import com.cyroza.module.im.listener.SendMessageListener;
import com.cyroza.module.im.utils.FileUtils;
import com.cyroza.utils.ToastUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sj.keyboard.widget.EmoticonsEditText;

public class IMChatMessageActivity extends BaseGomeWorkActivity implements
        NetChangeListener,
        OnMsgItemClickListener,
        ILoadMessageCallBack, INetChangeListener, SendMessageListener, View.OnTouchListener, OnFuncPopListener {


    /**
     * Request code passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 10000;
    private MyToolbarView mTitleView;
    private NetBroadcastReceiver netBroadcastReceiver;
    private BaseChatKeyboardProxy mKeyBoardProxy;
    private EmoticonKeyboard emoticonKeyboard;
    private RecyclerView msgRecyclerView;
    /**
     * Size of each history page. It is also the threshold for paging: older messages are requested
     * only when the list already holds at least 50, so a first page shorter than that never pages
     * further.
     */
    private int PAGE_SIZE = 50;
    /**
     * Conversation id. It is filled by initConfig for single chats and used by sending, drafts and
     * the read-state calls in initViewData and onPause.
     */
    private String groupId = "";
    private XMessage forWardXMessage;
    /**
     * Last message the user asked to resend. sendOutMessage compares its msgId so that the resent
     * message updates its existing row instead of adding a new one.
     */
    private XMessage reSendMexxage;
    /**
     * Intent payload; when it is null, initConfig finishes the activity.
     */
    private ChatMessageData extraData;// 上级页面传入的数据
    private int chatType;// 传入的会话类型-1-单聊 2-群聊

    private UserInfo thatUserBean;//单聊对方
    private String groupName;//会话标题-单聊时为对方名称

    private UserInfo userInfo;// 自己
    private ChatMessageAdapter mXMessageAdapter;
    //底层无网空布局
    private LinearLayout netErrorLayout;
    private LinearLayout imBottom;
    private TextView tvDeleteMsg;
    /**
     * Set while a delayed history request is pending, so repeated idle-at-top scroll events don't
     * queue more requests. Both callbacks clear it on the UI thread.
     */
    private boolean isLoadMore;

    //滑动到顶部时延迟加载更多历史消息
    private RecyclerView.OnScrollListener scrollChangeListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A false result for direction -1 means the list can't scroll further up, so the user
            // is at the oldest loaded message.
            boolean canScrollUp = recyclerView.canScrollVertically(-1);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !canScrollUp && !isLoadMore) {
                // The message at index 0 is the oldest one shown and anchors the request for the
                // page before it.
                final List listData = mXMessageAdapter.getListData();
                if (listData != null && listData.size() >= PAGE_SIZE) {
                    isLoadMore = true;
                    // The request starts 2000 ms after the scroll settles. The flag is already
                    // set, so scrolling again in that window starts nothing new.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK callback may not be on the main thread, so both outcomes
                            // post their adapter and flag changes through runOnUiThread.
                            IMWorkManager.getInstance().loadMoreChatMessageFromSDKBySize((XMessage) listData.get(0),
                                    PAGE_SIZE, new ILoadMessageCallBack() {
                                        @Override
                                        public void onSuccess(final List<XMessage> messages, boolean hasMoreMessage) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isLoadMore = false;
                                                    mXMessageAdapter.setListData(messages);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(int errorCode, String errorInfo) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isLoadMore = false;
                                                    ToastUtil.showToast(IMChatMessageActivity.this, "聊天记录加载失败");
                                                }
                                            });
                                        }
                                    });
                        }
                    }, 2000L);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        // Subscribes to numbered events; handleEvent then dispatches on event.what.
        observeEvents(130, 110, 119, 120, 118, 117, 107, 108, 105, 104, 102, 101);

        // The extra may be missing, in which case the cast yields null and initConfig closes the
        // screen.
        extraData = (ChatMessageData) getIntent().getSerializableExtra("im.chat.extra.data");

        // Order matters: initView creates the views that initConfig and initViewData bind data
        // into.
        initView();
        registerReceivers();
        initConfig();
        addIMListener();
    }


    //注册网络变化广播

    private void registerReceivers() {
        // The receiver reports back through this activity as its NetChangeListener and is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcastReceiver = new NetBroadcastReceiver();
        netBroadcastReceiver.setNetChangeListener(this);
        registerReceiver(netBroadcastReceiver, filter);
    }

    private void initConfig() {

        /*
         * 根据extraData配置数据,单聊初始化配置数据
         */
        if (null == extraData) {
            // finish only schedules teardown, so onCreate still goes on to call addIMListener
            // after this return.
            finish();
            return;
        }
        chatType = extraData.chatType;
        Constants.setChatType(chatType);
        // Only chatType 1 resolves a partner and groupId here. For other types, groupId stays
        // empty and groupName stays null.
        if (chatType == 1) {
            //对方
            thatUserBean = (UserInfo) extraData.data;
            //id不能为空且不能为0
            if (!TextUtils.isEmpty(thatUserBean.getImId()) && !"0".equals(thatUserBean.getImId())) {
                // The partner's numeric IM id is mapped to the conversation id; for example
                // "12345" becomes getSingleGroupId(12345L).
                groupId = IMWorkManager.getInstance().getSingleGroupId(Long.parseLong(thatUserBean.getImId()));
                groupName = thatUserBean.getUserName();
            } else {
                // After this toast, groupId remains empty, yet initViewData below still runs with
                // it.
                ToastUtil.showToast(this, "im_id  不合法 ：" + thatUserBean.getImId());
            }
        }

        initViewData();
    }

    private void initView() {
        mTitleView = findViewById(R.id.my_tool_bar);
        msgRecyclerView = findViewById(R.id.rv_chat_info);
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        emoticonKeyboard = findViewById(R.id.layout_chat_context);
        netErrorLayout = findViewById(R.id.include_net_error);
        imBottom = findViewById(R.id.im_bottom_tab);
        tvDeleteMsg = findViewById(R.id.im_bottom_tab_delete);

        // The proxy drives the emoticon keyboard and calls back into this activity for sends
        // (sendMessage) and panel pops (OnFuncPop).
        mKeyBoardProxy = new SingleChatkeyboardProxy(emoticonKeyboard, this, null);
        mKeyBoardProxy.setSendMessageCallBack(this);
        mKeyBoardProxy.setOnFuncPopListener(this);
        mKeyBoardProxy.setOnPrimaryClipChanagedListener();
        // Whenever the input box changes size, the list jumps to its newest message so it isn't
        // hidden behind the taller input.
        emoticonKeyboard.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });
        msgRecyclerView.addOnScrollListener(scrollChangeListener);
        // onTouch returns false, so the list still receives the touch and scrolls normally.
        msgRecyclerView.setOnTouchListener(this);
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到网络设置界面
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

    }

    private void addIMListener() {
        // Paired with removeINetChangeListener in onDestroy.
        IMGlobalListenerManager.getInstance().registerINetChangeListener(this);
    }


    private void initViewData() {

        /**
         * 设置当前正在聊天的会话
         */

        Constants.setGroupId(groupId);
        mTitleView.bindActivity(this, groupName);
        // Starts with an empty list. onSuccess fills it once the first history page arrives.
        mXMessageAdapter = new ChatMessageAdapter(this, new ArrayList<XMessage>(), chatType);
        mXMessageAdapter.setOnMsgItemClickListener(this);
        msgRecyclerView.setAdapter(mXMessageAdapter);

        // These four IMWorkManager calls repeat in onPause with the same groupId, so read state is
        // synced on both entering and leaving.
        IMWorkManager.getInstance().sendLastMessageSeq(groupId);
        IMWorkManager.getInstance().clearStashChatMessageData();
        IMWorkManager.getInstance().setGroupAltState(groupId);
        IMWorkManager.getInstance().markAllRecvMessageAsRead(groupId);

        //创建userInfo
        UserInfo loginImTicketInfo = PreferenceUtil.getInstance().getLoginImTicketInfo();
        userInfo = new UserInfo();

        // Without stored login info the activity finishes. The adapter and listeners set above are
        // already in place; the history, the draft and initExtraData are skipped. userInfo is built
        // before the history, whose callback (prepareSendReceiptMessage) reads it.
        if (null == loginImTicketInfo) {
            finish();
            return;
        }
        userInfo.setUserName(loginImTicketInfo.getUserName());
        userInfo.setImId(loginImTicketInfo.getImId());
        userInfo.setUserId(loginImTicketInfo.getUserId());

        // History is requested only when a conversation already exists for groupId. For a
        // brand-new chat the list stays empty until a message event adds one.
        if (IMWorkManager.getInstance().getXConversationByGroupId(groupId) != null) {
            // Passing this routes the result to this activity's onSuccess and onFail.
            IMWorkManager.getInstance().loadChatMessageFromSDKBySize(groupId, PAGE_SIZE, this);
        }

        String groupDraftMsg = IMWorkManager.getInstance().getGroupDraftMsg(groupId);
        // Restores the text that onPause saved for this conversation.
        if (!TextUtils.isEmpty(groupDraftMsg)) {
            emoticonKeyboard.getEtChat().setText(groupDraftMsg);
        }
        initExtraData();
    }

    private void initExtraData() {

        int extraType = extraData.extraType;
    }

    @Override
    public void sendMessage(int messageType, Object msgContent) {
        // While receipt mode is on, a text message is sent as type 100001 instead. playTime is -1
        // on both branches.
        if(messageType == 1 && mKeyBoardProxy.getReceiptMessageState())
        {
            sendMessage(100001,msgContent,-1);
        }
        else {
            sendMessage(messageType, msgContent, -1);
        }
    }

    @Override
    public void sendMessage(int messageType, Object msgContent, int playTime) {

        // Every message built here carries the conversation's type, id, name and the local sender
        // name, so userInfo must already be set by initViewData.
        XMessage xMessage = XMessage.createSendMessage(messageType);
        xMessage.setGroupType(chatType);
        xMessage.setGroupId(groupId);
        xMessage.setGroupName(groupName);
        xMessage.setSenderName(userInfo.getUserName());

        // The extra JSON has the shape {"imUISupport":{"senderName":...,"imUserId":...}}. Case 6
        // rebuilds the same shape for each file.
        JSONObject supportObject = new JSONObject();
        JSONObject imUIObject = new JSONObject();
        try {
            imUIObject.put("senderName", userInfo.getUserName());
            imUIObject.put("imUserId", userInfo.getImId());
            supportObject.put("imUISupport", imUIObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        xMessage.setExtra(supportObject.toString());

        // Mention data is attached only in group chats and only when getAltUidStr returns a
        // non-empty string.
        if (chatType == 2) {
            if (!TextUtils.isEmpty(getAltUidStr())) {
                xMessage.setAltUidStr(getAltUidStr());
            }
        }

        switch (messageType) {
            case 1:  //文本消息
                // Case 1 expects the content to be a String.
                xMessage.setMsgBody((String) msgContent);
                IMWorkManager.getInstance().sendMessage(xMessage);
                break;
            case 3:  //图片消息
                // Case 3 expects a List of image path strings, sent as one batch through
                // IMManager.
                xMessage.setAttachOrigiImg(false);
                List pictures = (List) msgContent;
                IMManager.getManager().sendMorePicturesMessage(xMessage, pictures);
                break;
            case 2:
                // Case 2 uses a path plus playTime; the two-argument overload always passes -1.
                xMessage.setAttachPlayTime(playTime);
                xMessage.setOriginalPath((String) msgContent);
                IMWorkManager.getInstance().sendMessage(xMessage);
                break;
            case 6:
                // Case 6 doesn't send the xMessage prepared above. Each File gets its own XMessage
                // with the same fields and extra, and the whole batch goes to
                // beginToUploadMoreFiles together. An empty file list produces an empty batch.
                List<XMessage> filesList = new ArrayList<>();
                List<File> fileList = (List<File>) msgContent;
                for (File file : fileList) {
                    XMessage xMessage1 = XMessage.createSendMessage(messageType);
                    xMessage1.setOriginalPath(file.getPath());
                    xMessage1.setGroupType(chatType);
                    xMessage1.setGroupId(groupId);
                    xMessage1.setGroupName(groupName);
                    xMessage1.setSenderName(userInfo.getUserName());
                    if (chatType == 2) {
                        if (!TextUtils.isEmpty(getAltUidStr())) {
                            xMessage1.setAltUidStr(getAltUidStr());
                        }
                    }
                    JSONObject supportObject1 = new JSONObject();
                    JSONObject imUIObject1 = new JSONObject();
                    try {
                        imUIObject1.put("senderName", userInfo.getUserName());
                        imUIObject1.put("imUserId", userInfo.getImId());
                        supportObject1.put("imUISupport", imUIObject1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    xMessage1.setExtra(supportObject1.toString());
                    filesList.add(xMessage1);
                }
                IMWorkManager.getInstance().beginToUploadMoreFiles(filesList);
                break;
            case 100001://发送回执消息
                // Removes the receipt marker string resource from the typed text before sending;
                // for example, marker + "hi" is sent as "hi".
                xMessage.setMsgBody(msgContent.toString().replace(getResources().getString(R.string.et_receipt_message_show), ""));
                IMWorkManager.getInstance().sendMessage(xMessage);
                break;
        }
    }


    // 接收事件回调
    @Override
    protected void handleEvent(EventInfo event) {
        super.handleEvent(event);
        // Codes 118, 119 and 120 all feed the send-progress helpers. 117 handles incoming
        // messages, 101 applies read updates, 105, 104 and 102 start sending, picking or file
        // selection, 107 toggles receipt composition and 108 closes the screen.
        switch (event.what) {
            case 118:
                XMessage sendingMessage = (XMessage) event.data;
                // Stamps the local user's name before the message is shown as sent.
                sendingMessage.setSenderName(userInfo.getUserName());
                sendOutMessage(sendingMessage);
                break;
            case 119:
                sendMessageComplete((XMessage) event.data);
                break;
            case 120:
                sendMessageError((XMessage) event.data);
                break;
            case 117:
                newMessageComing((XMessage) event.data);
                break;
            case 101:
                XReadMsg xReadMsg = (XReadMsg) event.data;
                mXMessageAdapter.upDateReadMsgForAdapter(xReadMsg);
                break;
            case 105:
                //发送键盘传来的图片
                List<String> list = new ArrayList<>();
                // The keyboard delivers one image path; it is wrapped in a one-element list
                // because type 3 expects a list.
                list.add((String) event.data);
                sendMessage(3, list);
                break;
            case 104:
                //从相册选择图片
                checkPermission();
                break;
            case 102:
                //选择文件
                selectFile();
                break;

            case 107:
                mKeyBoardProxy.createReceiptMessage();
                break;

            case 108:
                finish();
                break;
        }
    }

    private void checkPermission() {
        // If permission is already granted, the picker opens at once. Otherwise the answer comes
        // back in onRequestPermissionsResult under CODE_FOR_WRITE_PERMISSION.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLocationPic();
        } else {// 先判断有没有权限 ，没有就在这里进行权限的申请
            ActivityCompat.requestPermissions(IMChatMessageActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_FOR_WRITE_PERMISSION);

        }
    }

    private void sendMessageError(XMessage msg) {
        // A failure and a completion (below) both use mode 2, which updates the existing row's
        // status rather than adding a row.
        updateMessageList(msg, 2);
    }

    private void sendMessageComplete(XMessage msg) {
        IMWorkManager.getInstance().setGroupAltState(groupId);
        updateMessageList(msg, 2);
    }

    private void sendOutMessage(XMessage xMessage) {
        // A resent message already has a row, so it gets a status update (mode 2). Any other
        // outgoing message is appended (mode 1).
        if (reSendMexxage != null && reSendMexxage.getMsgId().equals(xMessage.getMsgId())) {
            updateMessageList(xMessage, 2);
        } else {
            updateMessageList(xMessage, 1);
        }
    }

    private void newMessageComing(XMessage xMessage) {
        // Type 209 goes to upDateReturnMsgForAdapter (mode 3); all other incoming types are
        // appended.
        if(xMessage.getMsgType() == 209){
            updateMessageList(xMessage, 3);
        }else {
            updateMessageList(xMessage, 1);
        }
    }

    //屏幕触摸监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the message list collapses an open keyboard panel.
        if (emoticonKeyboard.isShown()) {
            emoticonKeyboard.reset();
        }
        return false;
    }

    /*
      *键盘面板弹出时滚动到底部
      *OnFuncPop（）
     */
    @Override
    public void OnFuncPop() {
        scrollToBottom();
    }

    /*
     *  网络监听
     * */
    @Override
    public void NetChangeUpdate() {
        // The banner is hidden and new messages are fetched. A failed fetch is ignored, so the
        // list keeps its current content.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                netErrorLayout.setVisibility(View.GONE);
            }
        });
        IMWorkManager.getInstance().loadNewChatMessageFromSDK(groupId, new ILoadMessageCallBack() {
            @Override
            public void onSuccess(final List<XMessage> messages, boolean hasMoreMessage) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXMessageAdapter.setListData(messages);
                        scrollToBottom();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {

            }
        });
    }

    @Override
    public void onChangeListener(int netState) {
        // A state of 0 shows the no-network banner; any other value hides it.
        if (netState == 0) {
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(final List<XMessage> listData, boolean hasMoreNews) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXMessageAdapter.setListData(listData);
                // Clears any multi-select state left over from a previous list.
                mXMessageAdapter.removeSelectForList();
                scrollToBottom();
                // Runs after the list is shown, and reads userInfo, which initViewData set before
                // requesting history.
                prepareSendReceiptMessage(listData);
            }
        });
    }


    private void prepareSendReceiptMessage(List<XMessage> list) {
        List<String> reciptList = new ArrayList<>();
        for (XMessage xMessage : list) {
            // Only the user's own receipt messages (type 100001) with status 0 and an unread count
            // above zero are queried.
            if (xMessage.getMsgType() == 100001 && xMessage.getSenderId() == Long.parseLong(userInfo.getImId())
                    && xMessage.getStatus() == 0 && xMessage.getUnreadNum() > 0) {
                reciptList.add(xMessage.getMsgId());
            }
        }
        // Nothing is queried when no message qualifies or when groupId is empty.
        if (reciptList.size() == 0 || TextUtils.isEmpty(groupId))
            return;
        // A Map result of msgId to unread count updates the matching messages in place, then the
        // whole adapter is refreshed; for example, {"m1": 2} sets m1's unreadNum to 2. Non-Map
        // results and errors leave the counts unchanged.
        IMWorkManager.getInstance().getReceiptMessageFromMeUnreadCount(groupId, reciptList, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object ret) {
                if (ret instanceof Map) {
                    Map<String, Integer> map = (Map) ret;
                    for (XMessage xMessage : list) {
                        String msgId = xMessage.getMsgId();
                        if (map.containsKey(msgId)) {
                            xMessage.setUnreadNum(map.get(msgId));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mXMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void Error(int errorCode, Object error) {

            }
        });
    }

    @Override
    public void onFail(int errorCode, String errorInfo) {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode and hides the bottom bar, and only a second press
        // leaves the screen.
        if (mXMessageAdapter != null && mXMessageAdapter.isSelectMore()) {
            mXMessageAdapter.setSelectMore(false);
            imBottom.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    //更新聊天记录
    private void updateMessageList(final XMessage message, final int position) {
        // Hidden messages and text messages with an empty body never reach the adapter.
        if (message.getWhetherHide() == 1) {
            return;
        }
        if (message.getMsgType() == 1 && TextUtils.isEmpty(message.getMsgBody())) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position here is a mode, not a list index: 1 adds the message, 2 updates its
                // status, and 3 goes to upDateReturnMsgForAdapter.
                switch (position) {
                    case 1:
                        mXMessageAdapter.setItemData(message);
                        break;
                    case 2:
                        mXMessageAdapter.upDateStatusMsgForAdapter(message);
                        break;
                    case 3:
                        mXMessageAdapter.upDateReturnMsgForAdapter(message);
                        break;
                }
                scrollToBottom();
            }
        });
    }


    public void scrollToBottom() {
        // Posting defers the scroll until after the adapter change has been queued, so
        // getItemCount includes the new item.
        msgRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mXMessageAdapter != null) {
                    msgRecyclerView.scrollToPosition(mXMessageAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * 重新编辑
     *
     * @param content
     */
    @Override
    public void onReeditClick(String content) {
        // Appends to any text already in the input box rather than replacing it.
        mKeyBoardProxy.getmKeyBoard().getEtChat().append(content);
    }

    /**
     * 删除
     *
     * @param xMessage
     */
    @Override
    public void onDeleteClick(XMessage xMessage) {
        //从数据库删除并刷新列表
        IMWorkManager.getInstance().deleteSingleMessage(xMessage);
        // The message is removed from storage first, then from the visible list.
        mXMessageAdapter.removeItemData(xMessage);

    }

    @Override
    public void onSelectMoreClick() {
        imBottom.setVisibility(View.VISIBLE);
        // The delete listener is reassigned each time multi-select opens. Each selected message is
        // removed from the adapter and from storage.
        tvDeleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (XMessage msg : mXMessageAdapter.getSelectList()) {
                    mXMessageAdapter.removeItemData(msg);
                    IMWorkManager.getInstance().deleteSingleMessage(msg);
                }
            }
        });
    }

    /**
     * 转发
     *
     * @param xMessage
     */
    @Override
    public void onForwardClick(XMessage xMessage) {
        forWardXMessage = xMessage;
    }


    /**
     * 重发
     *
     * @param xMessage
     */
    @Override
    public void onResendClick(XMessage xMessage) {
        // Remembered so that sendOutMessage updates this message's row when its send event
        // arrives.
        reSendMexxage = xMessage;
        // Text messages, and attachments whose upload already succeeded, go through
        // sendForwardMessage; any other message goes through IMManager.sendMessage.
        if (xMessage.getMsgType() == 1 || xMessage.getAttachStatus() == ProgressState.SUCCESS.ordinal() ) {
            IMWorkManager.getInstance().sendForwardMessage(xMessage);
        } else {
            IMManager.getManager().sendMessage(xMessage);
        }
    }



    //选择要发送的文件（可多选），结果回到 onActivityResult 的 SELECT_FILE_CODE
    private void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Allowing multiple selection means the result may carry ClipData instead of a single data
        // Uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "选择文件"), Constants.SELECT_FILE_CODE);
    }

    private List<File> pickedFiles(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // ClipData (multi-select) is checked before getData (single pick). URIs that FileUtils
        // can't turn into a File are dropped; for example, three picks with one unresolved yield
        // two files, and the list may be empty.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            File file = FileUtils.fromUri(this, uri);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    //从相册选择图片
    private void getLocationPic() {
        // Opens the picker for up to 9 images. Request code 8 is matched in onActivityResult,
        // which sends the chosen paths as one type-3 message.
        Matisse.from(IMChatMessageActivity.this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .theme(R.style.Matisse_MeiBan)
                .forResult(8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled picker, is ignored for every request code.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    List<String> mSelected = Matisse.obtainPathResult(data);

                    sendMessage(3, mSelected);
                }
                break;
            case Constants.SELECT_FILE_CODE:
                if (resultCode == RESULT_OK) {
                    sendMessage(6, pickedFiles(data));
                }
                break;
        }
    }

    /**
     * 长按头像
     *
     * @param xMessage
     */
    @Override
    public void onIconLongClick(XMessage xMessage) {

        if (chatType == 2) {
            List<UserDetailBean> userDetailBeans = new ArrayList<>();
            UserDetailBean userDetailBeanOne = new UserDetailBean();
            userDetailBeanOne.setName(xMessage.getSenderName());
            userDetailBeanOne.setImId(String.valueOf(xMessage.getSenderId()));
            userDetailBeans.add(userDetailBeanOne);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty input is saved as "", which overwrites any earlier draft for this conversation.
        String draft = emoticonKeyboard.getEtChat().getText().toString();
        if (!TextUtils.isEmpty(draft)) {
            IMWorkManager.getInstance().saveGroupDraftMsg(draft, groupId);
        } else {
            IMWorkManager.getInstance().saveGroupDraftMsg("", groupId);
        }
        // Any message still marked as sending is switched to failed when the screen leaves the
        // foreground.
        IMWorkManager.getInstance().markAllSendingMessage2Failure();
        IMWorkManager.getInstance().markAllRecvMessageAsRead(groupId);
        IMWorkManager.getInstance().sendLastMessageSeq(groupId);
        IMWorkManager.getInstance().setGroupAltState(groupId);
        //更新回执消息
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (mXMessageAdapter != null && !mXMessageAdapter.getUnReadListInDB().isEmpty()) {
                    IMWorkManager.getInstance().updateReceiptMessage2DB(groupId, mXMessageAdapter.getUnReadListInDB());
                    mXMessageAdapter.getUnReadListInDB().clear();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects whenever the screen returns without an active connection.
        if (!IMWorkManager.getInstance().isConnected()) {
            IMWorkManager.getInstance().connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_FOR_WRITE_PERMISSION://写入权限
                // Empty result arrays are ignored without further action.
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationPic();
                } else {
                    // On denial the chat screen closes either way. When no rationale should be
                    // shown, a dialog explains the need first, and both of its buttons finish the
                    // activity.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("该相册需要赋予访问存储的权限，不开启将无法正常工作！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                        alertDialog.show();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in addIMListener, initView and registerReceivers before
        // the superclass teardown.
        IMGlobalListenerManager.getInstance().removeINetChangeListener();

        mKeyBoardProxy.removePrimaryClipChangedListener();
        //取消监听
        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
        }

        super.onDestroy();
    }


    /**
     * Reads the input box at send time. Text containing "@" and "全体成员" yields toAltUidsJson(2,
     * ...). Other text yields type-1 JSON only when builder has content, and otherwise "", which
     * sendMessage treats as no mention.
     */
    private String getAltUidStr() {

        StringBuilder builder = new StringBuilder();
        String outPutAllStr = mKeyBoardProxy.getmKeyBoard().getEtChat().getText().toString();
        int type = 1;
        if (!TextUtils.isEmpty(outPutAllStr) && outPutAllStr.contains("@")) {
            if (outPutAllStr.contains("全体成员")) {
                type = 2;
            }
            if (type == 2) {
                if (!TextUtils.isEmpty(builder)) {
                    return XMessage.toAltUidsJson(2, builder.toString());
                } else {
                    return XMessage.toAltUidsJson(2, "");
                }
            } else {
                if (!TextUtils.isEmpty(builder)) {
                    return XMessage.toAltUidsJson(1, builder.toString());
                }
            }
        }
        return "";
    }
}
