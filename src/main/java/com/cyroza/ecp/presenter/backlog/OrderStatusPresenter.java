/*
 * Turns the status buttons of an order row into status-change requests. Each handler shows a
 * dialog for the row. On confirm it builds a DaiAnOrderStatusInfo.Request with an action code (EX,
 * SHORT, DL, RV, RT, CCO, CLA or CLR) and one OrderItems entry, then posts it with
 * postDataRequest. Requests go out through the mWebApi field of the OrderDaiAnListActivity passed
 * in. A change that succeeds without per-item errors makes that activity reload its first page.
 * The row's ptsbj value decides which dialog the EX and DL actions use.
 */
package com.cyroza.ecp.presenter.backlog;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.baseapp.entity.DaiAnOrderStatusInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.ecp.dialog.DLDialog;
import com.cyroza.ecp.dialog.ExDCDialog;
import com.cyroza.ecp.dialog.ExKDDialog;
import com.cyroza.ecp.dialog.OrderStatusDialog;
import com.cyroza.ecp.listener.OnStatusClickListener;
import com.cyroza.module.im.utils.DateUtils;
import com.cyroza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

class OrderStatusPresenter implements OnStatusClickListener {
    /**
     * The list activity this presenter drives: its progress and update dialogs, its web service
     * and its page reload.
     */
    private OrderDaiAnListActivity content;

    /**
     * The context is cast to OrderDaiAnListActivity, so passing any other activity throws
     * ClassCastException here.
     */
    public OrderStatusPresenter(AppCompatActivity context) {
        content = (OrderDaiAnListActivity) context;
    }

    // 派送
    @Override
    public void onStatusExClick(DaiAnOrderInfo.DataItem dataItem) {
        // For ptsbj "0" an ExDCDialog gathers psName, psTel, azName and azTel, which go into the
        // EX request. The three checks are separate ifs but compare one string to distinct values,
        // so at most one dialog opens; any other ptsbj opens none.
        if ("0".equals(dataItem.ptsbj)) {
            ExDCDialog dialog = new ExDCDialog(content);
            dialog.setOnConfirmListener((psName, psTel, azName, azTel) -> {
                sendExData(dataItem, psName, psTel, azName, azTel);
            });
            dialog.show();

        }
        // For ptsbj "1" an ExKDDialog supplies four values that become the kd and logistics fields
        // of the EX request.
        if ("1".equals(dataItem.ptsbj)) {
            ExKDDialog dialog = new ExKDDialog(content);
            dialog.setOnConfirmListener((type, code, trackingNumber, deliveryType) -> {
                sendLogisticsExData(dataItem, type, code, trackingNumber, deliveryType);
            });
            dialog.show();

        }
        // For ptsbj "2" a plain confirmation sends EX with only the orderItemCode.
        if ("2".equals(dataItem.ptsbj)) {
            // 发货
            OrderStatusDialog dialog = new OrderStatusDialog(content);
            dialog.showDialog()
                    .setOrderCode(dataItem.orderCode)
                    .setOrderItemCode(dataItem.orderItemCode)
                    .setOrderTitle("发货")
                    .setConfirmListener(() -> {
                        sendExData(dataItem);
                    });
        }
    }

    /**
     * 物流
     */
    private void sendLogisticsExData(DaiAnOrderInfo.DataItem item, String type, String code, String trackingNumber, String deliveryType) {
        // Maps the dialog values in order: type to kdName, code to kdCode, trackingNumber to
        // kdOrderCode and deliveryType to logisticsCode.
        DaiAnOrderStatusInfo.Request requestData = obtainRequest(item, "EX");
        DaiAnOrderStatusInfo.OrderItems orderItems = obtainRequestItem(item);
        orderItems.kdName = type;
        orderItems.kdCode = code;
        orderItems.kdOrderCode = trackingNumber;
        orderItems.logisticsCode = deliveryType;
        requestData.orderList = obtainRequestList(orderItems);
        postDataRequest(requestData);
    }

    /**
     * 配送
     */
    private void sendExData(DaiAnOrderInfo.DataItem item, String psName, String psTel, String azName, String azTel) {
        // Same EX action as the confirm-only overload, plus the four ps and az fields from
        // ExDCDialog.
        DaiAnOrderStatusInfo.Request requestData = obtainRequest(item, "EX");

        DaiAnOrderStatusInfo.OrderItems orderItems = obtainRequestItem(item);
        orderItems.psName = psName;
        orderItems.psTel = psTel;
        orderItems.azName = azName;
        orderItems.azTel = azTel;

        requestData.orderList = obtainRequestList(orderItems);
        postDataRequest(requestData);
    }

    /**
     * Bare EX request carrying nothing but the row's orderItemCode.
     */
    private void sendExData(DaiAnOrderInfo.DataItem item) {
        DaiAnOrderStatusInfo.Request requestData = obtainRequest(item, "EX");
        requestData.orderList = obtainRequestList(obtainRequestItem(item));
        postDataRequest(requestData);
    }

    // 安装码重发
    @Override
    public void onStatusShortClick(DaiAnOrderInfo.DataItem dataItem) {
        // On confirm this posts action SHORT with only the orderItemCode, whatever ptsbj is.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("安装码重发")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "SHORT");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    // 安装结果
    @Override
    public void onStatusDLClick(DaiAnOrderInfo.DataItem dataItem) {
        // For ptsbj "0", DLDialog returns a string that is sent as setupCode with action DL.
        if ("0".equals(dataItem.ptsbj)) {
            DLDialog dialog = new DLDialog(content);
            dialog.setOnConfirmListener(s -> sendDlData(dataItem, s));
            dialog.show();
        }

        if ("1".equals(dataItem.ptsbj)) {
            OrderStatusDialog dialog = new OrderStatusDialog(content);
            dialog.showDialog()
                    .setOrderCode(dataItem.orderCode)
                    .setOrderItemCode(dataItem.orderItemCode)
                    .setOrderTitle("妥投")
                    .setConfirmListener(() -> {
                        // Passing an empty string makes sendDlData leave setupCode unset, so this
                        // DL request carries only the orderItemCode.
                        sendDlData(dataItem, "");
                    });
        }
    }

    /**
     * 妥投
     */
    private void sendDlData(DaiAnOrderInfo.DataItem item, String s) {
        DaiAnOrderStatusInfo.Request requestData = obtainRequest(item, "DL");
        DaiAnOrderStatusInfo.OrderItems orderItems = obtainRequestItem(item);
        orderItems.orderItemCode = item.orderItemCode;
        // An empty or null s leaves setupCode unassigned rather than sending an empty value.
        if (!TextUtils.isEmpty(s)) orderItems.setupCode = s;

        requestData.orderList = obtainRequestList(orderItems);
        postDataRequest(requestData);
    }

    // 拒收
    @Override
    public void onStatusRVClick(DaiAnOrderInfo.DataItem dataItem) {
        // RV, RT, CCO, CLA and CLR below all follow this shape: a titled confirmation, then one
        // request whose only item field is the orderItemCode.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("拒收")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "RV");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    // 拒绝入库
    @Override
    public void onStatusRTClick(DaiAnOrderInfo.DataItem dataItem) {
        // Confirming sends action RT for this row.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("拒绝入库")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "RT");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    // 退单确认入库
    @Override
    public void onStatusCCOClick(DaiAnOrderInfo.DataItem dataItem) {
        // Confirming sends action CCO for this row.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("退单确认入库")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "CCO");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    // 同意取消
    @Override
    public void onStatusCLAClick(DaiAnOrderInfo.DataItem dataItem) {
        // Confirming sends action CLA for this row.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("同意取消")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "CLA");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    // 拒绝取消
    @Override
    public void onStatusCLRClick(DaiAnOrderInfo.DataItem dataItem) {
        // Confirming sends action CLR for this row.
        OrderStatusDialog dialog = new OrderStatusDialog(content);
        dialog.showDialog()
                .setOrderCode(dataItem.orderCode)
                .setOrderItemCode(dataItem.orderItemCode)
                .setOrderTitle("拒绝取消")
                .setConfirmListener(() -> {
                    DaiAnOrderStatusInfo.Request requestData = obtainRequest(dataItem, "CLR");
                    requestData.orderList = obtainRequestList(obtainRequestItem(dataItem));
                    postDataRequest(requestData);
                });
    }

    /**
     * Builds the shared request header. The row must have at least one entry in orderItems,
     * because suppCode is taken from the first one.
     */
    private DaiAnOrderStatusInfo.Request obtainRequest(DaiAnOrderInfo.DataItem dataItem, String action) {
        DaiAnOrderStatusInfo.Request requestData = new DaiAnOrderStatusInfo.Request();
        requestData.suppCode = dataItem.orderItems.get(0).suppCode;
        requestData.action = action;
        // executeTime is text that DateUtils.getDate produces with the pattern yyyy-MM-dd
        // HH:mm:ss.
        requestData.executeTime = DateUtils.getDate("yyyy-MM-dd HH:mm:ss");
        return requestData;
    }

    /**
     * Every request item starts with just the row's orderItemCode; callers add action-specific
     * fields afterwards.
     */
    private DaiAnOrderStatusInfo.OrderItems obtainRequestItem(DaiAnOrderInfo.DataItem dataItem) {
        DaiAnOrderStatusInfo.OrderItems orderItems = new DaiAnOrderStatusInfo.OrderItems();
        orderItems.orderItemCode = dataItem.orderItemCode;
        return orderItems;
    }

    /**
     * Wraps one item in a fresh list, so each status request carries exactly one order item.
     */
    private List<DaiAnOrderStatusInfo.OrderItems> obtainRequestList(DaiAnOrderStatusInfo.OrderItems orderItems) {
        List<DaiAnOrderStatusInfo.OrderItems> orderItemsList = new ArrayList<>();
        orderItemsList.add(orderItems);
        return orderItemsList;
    }

    /**
     * Shows the activity's progress dialog, sends the request and reacts to the reply. It is
     * package-private, so other code in this package can post a request it has already built.
     */
    void postDataRequest(DaiAnOrderStatusInfo.Request requestData) {
        content.showProgressDlg();
        content.mWebApi.orderStatusExecute(requestData, new IResponseListener<DaiAnOrderStatusInfo.ResponseDataDicInfo>() {
            @Override
            public void onSuccess(DaiAnOrderStatusInfo.ResponseDataDicInfo rsp) {
                content.dismissProgressDlg();
                // A null reply or a null response only closes the progress dialog.
                if (rsp != null && rsp.response != null) {
                    if (rsp.response.isSuccess()) {
                        // A successful reply without data ends silently, with no message and no
                        // reload.
                        if (rsp.response.data == null) {
                            return;
                        }
                        DaiAnOrderStatusInfo.Response response =
                                rsp.response.data.bizData;
                        List<DaiAnOrderStatusInfo.DataItem> dataItems = response.dataItems;
                        // No per-item entries means the change is treated as done: response.msg is
                        // toasted and the activity reloads page 1, which also puts it back in
                        // replace mode. Otherwise only the first item's errorMsg is shown in the
                        // update dialog, and the list is not refreshed.
                        if (dataItems == null || dataItems.isEmpty()) {
                            ToastUtil.showToast(content, response.msg);
                            content.getDaiAnData(1);
                        } else
                            content.showUpdateDlg(dataItems.get(0).errorMsg);

                    } else {
                        // A failed reply shows the service's message in the update dialog, and
                        // nothing reloads.
                        content.showUpdateDlg(rsp.response.message);
                    }
                }
            }

            @Override
            public void onError(String error_info, String error_code) {
                // A network error only closes the progress dialog; the user gets no message and
                // the list is not reloaded.
                content.dismissProgressDlg();
            }
        });
    }

}
