/*
 * Sends a registration through the "APP_REGISTRY" business method and models the reply. request
 * fills a RegisterBizParamBean param entity with the value from SystemUtils.getUUID() plus the
 * caller's login name, password, registry code and validation code. It serializes that tree with
 * GsonUtil and posts it via HttpUtils, and the result arrives on the callback. The reply nests
 * ResponseEntity, then DataEntityWrapper, then DataEntity, whose @SerializedName annotations map
 * upper-case JSON keys onto differently named Java fields.
 */
package com.cyroza.ecp.mode;

import android.text.TextUtils;

import com.cyroza.ecp.mode.request.RegisterBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.mvp.model.BaseBean;

public class RegisterBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    @Expose
    public ResponseEntity response;

    private static final String bizMethod = "APP_REGISTRY";

    /**
     * Arguments are passed on unchanged, with no empty-to-null step. strQCode becomes
     * REGISTRY_CODE and strVC becomes VALIDATE_CODE, while IMEI_CODE is taken from
     * SystemUtils.getUUID() rather than from any argument.
     */
    public static void request(OnRequestCallBack requestCallBack, String strUser, String strPwd, String strQCode, String strVC) {
        RegisterBizParamBean bizParamBean = new RegisterBizParamBean();
        RegisterBizParamBean.RequestEntity requestEntity = new RegisterBizParamBean.RequestEntity();
        bizParamBean.setRequest(requestEntity);
        RegisterBizParamBean.RequestEntity.GOPAPPREGISTRYPARAMEntity paramEntity = new RegisterBizParamBean.RequestEntity.GOPAPPREGISTRYPARAMEntity();
        requestEntity.setGOP_APP_REGISTRY_PARAM(paramEntity);
        paramEntity.setIMEI_CODE(SystemUtils.getUUID());
        paramEntity.setLOGIN_NAME(strUser);
        paramEntity.setPASSWORD(strPwd);
        paramEntity.setREGISTRY_CODE(strQCode);
        paramEntity.setVALIDATE_CODE(strVC);

        HttpUtils.post(requestCallBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(bizParamBean),
                        bizMethod,
                        false));
    }

    /**
     * Envelope whose status is a String here, unlike the int status used by the pay and
     * validation-code replies.
     */
    public static class ResponseEntity extends BaseBean {
        private static final long serialVersionUID = 1L;
        @Expose
        public String status;
        @Expose
        public String message;
        @Expose
        public String uuid;
        @Expose
        public DataEntityWrapper data;
    }

    public static class DataEntityWrapper extends BaseBean {

        /**
         * The reply's APP_PARAM_RESULT key lands in paramResult, so the result is read as
         * response.data.paramResult, and each step may be null.
         */
        @Expose
        @SerializedName("APP_PARAM_RESULT")
        public DataEntity paramResult;

    }

    public static class DataEntity extends BaseBean {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("STATUS")
        public String status;
        @Expose
        @SerializedName("USER_NAME")
        public String userName;
        @Expose
        @SerializedName("IM_ID")
        public String imUserId;
        @Expose
        @SerializedName("IM_TOKEN")
        public String imToken;
        @Expose
        @SerializedName("USER_FLAG")
        public String serviceFlag;
        @Expose
        @SerializedName("PUBLIC_FLAG")
        public String publicFlag;
        @Expose
        @SerializedName("TICKET")
        public String ticket;
        @Expose
        @SerializedName("TOKEN_VALIDITY")
        public String validate;

        /**
         * True only when both IM fields are non-null and non-empty. For example, imUserId "42"
         * with imToken "" gives false. STATUS, TICKET and the other fields are not consulted.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(imUserId) && !TextUtils.isEmpty(imToken);
        }
    }
}
