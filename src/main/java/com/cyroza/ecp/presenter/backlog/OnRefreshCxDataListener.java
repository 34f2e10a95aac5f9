/*
 * Callback contract for refreshing the purchase order count data.
 */
package com.cyroza.ecp.presenter.backlog;

/**
 * 刷新采购订单拉数数据
 */
public interface OnRefreshCxDataListener {
    void onRefreshData();
}
