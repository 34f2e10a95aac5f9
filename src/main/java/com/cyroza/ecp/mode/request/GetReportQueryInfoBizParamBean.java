/*
 * Wraps one login name two levels deep, request then BU_REPORT_QUERY_PARAM, which Gson writes as
 * nested JSON objects keyed by those field names.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class GetReportQueryInfoBizParamBean extends BaseBean {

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
        private BUREPORTQUERYPARAMEntity BU_REPORT_QUERY_PARAM;

        public BUREPORTQUERYPARAMEntity getBU_REPORT_QUERY_PARAM() {
            return BU_REPORT_QUERY_PARAM;
        }

        public void setBU_REPORT_QUERY_PARAM(BUREPORTQUERYPARAMEntity BU_REPORT_QUERY_PARAM) {
            this.BU_REPORT_QUERY_PARAM = BU_REPORT_QUERY_PARAM;
        }

        public static class BUREPORTQUERYPARAMEntity extends BaseBean{
            /**
             * LOGIN_NAME is the only value in this request. It stays null until setLOGIN_NAME is
             * called, and Gson's default settings leave a null string out of the output.
             */
            @Expose
            private String LOGIN_NAME;

            public String getLOGIN_NAME() {
                return LOGIN_NAME;
            }

            public void setLOGIN_NAME(String LOGIN_NAME) {
                this.LOGIN_NAME = LOGIN_NAME;
            }
        }
    }
}
