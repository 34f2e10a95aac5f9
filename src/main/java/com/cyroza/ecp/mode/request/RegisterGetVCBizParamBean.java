/*
 * Wraps a single login name two levels deep, request then APP_REQUEST_SECURITY_PARAM, which Gson
 * writes as nested JSON objects keyed by the field names. The nesting and key names match
 * ForgetPWGetVCBizParamBean, but the two are separate types, so a change to one does not carry
 * over to the other.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class RegisterGetVCBizParamBean extends BaseBean {

    @Expose
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public void setRequest(RequestBean request) {
        this.request = request;
    }

    public static class RequestBean extends BaseBean {

        @Expose
        private APPREQUESTSECURITYPARAMBean APP_REQUEST_SECURITY_PARAM;

        public APPREQUESTSECURITYPARAMBean getAPP_REQUEST_SECURITY_PARAM() {
            return APP_REQUEST_SECURITY_PARAM;
        }

        public void setAPP_REQUEST_SECURITY_PARAM(APPREQUESTSECURITYPARAMBean APP_REQUEST_SECURITY_PARAM) {
            this.APP_REQUEST_SECURITY_PARAM = APP_REQUEST_SECURITY_PARAM;
        }

        public static class APPREQUESTSECURITYPARAMBean extends BaseBean {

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
