/*
 * Checks a login name and validation code through the "APP_VALIDATE" business method. request puts
 * both values into an APPVALIDATEPARAMBean under a RequestBean, serializes the
 * ValidateForgetVCBizParamBean with GsonUtil, posts it via HttpUtils and leaves the outcome to the
 * callback. The reply has the same envelope, data node and APP_PARAM_RESULT.STATUS path as
 * RegisterGetVCBean, but here the envelope status is a String.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.ValidateForgetVCBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.mvp.model.BaseBean;

/**
 * 验证
 */

public class ValidateForgetVCBean extends BaseBean {

    public ResponseEntity response;

    private static final String bizMethod = "APP_VALIDATE";

    /**
     * user and vc are passed on exactly as given; a null or empty value is not checked here.
     */
    public static void request(OnRequestCallBack requestCallBack, String user, String vc) {
        ValidateForgetVCBizParamBean bizParamBean = new ValidateForgetVCBizParamBean();
        ValidateForgetVCBizParamBean.RequestBean requestEntity = new ValidateForgetVCBizParamBean.RequestBean();
        bizParamBean.setRequest(requestEntity);

        ValidateForgetVCBizParamBean.RequestBean.APPVALIDATEPARAMBean paramEntity = new ValidateForgetVCBizParamBean.RequestBean.APPVALIDATEPARAMBean();
        paramEntity.setLOGIN_NAME(user);
        paramEntity.setVALIDATE_CODE(vc);
        requestEntity.setAPP_VALIDATE_PARAM(paramEntity);

        HttpUtils.post(requestCallBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(bizParamBean),
                        bizMethod,
                        false));
    }

    public static class ResponseEntity extends BaseBean {
        public String status;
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
