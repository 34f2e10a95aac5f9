/*
 * Shows a help screen of question-and-answer items loaded from a web API, in one of two modes
 * chosen by an intent extra. With no type extra it lists the distinct item types, and tapping one
 * opens this same activity filtered to that type, which shows matching items as expandable
 * question rows with the answer as the single child. Data first comes from a JSON cache in
 * preferences, and a refresh fetches page 1, which overwrites that cache. The two lists are shared
 * by reference with the two adapters, so they are changed in place and the adapters are then
 * notified. A button opens an IM chat with an online agent during weekday working hours and keeps
 * the successful agent lookup for later taps.
 */
package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.applibrary.activity.GomeBaseActivity;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.entity.IssueSolutionInfo;
import com.cyroza.baseapp.entity.OnlineCustomerInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.module.im.activity.IMChatMessageActivity;
import com.cyroza.module.im.bean.ChatMessageData;
import com.cyroza.utils.GsonUtil;
import com.cyroza.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问题列表
 *
 */
public class ContactServiceActivity extends GomeBaseActivity {
    /**
     * Intent extra key holding the item type to show; when it is absent or empty, the screen lists
     * types instead of questions.
     */
    public static final String EXTRA_SHOW_TYPE_VALUE = "extra.show.type.value";

    @ViewInject(R.id.title_bar_back)
    View mViewTitleBarBack;
    @ViewInject(R.id.title_bar_name)
    TextView mViewTitleBarName;
    @ViewInject(R.id.smart_refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;
    @ViewInject(R.id.list_expand_lv)
    ExpandableListView mExpandListView;
    @ViewInject(R.id.list_lv)
    ListView mListView;
    /**
     * Created in initData, which also sets its ticket from the stored login info.
     */
    private WebApiService mWebApi;
    private MessageListAdapter mExpandAdapter;
    private MessageTypeListAdapter mAdapter;
    /**
     * Questions currently shown; mExpandAdapter reads this same instance, so it must be cleared
     * and refilled, never reassigned.
     */
    private List<IssueSolutionInfo.DataItem> mMessageList = new ArrayList<>();
    /**
     * Distinct types derived from mMessageList; mAdapter holds this same instance, so it is also
     * only changed in place.
     */
    private List<String> mTypeList = new ArrayList<>();
    /**
     * Last page loaded by a successful callback, so load more asks for mPageIndex + 1; a network
     * error leaves it unchanged and the same page is asked for again.
     */
    private int mPageIndex = 1;
    private String mShowType = "";
    /**
     * Agent lookup kept after the first successful response, so later button taps skip the network
     * call.
     */
    private OnlineCustomerInfo.ResponseProxyImplWrapper mOnlineServiceRsp;
    @ViewInject(R.id.btn_contact)
    Button             toStaffServiceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; every later check uses TextUtils.isEmpty, which treats
        // null and "" alike.
        mShowType = getIntent().getStringExtra(EXTRA_SHOW_TYPE_VALUE);
        setContentView(R.layout.activity_contact_service);
        hideToolbar();
        // Binds the @ViewInject fields, which stay null until this runs; it must follow
        // setContentView so the views exist.
        x.view().inject(this);
        mViewTitleBarBack.setVisibility(View.VISIBLE);
        mViewTitleBarName.setText("帮助");
        mViewTitleBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactServiceActivity.this.finish();
            }
        });
        // Refresh always reloads page 1; load more asks for the page after the last one that
        // loaded.
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() { // 刷新
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData(mPageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData(1);
            }
        });
        // initData may start an automatic refresh that calls the listener above, and it creates
        // the adapters that getData's callback notifies, so it must run after the listener is
        // registered.
        initData();
        // Load more stays off until a loaded page actually returns items.
        mSmartRefreshLayout.setEnableLoadMore(false);
        toStaffServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toStaffService();
            }
        });
        // Tapping a type opens a new instance of this activity showing only that type's questions;
        // this list is visible only in the unfiltered mode.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), ContactServiceActivity.class);
                intent.putExtra(EXTRA_SHOW_TYPE_VALUE, mAdapter.getItem(position));
                startActivity(intent);
            }
        });
        mExpandListView.setGroupIndicator(null);
    }

    /**
     * Parses the login ticket JSON stored under "ticket.info"; when the parse gives null it
     * returns an empty entity, so callers need no null check but may read null fields.
     */
    public RegisterBean.DataEntity getLoginTicketInfo() {
        RegisterBean.DataEntity dataEntity = GsonUtil.jsonToObject(RegisterBean.DataEntity.class,
                PreferenceUtil.getInstance().getString("ticket.info", ""));
        if (dataEntity == null) {
            dataEntity = new RegisterBean.DataEntity();
        }
        return dataEntity;
    }

    /**
     * Always returns a new list: empty for null input, a copy of every item when mShowType is
     * empty, otherwise only items whose type equals mShowType. For example, types [A, B, A] with
     * mShowType "A" give the two A items.
     */
    private List<IssueSolutionInfo.DataItem> filterCategoryList(List<IssueSolutionInfo.DataItem> categoryList) {
        List<IssueSolutionInfo.DataItem> filterList = new ArrayList<>();
        if (categoryList != null) {
            if (!TextUtils.isEmpty(mShowType)) {
                for (IssueSolutionInfo.DataItem categoryListBean : categoryList) {
                    if (categoryListBean.type.equals(mShowType)) {
                        filterList.add(categoryListBean);
                    }
                }
            } else {
                filterList.addAll(categoryList);
            }
        }
        return filterList;
    }

    /**
     * Collects distinct types through a HashSet, so [A, B, A] yields two entries and their order
     * follows the set, not the server order. Arrays.asList gives a fixed-size list, which callers
     * only copy from.
     */
    private List<String> splitCategoryList(List<IssueSolutionInfo.DataItem> categoryList) {
        Set<String> typeList = new HashSet<>();
        for (IssueSolutionInfo.DataItem categoryListBean : categoryList) {
            typeList.add(categoryListBean.type);
        }
        String[] array = new String[typeList.size()];
        typeList.toArray(array);
        return Arrays.asList(array);
    }

    /**
     * Requests one page of up to 100 items. On success a page-1 response resets both lists and
     * caches the unfiltered page; the filtered page is then appended and the type list rebuilt.
     */
    private void getData(final int pageIndex) {
        IResponseListener<IssueSolutionInfo.IssueSolutionInfoRsp> listener = new IResponseListener<IssueSolutionInfo.IssueSolutionInfoRsp>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // Both finish calls run because either a refresh or a load more may be in
                // progress.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();
                ToastUtil.showToast(getBaseContext(), errorMsg);
            }

            @Override
            public void onSuccess(IssueSolutionInfo.IssueSolutionInfoRsp categoryListBeanResponseData) {
                // Set before the success check, so a response that arrives but reports failure
                // still counts as that page loaded.
                mPageIndex = pageIndex;
                if (categoryListBeanResponseData.response.isSuccess()) {
                    List<IssueSolutionInfo.DataItem> categoryList = categoryListBeanResponseData.response.data.bizData.dataItems;
                    // Only an empty page turns load more off, so the end of the data is found by
                    // fetching one page past it.
                    if (categoryList == null || categoryList.isEmpty()) {
                        mSmartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    }
                    if (pageIndex == 1) {
                        mMessageList.clear();
                        mTypeList.clear();
                        // Cached before filtering, so the cache keeps every type and each filtered
                        // instance of this screen can reuse it.
                        saveCache(categoryList);
                    }
                    List<IssueSolutionInfo.DataItem> list = filterCategoryList(categoryList);
                    mMessageList.addAll(list);
                    // Rebuilt from all of mMessageList, not just the new page, so types from
                    // earlier pages stay listed.
                    mTypeList.clear();
                    mTypeList.addAll(splitCategoryList(mMessageList));
                    mExpandAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                }
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();
            }
        };
        mWebApi.getIssueList(pageIndex, 100, listener);
    }

    /**
     * Stores the list as JSON under a fixed preference key that loadCache reads; a null list
     * stores an empty string.
     */
    private void saveCache(List<IssueSolutionInfo.DataItem> list) {
        String json = "";
        if (list != null) {
            json = GsonUtil.objectToJson(list);
        }
        PreferenceUtil.getInstance().setString("key.data.question.answer", json);
    }

    /**
     * Sets up the API client with the stored ticket, attaches both adapters to the shared lists,
     * picks the visible list view from mShowType, then fills the lists from cache.
     */
    protected void initData() {
        mWebApi = new WebApiService(this);
        RegisterBean.DataEntity dataEntity = getLoginTicketInfo();
        mWebApi.setTicket(dataEntity.ticket);
        mExpandAdapter = new MessageListAdapter(mMessageList);
        mAdapter = new MessageTypeListAdapter(mTypeList);
        mExpandListView.setAdapter(mExpandAdapter);
        mListView.setAdapter(mAdapter);
        // No type chosen: show the type list. A type chosen: show the expandable question list.
        if (TextUtils.isEmpty(mShowType)) {
            mExpandListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mExpandListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mSmartRefreshLayout.setEnableLoadMore(false);
        loadCache();
    }

    /**
     * Only page 1 is ever cached, so after a cache load mPageIndex stays 1 and load more stays off
     * until a refresh returns items.
     */
    private void loadCache() {
        String json = PreferenceUtil.getInstance().getString("key.data.question.answer", "");

        List<IssueSolutionInfo.DataItem> list = GsonUtil.jsonToList(
                new TypeToken<List<IssueSolutionInfo.DataItem>>() {}.getType(), json);
        // filterCategoryList turns null into an empty list. An empty result, including a cache
        // with no items of the chosen type, triggers an automatic refresh after 200 ms, which
        // calls getData(1).
        list = filterCategoryList(list);
        mMessageList.clear();
        mTypeList.clear();
        if (list == null || list.isEmpty()) {
            mSmartRefreshLayout.autoRefresh(200);
        } else {
            mMessageList.addAll(list);
            mTypeList.addAll(splitCategoryList(mMessageList));
            mExpandAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only Monday to Friday between 09:00 and 18:00 in the device's default time zone. For
     * example, Wednesday 17:30 gives true, while Saturday 10:00 or Tuesday 18:30 gives false.
     */
    private boolean isWorkingTime(){
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            return false;
        }
        Calendar calendarStart = Calendar.getInstance();//创建日期类
        calendarStart.set(Calendar.HOUR_OF_DAY,9);//将日期设置成9点钟
        calendarStart.set(Calendar.MINUTE,0);//将日期设置成0分钟
        calendarStart.set(Calendar.SECOND,0);//将日期设置成0秒

        Calendar calendarEnd = Calendar.getInstance();//创建日期类
        calendarEnd.set(Calendar.HOUR_OF_DAY,18);//将日期设置成18点钟
        calendarEnd.set(Calendar.MINUTE,0);//将日期设置成0分钟
        calendarEnd.set(Calendar.SECOND,0);//将日期设置成0秒
        long nowTimeslais = calendar.getTimeInMillis();
        if (nowTimeslais<calendarStart.getTimeInMillis() || nowTimeslais>calendarEnd.getTimeInMillis()){// 获取自1970/01/01 00:00:00 000到指定时间相差的毫秒数
            return false;
        }
        return true;
    }

    /**
     * Outside working hours it only shows a toast. Otherwise it reuses the kept agent response, or
     * looks one up for the stored IM user id behind a progress dialog. Only a successful lookup is
     * kept, so after any failure the next tap asks again.
     */
    private void toStaffService() {
        if (!isWorkingTime()){
            ToastUtil.showToast(getBaseContext(), "当前为非工作时间，无法转人工");
            return;
        }
        if (mOnlineServiceRsp == null) {
            showProgressDlg("转接中，请稍后...", false);
            mWebApi.getOnlineCustomer(getLoginTicketInfo().imUserId, new IResponseListener<OnlineCustomerInfo.OnlineCustomerInfoRsp>() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissProgressDlg();
                    ToastUtil.showToast(getBaseContext(), errorMsg);
                }

                @Override
                public void onSuccess(OnlineCustomerInfo.OnlineCustomerInfoRsp response) {
                    dismissProgressDlg();
                    if (null != response && null != response.response) {
                        if (response.response.isSuccess()) {
                            mOnlineServiceRsp = response.response;
                            chatWithService(mOnlineServiceRsp);
                        } else {
                            //判断是否被踢出去   提示重新登录
                            if ("1211".equals(response.response.status)) {
                                // After logging out, the server message below is still shown as a
                                // toast.
                                ToastUtils.showTextToast(ResourceUtils.getString(R.string.re_login_toast));
                                AppControl.logout(GApplication.getApp());
                            }
                            ToastUtil.showToast(getBaseContext(), response.response.message);
                        }
                    } else {
                        ToastUtil.showToast(getBaseContext(), "客服繁忙");
                    }
                }
            });
        } else {
            chatWithService(mOnlineServiceRsp);
        }
    }

    /**
     * Needs a successful response with data and bizData. It builds a UserInfo that uses the
     * agent's imUserId as both IM id and user id and the agent's name as user name, then opens the
     * chat screen with it wrapped in ChatMessageData under the "im.chat.extra.data" extra. Any
     * other case shows the busy toast.
     */
    private void chatWithService(OnlineCustomerInfo.ResponseProxyImplWrapper customerInfo) {
        if (customerInfo.isSuccess()) {
            if (customerInfo.data != null && customerInfo.data.bizData != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setImId(customerInfo.data.bizData.imUserId);
                userInfo.setUserId(customerInfo.data.bizData.imUserId);
                userInfo.setUserName(customerInfo.data.bizData.name);
                ChatMessageData chatMessageData = new ChatMessageData();
                chatMessageData.chatType = 1;
                chatMessageData.data = userInfo;
                startActivity(new Intent(this, IMChatMessageActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("im.chat.extra.data",
                                chatMessageData));
            } else {
                ToastUtil.showToast(getBaseContext(), "客服繁忙");
            }
        } else {
            ToastUtil.showToast(getBaseContext(), "客服繁忙");
        }
    }

    /**
     * Each shown item is a group row showing its numbered desc, with exactly one child row showing
     * its solution. getGroup and getChild read mMessageList directly, which matches dataItems only
     * because initData passes that same list.
     */
    class MessageListAdapter extends BaseExpandableListAdapter {
        List<IssueSolutionInfo.DataItem> dataItems;

        public MessageListAdapter(List<IssueSolutionInfo.DataItem> data) {
            dataItems = data;
        }

        @Override
        public int getGroupCount() {
            return dataItems == null ? 0 : dataItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the answer to that question.
            return 1;
        }

        @Override
        public IssueSolutionInfo.DataItem getGroup(int groupPosition) {
            return mMessageList.get(groupPosition);
        }

        @Override
        public IssueSolutionInfo.DataItem getChild(int groupPosition, int childPosition) {
            return mMessageList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // All group and child ids are 0, consistent with hasStableIds returning false.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Group and child rows inflate the same layout; a group row hides the content view
            // once at inflation, so it relies on recycled group views only ever coming from group
            // rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_issue_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbering is 1-based: the item at position 0 with desc "X" shows "1.X".
            holder.tvTitle.setText((groupPosition+1)+"."+getGroup(groupPosition).desc);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Child rows hide the title once at inflation and then only set the solution text.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_issue_list_item, parent, false);
                holder = new ViewHolder(convertView);
                holder.tvTitle.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IssueSolutionInfo.DataItem item = getChild(groupPosition, childPosition);
            holder.tvContent.setText(item.solution);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_content)
            TextView tvContent;
            @ViewInject(R.id.tv_title)
            TextView tvTitle;

            public ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }

    /**
     * One row per distinct type string; the item at the tapped position is the value passed as the
     * type extra.
     */
    class MessageTypeListAdapter extends BaseAdapter {
        List<String> dataItems;

        public MessageTypeListAdapter(List<String> data) {
            dataItems = data;
        }

        @Override
        public int getCount() {
            return dataItems == null ? 0 : dataItems.size();
        }

        @Override
        public String getItem(int position) {
            return dataItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.adapter_issue_type_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = getItem(position);
            holder.tvContent.setText(item);
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_content)
            TextView tvContent;

            public ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }
}
