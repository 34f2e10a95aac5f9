/*
 * Submits a new password for a login name. request() puts an APPSUBMITPASSWORDPARAMBean holding
 * the device id, login name and new password inside CommitNewPWBizParamBean. It serializes that
 * bean with GsonUtil and posts it via HttpUtils under APP_SUBMIT_PASSWORD with the flag false.
 * ResponseEntity models the reply down to APP_PARAM_RESULT.STATUS.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.CommitNewPWBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.mvp.model.BaseBean;

public class CommitNewPWBean extends BaseBean {

    private static final String bizMethod = "APP_SUBMIT_PASSWORD";

    public ResponseEntity response;

    public static void request(OnRequestCallBack callBack, String userName, String newPassword) {
        CommitNewPWBizParamBean commitNewPWBizParamBean = new CommitNewPWBizParamBean();

        CommitNewPWBizParamBean.RequestBean requestBean = new CommitNewPWBizParamBean.RequestBean();
        CommitNewPWBizParamBean.RequestBean.APPSUBMITPASSWORDPARAMBean appsubmitpasswordparamBean = new CommitNewPWBizParamBean.RequestBean.APPSUBMITPASSWORDPARAMBean();
        // The device value comes from SystemUtils.getUUID() at call time, not from the caller.
        appsubmitpasswordparamBean.setIMEI_CODE(SystemUtils.getUUID());
        appsubmitpasswordparamBean.setLOGIN_NAME(userName);
        appsubmitpasswordparamBean.setNEW_PASSWORD(newPassword);
        requestBean.setAPP_SUBMIT_PASSWORD_PARAM(appsubmitpasswordparamBean);
        commitNewPWBizParamBean.setRequest(requestBean);

        HttpUtils.post(callBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(commitNewPWBizParamBean), bizMethod, false));

    }

    public static class ResponseEntity extends BaseBean {
        /**
         * A String here, while ForgetPWGetVCBean and the query beans declare status as an int.
         */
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
