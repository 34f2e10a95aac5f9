/*
 * Shows the chat conversation list in a RecyclerView and reloads it from IMWorkManager's
 * conversation list on several triggers: becoming visible, resuming, event 103, a successful
 * connect result in event 113, and a conversation-update callback. The root view is inflated once
 * and cached, so onCreateView wires events, views and the network receiver only on its first call.
 * Tapping a row opens the chat screen for that row's user, and a long press offers delete or
 * pin/unpin. A connectivity receiver toggles the network-error banner and is registered in
 * onCreateView and unregistered in onDestroy. The conversation listener is attached in onResume
 * and detached in onPause and onDestroy.
 */
package com.cyroza.module.im.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.baseapp.base.BaseGomeWorkFragment;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.event.EventDispatcher;
import com.cyroza.baseapp.event.model.EventInfo;
import com.cyroza.baseapp.view.MenuPopup;
import com.cyroza.baseapp.view.MyBasePopupWindow;
import com.cyroza.im.constants.ConnectState;
import com.cyroza.im.manager.base.IConversationListener;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XResult;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.module.im.IMDbManager;
import com.cyroza.module.im.IMGlobalListenerManager;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.module.im.R;
import com.cyroza.module.im.adapter.IMConversationListAdapter;
import com.cyroza.module.im.bean.ChatMessageData;
import com.cyroza.module.im.broadreceiver.NetBroadcastReceiver;
import com.cyroza.module.im.listener.NetChangeListener;
import com.cyroza.module.im.utils.IMChatUtils;
import com.cyroza.module.im.utils.IntenetUtil;

import java.util.ArrayList;
import java.util.List;

public class IMConversationListFragment extends BaseGomeWorkFragment implements NetChangeListener, IConversationListener {

    private IMConversationListAdapter imConversationListAdapter;
    private NetBroadcastReceiver netBroadcastReceiver;

    private View view;
    private RecyclerView msgRecyclerView;
    private TextView titleView;
    private LinearLayout llNoData;
    private LinearLayout llNetError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned as-is on later calls, so registration of events and the
        // receiver is not repeated for the same fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_list, container, false);
            observeEvents(103, 113, 23);
            // initView must run before initData, because initData uses llNoData and the adapter
            // that initView creates.
            initView();
            initData();
            //注册网络监听广播
            registerReceivers();
        }
        return view;
    }

    /**
     * Listens for connectivity broadcasts; the receiver is given this fragment as its
     * NetChangeListener, so network changes reach onChangeListener.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcastReceiver = new NetBroadcastReceiver();
        netBroadcastReceiver.setNetChangeListener(this);
        getActivity().registerReceiver(netBroadcastReceiver, intentFilter);
    }

    private void initView() {
        titleView = (TextView) view.findViewById(R.id.title_view);
        llNoData = (LinearLayout) view.findViewById(R.id.layout_no_data);
        llNetError = (LinearLayout) view.findViewById(R.id.include_net_error);
        msgRecyclerView = (RecyclerView) view.findViewById(R.id.im_chat_list_recycler_view);
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list; initData replaces its items afterwards.
        if (imConversationListAdapter == null) {
            imConversationListAdapter = new IMConversationListAdapter(getActivity(), new ArrayList<XConversation>());
            msgRecyclerView.setAdapter(imConversationListAdapter);
        }
        imConversationListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current item list. The group id is mapped to
                // a sender id, which is looked up in the local database; if no user record is
                // found the tap does nothing.
                XConversation conversation = imConversationListAdapter.getAllItemData().get(position);
                String userId = IMChatUtils.getSenderIdforGroupId(conversation.getGroupId());
                UserInfo userInfo = IMDbManager.getInstance(getActivity()).getUserInfo(userId);
                if (userInfo != null) {
                    ChatMessageData data = new ChatMessageData();
                    // The chat screen receives the user record wrapped in ChatMessageData under
                    // the key "im.chat.extra.data".
                    data.chatType = 1;
                    data.data = userInfo;
                    startActivity(new Intent(getActivity(), IMChatMessageActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("im.chat.extra.data", data));
                }
            }
        });
        imConversationListAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final XConversation conversation = imConversationListAdapter.getAllItemData().get(position);
                // Pin state is read once, at long-press time; it picks the second menu label and
                // the state requested, which is its negation.
                final boolean isTop = IMWorkManager.getInstance().isTopConversation(conversation.getGroupId());
                List<String> titles = new ArrayList<>();
                titles.add("删除");
                titles.add(isTop ? "取消置顶" : "置顶");
                final MenuPopup menuPopup = new MenuPopup(getActivity(), titles);
                menuPopup.setOnMenuItemClickListener(new MyBasePopupWindow.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int menuIndex) {
                        // entry 0 deletes the long-clicked conversation, entry 1 pins or unpins it;
                        // once the server took the pin, event 103 reloads the list (pinned first)
                        if (menuIndex == 0) {
                            // Removes the row through the adapter only; the list is rebuilt from
                            // IMWorkManager on the next initData call.
                            imConversationListAdapter.deleteItem(position);
                        } else {
                            IMWorkManager.getInstance().setTopConversation(conversation.getGroupId(), !isTop,
                                    conversation.getGroupType(), new ResponseHandler() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            EventDispatcher.postEvent(103);
                                        }
                                    });
                        }
                        menuPopup.dismiss();
                    }
                });
                menuPopup.showPopupWindow(view);
                return true;
            }
        });
    }


    private void initData() {
        List<XConversation> conversationList = IMWorkManager.getInstance().getConversationList();
        // A null or empty list shows the no-data layout and clears the adapter's items.
        if (conversationList != null && !conversationList.isEmpty()) {
            llNoData.setVisibility(View.GONE);
            imConversationListAdapter.setItemList(conversationList);
        } else {
            llNoData.setVisibility(View.VISIBLE);
            imConversationListAdapter.setItemList(new ArrayList<XConversation>());
        }
    }


    /**
     * ViewPager-style hosts can call this before onCreateView, so the null check on view skips
     * work until the layout exists. On becoming visible it reconnects if needed and reloads the
     * list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (view != null && getUserVisibleHint()) {
            if (!IMWorkManager.getInstance().isConnected()) {
                IMWorkManager.getInstance().connect();
            }
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides the reload, the current network state is queried here so the error banner is
        // correct after returning to the screen, not just after a broadcast.
        if (view != null && getUserVisibleHint()) {
            if (!IMWorkManager.getInstance().isConnected()) {
                IMWorkManager.getInstance().connect();
            }
            initData();
            onChangeListener(IntenetUtil.getNetworkState(getActivity()));
        }

        // Registered on every resume and removed in onPause, so conversation updates only arrive
        // while the fragment is resumed.
        IMGlobalListenerManager.getInstance().registerIConversationListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMGlobalListenerManager.getInstance().removeIConversationListener();
    }

    @Override
    protected void handleEvent(EventInfo event) {
        super.handleEvent(event);
        // Event 103 comes from the pin handler and triggers a plain reload; event 113 carries an
        // XResult with the connection state.
        switch (event.what) {
            case 103:
                initData();
                break;
            case 113:
                setIMConnectStatusView((XResult) event.data);
                break;

        }
    }

    private void setIMConnectStatusView(XResult result) {
        // Compares the raw state with the enum's ordinal. On success the list is reloaded and the
        // title reads "消息"; any other state leaves the list alone and marks the title as not
        // connected.
        if (result.getState() == ConnectState.CONNECT_SUCCESS.ordinal()) {
            initData();
            titleView.setText("消息");
        } else {
            titleView.setText("消息（未连接）");
        }
    }


    @Override
    public void onChangeListener(int status) {
        // A status of 0 shows the network-error layout; every other value hides it.
        if (status == 0) {
            llNetError.setVisibility(View.VISIBLE);
        } else {
            llNetError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is non-null only if onCreateView registered it, so a fragment whose view
        // was never created skips unregistering.
        if (netBroadcastReceiver != null) {
            getActivity().unregisterReceiver(netBroadcastReceiver);
        }
        IMGlobalListenerManager.getInstance().removeIConversationListener();
        super.onDestroy();
    }

    @Override
    public void onCoversationUpdate() {
        // The callback may come from a non-UI thread, and initData touches views and the adapter,
        // so the reload is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }
}
