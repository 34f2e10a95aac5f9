/*
 * Callback contract for refreshing the installation order count data.
 */
package com.cyroza.ecp.presenter.backlog;

/**
 * 刷新待安订单拉数数据
 */
public interface OnRefreshDADataListener {
    void onRefreshData();
}
