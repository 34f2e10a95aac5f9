/*
 * Holds the nested request body sent to submit a new password: an outer object wraps one request,
 * which wraps one parameter object with a login name, the new password and an IMEI code. The tree
 * is filled from the inside out and then turned into JSON by Gson, with each level becoming a
 * nested JSON object.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class CommitNewPWBizParamBean extends BaseBean {

    @Expose
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public void setRequest(RequestBean requestBean) {
        this.request = requestBean;
    }

    public static class RequestBean extends BaseBean{

        /**
         * Gson uses the field name as the JSON key by default. This spelling, underscores and
         * capitals included, is therefore what goes on the wire, and renaming the field changes
         * the payload.
         */
        @Expose
        private APPSUBMITPASSWORDPARAMBean APP_SUBMIT_PASSWORD_PARAM;

        public APPSUBMITPASSWORDPARAMBean getAPP_SUBMIT_PASSWORD_PARAM() {
            return APP_SUBMIT_PASSWORD_PARAM;
        }

        public void setAPP_SUBMIT_PASSWORD_PARAM(APPSUBMITPASSWORDPARAMBean APP_SUBMIT_PASSWORD_PARAMBean) {
            this.APP_SUBMIT_PASSWORD_PARAM = APP_SUBMIT_PASSWORD_PARAMBean;
        }

        public static class APPSUBMITPASSWORDPARAMBean extends BaseBean{

            @Expose
            private String LOGIN_NAME;
            @Expose
            private String NEW_PASSWORD;
            @Expose
            private String IMEI_CODE;

            public String getLOGIN_NAME() {
                return LOGIN_NAME;
            }

            public void setLOGIN_NAME(String LOGIN_NAME) {
                this.LOGIN_NAME = LOGIN_NAME;
            }

            public String getNEW_PASSWORD() {
                return NEW_PASSWORD;
            }

            public void setNEW_PASSWORD(String NEW_PASSWORD) {
                this.NEW_PASSWORD = NEW_PASSWORD;
            }

            public String getIMEI_CODE() {
                return IMEI_CODE;
            }

            public void setIMEI_CODE(String IMEI_CODE) {
                this.IMEI_CODE = IMEI_CODE;
            }
        }
    }
}
