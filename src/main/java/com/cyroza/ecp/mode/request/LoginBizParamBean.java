/*
 * Builds the login request body: a login name, a password and an IMEI code sit in
 * GOP_APP_LOGIN_PARAM, which sits in request, which sits in the outer bean. Gson serializes the
 * filled tree into nested JSON objects named after the fields, so each level must be set before
 * conversion or that branch is missing.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class LoginBizParamBean extends BaseBean {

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
        private GOPAPPLOGINPARAMEntity GOP_APP_LOGIN_PARAM;

        public GOPAPPLOGINPARAMEntity getGOP_APP_LOGIN_PARAM() {
            return GOP_APP_LOGIN_PARAM;
        }

        public void setGOP_APP_LOGIN_PARAM(GOPAPPLOGINPARAMEntity GOP_APP_LOGIN_PARAM) {
            this.GOP_APP_LOGIN_PARAM = GOP_APP_LOGIN_PARAM;
        }

        public static class GOPAPPLOGINPARAMEntity extends BaseBean{

            @Expose
            private String LOGIN_NAME;
            /**
             * The password is held as a plain String and written into the JSON exactly as set, so
             * any hashing or encoding has to happen before setPASSWORD.
             */
            @Expose
            private String PASSWORD;
            @Expose
            private String IMEI_CODE;

            public String getLOGIN_NAME() {
                return LOGIN_NAME;
            }

            public void setLOGIN_NAME(String LOGIN_NAME) {
                this.LOGIN_NAME = LOGIN_NAME;
            }

            public String getPASSWORD() {
                return PASSWORD;
            }

            public void setPASSWORD(String PASSWORD) {
                this.PASSWORD = PASSWORD;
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
