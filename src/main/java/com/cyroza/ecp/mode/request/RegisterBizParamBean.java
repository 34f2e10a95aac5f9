/*
 * Builds the registration request body: login name, registry code, password, IMEI code and
 * validate code sit in GOP_APP_REGISTRY_PARAM inside request inside the outer bean. Gson
 * serializes the filled tree into nested JSON objects keyed by the field names, and a field left
 * null is omitted under Gson's default settings instead of being sent as null.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class RegisterBizParamBean extends BaseBean {

    @Expose
    private RequestEntity request;

    public RequestEntity getRequest() {
        return request;
    }

    public void setRequest(RequestEntity request) {
        this.request = request;
    }

    public static class RequestEntity extends BaseBean {

        @Expose
        private GOPAPPREGISTRYPARAMEntity GOP_APP_REGISTRY_PARAM;

        public GOPAPPREGISTRYPARAMEntity getGOP_APP_REGISTRY_PARAM() {
            return GOP_APP_REGISTRY_PARAM;
        }

        public void setGOP_APP_REGISTRY_PARAM(GOPAPPREGISTRYPARAMEntity GOP_APP_REGISTRY_PARAM) {
            this.GOP_APP_REGISTRY_PARAM = GOP_APP_REGISTRY_PARAM;
        }

        public static class GOPAPPREGISTRYPARAMEntity extends BaseBean {

            /**
             * This parameter object carries five independent strings. Nothing here checks that
             * they are present or consistent, so the caller must validate them before calling the
             * setters.
             */
            @Expose
            private String LOGIN_NAME;
            @Expose
            private String REGISTRY_CODE;
            /**
             * PASSWORD goes into the JSON exactly as set, with no hashing or encoding in this
             * class.
             */
            @Expose
            private String PASSWORD;
            @Expose
            private String IMEI_CODE;
            @Expose
            private String VALIDATE_CODE;

            public String getVALIDATE_CODE() {
                return VALIDATE_CODE;
            }

            public void setVALIDATE_CODE(String VALIDATE_CODE) {
                this.VALIDATE_CODE = VALIDATE_CODE;
            }

            public String getLOGIN_NAME() {
                return LOGIN_NAME;
            }

            public void setLOGIN_NAME(String LOGIN_NAME) {
                this.LOGIN_NAME = LOGIN_NAME;
            }

            public String getREGISTRY_CODE() {
                return REGISTRY_CODE;
            }

            public void setREGISTRY_CODE(String REGISTRY_CODE) {
                this.REGISTRY_CODE = REGISTRY_CODE;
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
