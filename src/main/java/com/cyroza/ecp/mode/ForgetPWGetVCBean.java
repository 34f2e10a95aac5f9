/*
 * Sends the APP_REQUEST_SECURITY request for a login name. request() puts the name in an
 * APPREQUESTSECURITYPARAMBean inside ForgetPWGetVCBizParamBean, serializes it with GsonUtil, and
 * posts it via HttpUtils with the flag false and the caller's callback. ResponseEntity mirrors the
 * reply with an int status and a nested APP_PARAM_RESULT.STATUS string.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.ForgetPWGetVCBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.mvp.model.BaseBean;

public class ForgetPWGetVCBean extends BaseBean {

    private static final String bizMethod = "APP_REQUEST_SECURITY";

    public ResponseEntity response;

    public static void request(OnRequestCallBack callBack, String userName) {
        ForgetPWGetVCBizParamBean forgetPWGetVCBizParamBean = new ForgetPWGetVCBizParamBean();

        ForgetPWGetVCBizParamBean.RequestBean requestBean = new ForgetPWGetVCBizParamBean.RequestBean();
        ForgetPWGetVCBizParamBean.RequestBean.APPREQUESTSECURITYPARAMBean appsecurityparamBean = new ForgetPWGetVCBizParamBean.RequestBean.APPREQUESTSECURITYPARAMBean();
        // Only the login name is set; this builder sets no device id, unlike CommitNewPWBean's
        // request.
        appsecurityparamBean.setLOGIN_NAME(userName);
        requestBean.setAPP_REQUEST_SECURITY_PARAM(appsecurityparamBean);
        forgetPWGetVCBizParamBean.setRequest(requestBean);

        HttpUtils.post(callBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(forgetPWGetVCBizParamBean), bizMethod, false));

    }

    public static class ResponseEntity extends BaseBean {
        public int status;
        public String message;
        public String uuid;
        public DataEntity data;

        public static class DataEntity extends BaseBean {
            public APPPARAMRESULTEntity APP_PARAM_RESULT;

            public static class APPPARAMRESULTEntity extends BaseBean {
                public String STATUS;
            }
        }
    }
}
