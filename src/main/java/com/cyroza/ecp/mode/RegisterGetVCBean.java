/*
 * Requests a validation code for a login name through the "APP_REQUEST_VALIDATE_CODE" business
 * method and models the reply. request wraps the single user argument in an
 * APPREQUESTSECURITYPARAMBean, attaches it to a RequestBean and then to the
 * RegisterGetVCBizParamBean. It serializes that tree with GsonUtil and posts it via HttpUtils, and
 * the outcome reaches the caller only on the callback.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.RegisterGetVCBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class RegisterGetVCBean extends BaseBean {

    @Expose
    public ResponseEntity response;

    private static final String bizMethod = "APP_REQUEST_VALIDATE_CODE";

    /**
     * user is stored as given, with no empty or null check.
     */
    public static void request(OnRequestCallBack requestCallBack, String user) {
        RegisterGetVCBizParamBean bizParamBean = new RegisterGetVCBizParamBean();
        RegisterGetVCBizParamBean.RequestBean requestBean = new RegisterGetVCBizParamBean.RequestBean();
        RegisterGetVCBizParamBean.RequestBean.APPREQUESTSECURITYPARAMBean paramEntity = new RegisterGetVCBizParamBean.RequestBean.APPREQUESTSECURITYPARAMBean();
        paramEntity.setLOGIN_NAME(user);
        requestBean.setAPP_REQUEST_SECURITY_PARAM(paramEntity);
        bizParamBean.setRequest(requestBean);

        HttpUtils.post(requestCallBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(bizParamBean),
                        bizMethod,
                        false));
    }

    public static class ResponseEntity extends BaseBean {
        /**
         * status is an int here, while RegisterBean's envelope reads it as a String. An absent key
         * leaves 0.
         */
        @Expose
        public int status;
        @Expose
        public String message;
        @Expose
        public String uuid;
        @Expose
        public DataEntity data;

        public static class DataEntity extends BaseBean {
            @Expose
            public APPPARAMRESULTEntity APP_PARAM_RESULT;

            public static class APPPARAMRESULTEntity extends BaseBean {
                /**
                 * This inner STATUS is a String and is separate from the envelope's int status.
                 */
                @Expose
                public String STATUS;
            }
        }
    }
}
