/*
 * Builds the request body for confirming an order: one order code plus a list of item entries,
 * each with an order item code, a MER_CODE, an amount and a confirmed amount. The tree nests as
 * outer bean, request, BU_ORDER_CONFIRM_PARAM, then CONFIRM_ITEMS, and Gson writes the list as a
 * JSON array of objects keyed by the field names.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

/**
 * 订单确认dtos
 */

public class OrderConfirmBizParamBean extends BaseBean {

    @Expose
    private RequestEntity request;

    public RequestEntity getRequest() {
        return request;
    }

    public void setRequest(RequestEntity request) {
        this.request = request;
    }

    public static class RequestEntity extends BaseBean{

        @Expose
        private BUORDERCONFIRMPARAMEntity BU_ORDER_CONFIRM_PARAM;

        public BUORDERCONFIRMPARAMEntity getBU_ORDER_CONFIRM_PARAM() {
            return BU_ORDER_CONFIRM_PARAM;
        }

        public void setBU_ORDER_CONFIRM_PARAM(BUORDERCONFIRMPARAMEntity BU_ORDER_CONFIRM_PARAM) {
            this.BU_ORDER_CONFIRM_PARAM = BU_ORDER_CONFIRM_PARAM;
        }

        public static class BUORDERCONFIRMPARAMEntity extends BaseBean{

            @Expose
            private String ORDER_CODE;
            /**
             * Gson writes this list as a JSON array in list order. An empty list becomes [], while
             * a null list is omitted under default settings, so the two produce different JSON.
             */
            @Expose
            private List<CONFIRMITEMSEntity> CONFIRM_ITEMS;

            public String getORDER_CODE() {
                return ORDER_CODE;
            }

            public void setORDER_CODE(String ORDER_CODE) {
                this.ORDER_CODE = ORDER_CODE;
            }

            public List<CONFIRMITEMSEntity> getCONFIRM_ITEMS() {
                // Returns the stored list reference itself, so items added to it after setting
                // change what will be serialized.
                return CONFIRM_ITEMS;
            }

            public void setCONFIRM_ITEMS(List<CONFIRMITEMSEntity> CONFIRM_ITEMS) {
                this.CONFIRM_ITEMS = CONFIRM_ITEMS;
            }

            public static class CONFIRMITEMSEntity extends BaseBean{

                @Expose
                private String ORDER_ITEM_CODE;
                @Expose
                private String MER_CODE;
                /**
                 * Both amounts are strings, so each value is sent exactly as the caller formatted
                 * it; for example "2.50" stays "2.50", with no numeric check or rounding here.
                 */
                @Expose
                private String AMOUNT;
                @Expose
                private String CONFIRM_AMOUNT;

                public String getORDER_ITEM_CODE() {
                    return ORDER_ITEM_CODE;
                }

                public void setORDER_ITEM_CODE(String ORDER_ITEM_CODEB) {
                    this.ORDER_ITEM_CODE = ORDER_ITEM_CODEB;
                }

                public String getMER_CODE() {
                    return MER_CODE;
                }

                public void setMER_CODE(String MER_CODE) {
                    this.MER_CODE = MER_CODE;
                }

                public String getAMOUNT() {
                    return AMOUNT;
                }

                public void setAMOUNT(String AMOUNT) {
                    this.AMOUNT = AMOUNT;
                }

                public String getCONFIRM_AMOUNT() {
                    return CONFIRM_AMOUNT;
                }

                public void setCONFIRM_AMOUNT(String CONFIRM_AMOUNT) {
                    this.CONFIRM_AMOUNT = CONFIRM_AMOUNT;
                }
            }
        }
    }
}
