/*
 * Shows a notice screen with two tabs, a stock list and a billing list, each backed by its own
 * fragment in a ViewPager.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.MyFragmentPagerAdapter;
import com.cyroza.ecp.delegate.ImportantMessageDelegate;
import com.cyroza.ecp.presenter.fragment.BillListFragment;
import com.cyroza.ecp.presenter.fragment.DaiAnStockFragment;

import java.util.ArrayList;

public class ImportantMessageActivity extends BaseActivityPresenter<ImportantMessageDelegate> {

  private ArrayList<String> titleList = new ArrayList<>();
  private ArrayList<Fragment> fragmentsList = new ArrayList<>();
  private MyFragmentPagerAdapter adapter;

  @Override protected void initViewOther() {
    viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
    viewDelegate.title_bar_name.setText("通知");
    viewDelegate.setOnClickListener(this, R.id.title_bar_back);
  }

  @Override protected void initData(Bundle savedInstanceState) {
    titleList.add("带安库存");
    titleList.add("开票清单");

    // Fragments pair with titleList by index, so both lists must keep the same order and length.
    fragmentsList.add(new DaiAnStockFragment());
    fragmentsList.add(new BillListFragment());

    adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), titleList, fragmentsList);
    viewDelegate.vpMessage.setAdapter(adapter);

    // Called after the adapter is set so the tabs are built from the pager's pages.
    viewDelegate.tabMessage.setupWithViewPager(viewDelegate.vpMessage);
  }

  @Override protected void onClick(int vId, View v) {
    switch (vId) {
      case R.id.title_bar_back:
        finish();
        break;
    }
  }
}
