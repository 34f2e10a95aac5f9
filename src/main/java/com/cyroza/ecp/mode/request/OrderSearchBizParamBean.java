/*
 * Builds the request body for searching orders: status, page number, start and end time, and an
 * order code sit in BU_ORDER_QUERY_PARAM inside request inside the outer bean. Every value is a
 * String written as given, and any value left unset is dropped from Gson's default output rather
 * than sent as null.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class OrderSearchBizParamBean extends BaseBean {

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
        private BUORDERQUERYPARAMEntity BU_ORDER_QUERY_PARAM;

        public BUORDERQUERYPARAMEntity getBU_ORDER_QUERY_PARAM() {
            return BU_ORDER_QUERY_PARAM;
        }

        public void setBU_ORDER_QUERY_PARAM(BUORDERQUERYPARAMEntity BU_ORDER_QUERY_PARAM) {
            this.BU_ORDER_QUERY_PARAM = BU_ORDER_QUERY_PARAM;
        }

        public static class BUORDERQUERYPARAMEntity extends BaseBean{

            @Expose
            private String ORDER_STATUS;
            /**
             * PAGE_NO is a String, so page 2 is set as "2" and sent as the JSON string "2", not as
             * a number.
             */
            @Expose
            private String PAGE_NO;
            /**
             * No time format is enforced here, so the caller must format START_TIME and END_TIME
             * before setting them.
             */
            @Expose
            private String START_TIME;
            @Expose
            private String END_TIME;
            /**
             * ORDER_CODE can be set alone or together with the other filters. This class places no
             * rule on which combinations are filled.
             */
            @Expose
            private String ORDER_CODE;

            public String getORDER_STATUS() {
                return ORDER_STATUS;
            }

            public void setORDER_STATUS(String ORDER_STATUS) {
                this.ORDER_STATUS = ORDER_STATUS;
            }

            public String getPAGE_NO() {
                return PAGE_NO;
            }

            public void setPAGE_NO(String PAGE_NO) {
                this.PAGE_NO = PAGE_NO;
            }

            public String getSTART_TIME() {
                return START_TIME;
            }

            public void setSTART_TIME(String START_TIME) {
                this.START_TIME = START_TIME;
            }

            public String getEND_TIME() {
                return END_TIME;
            }

            public void setEND_TIME(String END_TIME) {
                this.END_TIME = END_TIME;
            }

            public String getORDER_CODE() {
                return ORDER_CODE;
            }

            public void setORDER_CODE(String ORDER_CODE) {
                this.ORDER_CODE = ORDER_CODE;
            }
        }
    }
}
