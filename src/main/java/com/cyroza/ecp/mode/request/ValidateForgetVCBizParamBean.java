/*
 * Builds a request that pairs a login name with a validate code, nested as request then
 * APP_VALIDATE_PARAM inside the outer bean, which Gson writes as nested JSON objects keyed by the
 * field names.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

/**
 * description: 忘记密码获取修改密码 请求bean
 */

public class ValidateForgetVCBizParamBean extends BaseBean {
    /**
     * Being static, this field is never written by Gson. It only pins the class's Java
     * serialization version number, which matters if instances are serialized through BaseBean.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public void setRequest(RequestBean request) {
        this.request = request;
    }

    public static class RequestBean extends BaseBean {
        private static final long serialVersionUID = 1L;

        @Expose
        private APPVALIDATEPARAMBean APP_VALIDATE_PARAM;

        public APPVALIDATEPARAMBean getAPP_VALIDATE_PARAM() {
            return APP_VALIDATE_PARAM;
        }

        public void setAPP_VALIDATE_PARAM(APPVALIDATEPARAMBean APP_VALIDATE_PARAM) {
            this.APP_VALIDATE_PARAM = APP_VALIDATE_PARAM;
        }

        public static class APPVALIDATEPARAMBean extends BaseBean {

            @Expose
            private String LOGIN_NAME;
            /**
             * VALIDATE_CODE is a String, so leading zeros survive; for example "0123" is sent as
             * "0123".
             */
            @Expose
            private String VALIDATE_CODE;

            public String getLOGIN_NAME() {
                return LOGIN_NAME;
            }

            public void setLOGIN_NAME(String LOGIN_NAME) {
                this.LOGIN_NAME = LOGIN_NAME;
            }

            public String getVALIDATE_CODE() {
                return VALIDATE_CODE;
            }

            public void setVALIDATE_CODE(String VALIDATE_CODE) {
                this.VALIDATE_CODE = VALIDATE_CODE;
            }
        }
    }
}
