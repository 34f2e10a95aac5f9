package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.LoginBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.mvp.model.BaseBean;

/**
 * Logs in with a login name and password. The reply has the same shape as the registration
 * reply: response.data.APP_PARAM_RESULT is the RegisterBean.DataEntity kept as the login ticket.
 */
public class LoginBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private static final String bizMethod = "APP_LOGIN";

    /**
     * The reply is parsed into RegisterBean's type, so a change there changes how a login reply is
     * read.
     */
    @Expose
    public RegisterBean.ResponseEntity response;

    /**
     * Sends request.GOP_APP_LOGIN_PARAM{LOGIN_NAME, PASSWORD, IMEI_CODE} without a ticket; the
     * password is sent as given.
     */
    public static void request(OnRequestCallBack requestCallBack, String strUser, String strPwd) {
        LoginBizParamBean bizParamBean = new LoginBizParamBean();
        LoginBizParamBean.RequestEntity requestEntity = new LoginBizParamBean.RequestEntity();
        bizParamBean.setRequest(requestEntity);
        LoginBizParamBean.RequestEntity.GOPAPPLOGINPARAMEntity paramEntity = new LoginBizParamBean.RequestEntity.GOPAPPLOGINPARAMEntity();
        requestEntity.setGOP_APP_LOGIN_PARAM(paramEntity);
        paramEntity.setLOGIN_NAME(strUser);
        paramEntity.setPASSWORD(strPwd);
        paramEntity.setIMEI_CODE(SystemUtils.getUUID());

        // The false flag sends no ticket, since logging in is what gives one. The body is built
        // from JSON at once, so later changes to the beans do not reach it.
        HttpUtils.post(requestCallBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(bizParamBean),
                        bizMethod,
                        false));
    }
}
