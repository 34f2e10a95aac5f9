/*
 * Callback contract with eight methods, one per status action, each given the
 * DaiAnOrderInfo.DataItem row that was clicked; an implementer must supply all eight, even the
 * ones it ignores.
 */
package com.cyroza.ecp.listener;

import com.cyroza.baseapp.entity.DaiAnOrderInfo;

public interface OnStatusClickListener {

    void onStatusCLRClick(DaiAnOrderInfo.DataItem data);

    void onStatusCLAClick(DaiAnOrderInfo.DataItem data);

    void onStatusCCOClick(DaiAnOrderInfo.DataItem data);

    void onStatusDLClick(DaiAnOrderInfo.DataItem data);

    void onStatusExClick(DaiAnOrderInfo.DataItem data);

    void onStatusRTClick(DaiAnOrderInfo.DataItem data);

    void onStatusRVClick(DaiAnOrderInfo.DataItem data);

    void onStatusShortClick(DaiAnOrderInfo.DataItem data);

}
