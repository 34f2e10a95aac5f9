/*
 * Shows a pull-to-refresh list of push notices for the logged-in account. initData sets up the web
 * service with the login ticket, binds the adapter to a shared list, schedules a refresh and fills
 * the list from the cached first page. Refresh loads page 1, replacing both the list and the
 * cache. Load-more requests the page after mPageIndex and appends it. Both end the refresh
 * animations whatever the outcome.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.baseapp.entity.PushMsgInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.ImportantNoticeAyDelegate;
import com.cyroza.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImportantNoticeActivity extends BaseActivityPresenter<ImportantNoticeAyDelegate> {
  private WebApiService mWebApi;
  private List<PushMsgInfo.DataItem> mMessageList;
  private MessageListAdapter mAdapter;

  @Override
  protected void initViewOther() {
    viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
    viewDelegate.title_bar_name.setText("通知");
    viewDelegate.setOnClickListener(this, R.id.title_bar_back);

    viewDelegate.smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override public void onLoadMore(RefreshLayout refreshlayout) {
        getData(mPageIndex + 1);
      }

      @Override public void onRefresh(RefreshLayout refreshlayout) {
        getData(1);
      }
    });
  }

  /**
   * Last page whose response arrived; it updates on any successful response, even one whose status
   * is not success.
   */
  private int mPageIndex = 1;

  private void getData(final int pageIndex) {
    // The account saved under login.account, or empty if none, is sent along with the page number.
    String username = PreferenceUtil.getInstance().getString("login.account", "");
    mWebApi.getPushMsg(String.valueOf(pageIndex), username, new IResponseListener<PushMsgInfo.PushMsgInfoRsp>() {
      // On error the page index and the list stay as they were; only the animations end.
      @Override public void onError(String errCode, String errMsg) {
        viewDelegate.smartRefreshLayout.finishRefresh();
        viewDelegate.smartRefreshLayout.finishLoadMore();
      }

      @Override public void onSuccess(PushMsgInfo.PushMsgInfoRsp result) {
        mPageIndex = pageIndex;
        if (result.response.isSuccess()) {
          List<PushMsgInfo.DataItem> data = result.response.data.bizData.dataItems;
          // An empty or missing page turns load-more off, so paging stops after the last non-empty
          // page; any non-empty page turns it back on.
          if (data == null || data.isEmpty()) {
            viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
          } else {
            viewDelegate.smartRefreshLayout.setEnableLoadMore(true);
          }
          // Only page 1 resets the list and is written to the cache, so the cache holds the newest
          // first page.
          if (pageIndex == 1) {
            mMessageList.clear();
            saveCache(data);
          }

          if (data != null) {
            mMessageList.addAll(data);
          }
          mAdapter.notifyDataSetChanged();
        }
        viewDelegate.smartRefreshLayout.finishRefresh();
        viewDelegate.smartRefreshLayout.finishLoadMore();
      }
    });
  }

  private void saveCache(List<PushMsgInfo.DataItem> messageList) {
    String json = "";
    // A null page is cached as an empty string rather than as JSON.
    if (messageList != null) {
      json = GsonUtil.objectToJson(messageList);
    }
    PreferenceUtil.getInstance().setString("key.data.push.message", json);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    mWebApi = new WebApiService(this);
    // getLoginTicketInfo comes from the base class; the ticket is set before the scheduled refresh
    // can issue a request.
    mWebApi.setTicket(getLoginTicketInfo().ticket);

    mMessageList = new ArrayList<>();
    mAdapter = new MessageListAdapter(mMessageList);
    viewDelegate.listView.setAdapter(mAdapter);
    // Load-more stays off until a response shows that a page has data.
    viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
    //对于第一次下载，进行自动刷新
    viewDelegate.smartRefreshLayout.autoRefresh(200);
    // Runs right after the refresh is scheduled with a 200 ms delay, so cached notices fill the
    // list before page 1 replaces them.
    loadCache();
  }

  private void loadCache() {
    String json =
        PreferenceUtil.getInstance().getString("key.data.push.message", "");
    List<PushMsgInfo.DataItem> messageList = GsonUtil.jsonToList(new TypeToken<List<PushMsgInfo.DataItem>>() {
    }.getType(), json);
    // Clears the list first, so a null parse result leaves an empty list rather than stale items.
    mMessageList.clear();
    if (messageList != null) {
      mMessageList.addAll(messageList);
    }
  }

  @Override
  protected void onClick(int vId, View v) {
    switch (vId) {
      case R.id.title_bar_back:
        finish();
        break;
    }
  }

  /**
   * Reads the activity's mMessageList directly, so changes to that list appear after
   * notifyDataSetChanged.
   */
  class MessageListAdapter extends MyBaseAdapter {
    List<PushMsgInfo.DataItem> dataItems;

    public MessageListAdapter(List<PushMsgInfo.DataItem> dataItems) {
      this.dataItems = dataItems;
    }

    @Override
    public int getCount() {
      if (dataItems == null) {
        return 0;
      }
      return dataItems.size();
    }

    @Override
    public PushMsgInfo.DataItem getItem(int position) {
      return dataItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Inflates a row and binds a ViewHolder only for new rows; recycled rows reuse the holder
      // stored in their tag.
      if (convertView == null) {
        convertView = ImportantNoticeActivity.this.inflater.inflate(R.layout.adapter_pushmsg_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      PushMsgInfo.DataItem item = getItem(position);
      holder.tvContent.setText(item.content);
      holder.tvDate.setText(item.date);
      // The title is always cleared; only the content and date come from the item.
      holder.tvTitle.setText("");
      return convertView;
    }
  }

  static class ViewHolder {
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_content)
    TextView tvContent;
    @ViewInject(R.id.tv_date)
    TextView tvDate;

    public ViewHolder(View view) {
      x.view().inject(this, view);
    }
  }
}
