/*
 * Builds the order-confirmation request as a tree of request beans, turns it into JSON with
 * GsonUtil and posts it through HttpUtils. The callback receives the raw reply, which can be
 * parsed back into this class so getResponse exposes its status and message.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.OrderConfirmBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

/**
 * Submits the confirmed quantities of one purchase order. The reply carries only a status and a
 * message; status is a String ("0" means accepted).
 */
public class OrderConfirmBean extends BaseBean {

    /**
     * Method name RequestUtils puts into the request body to pick the server operation.
     */
    private static final String bizMethod = "APP_BU_ORDER_CONFIRM";

    /**
     * Filled only by JSON parsing; null if the reply lacked a "response" object.
     */
    @Expose
    private ResponseEntity response;

    public ResponseEntity getResponse() {
        return response;
    }

    /**
     * Sends request.BU_ORDER_CONFIRM_PARAM{ORDER_CODE, CONFIRM_ITEMS} with the login ticket.
     */
    public static void request(OnRequestCallBack callBack, String orderCode,
                               List<OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity> items) {
        OrderConfirmBizParamBean bean = new OrderConfirmBizParamBean();
        OrderConfirmBizParamBean.RequestEntity requestEntity = new OrderConfirmBizParamBean.RequestEntity();
        bean.setRequest(requestEntity);
        // The beans mirror the JSON nesting request → BU_ORDER_CONFIRM_PARAM → ORDER_CODE and
        // CONFIRM_ITEMS; the param is attached before being filled, which works because only its
        // reference is stored.
        OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity param =
                new OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity();
        requestEntity.setBU_ORDER_CONFIRM_PARAM(param);
        param.setORDER_CODE(orderCode);
        param.setCONFIRM_ITEMS(items);

        // The true argument, unlike the login call's false, has the login ticket added to the
        // body.
        HttpUtils.post(callBack, null, RequestUtils.generateRequestBody(GsonUtil.objectToJson(bean), bizMethod, true));
    }

    /**
     * Status is text, so success is checked as "0".equals(status), not as a number.
     */
    public static class ResponseEntity extends BaseBean {
        @Expose
        private String status;
        @Expose
        private String message;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

    }
}
