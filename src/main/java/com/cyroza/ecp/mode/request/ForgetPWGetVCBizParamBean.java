/*
 * Wraps a single login name two levels deep, request then APP_REQUEST_SECURITY_PARAM. Under Gson's
 * default naming this produces JSON shaped as request, then APP_REQUEST_SECURITY_PARAM, then
 * LOGIN_NAME.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class ForgetPWGetVCBizParamBean extends BaseBean {

    /**
     * If request is left null, Gson's default settings omit it and the body serializes as an empty
     * object, so set it before sending.
     */
    @Expose
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public void setRequest(RequestBean request) {
        this.request = request;
    }

    public static class RequestBean extends BaseBean{

        @Expose
        private APPREQUESTSECURITYPARAMBean APP_REQUEST_SECURITY_PARAM;

        public APPREQUESTSECURITYPARAMBean getAPP_REQUEST_SECURITY_PARAM() {
            return APP_REQUEST_SECURITY_PARAM;
        }

        public void setAPP_REQUEST_SECURITY_PARAM(APPREQUESTSECURITYPARAMBean APP_REQUEST_SECURITY_PARAM) {
            this.APP_REQUEST_SECURITY_PARAM = APP_REQUEST_SECURITY_PARAM;
        }

        public static class APPREQUESTSECURITYPARAMBean extends BaseBean{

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
