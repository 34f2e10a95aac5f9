/*
 * Builds a report-query request for one login name, serializes it to JSON and posts it through
 * HttpUtils with the login ticket. The reply can be parsed into this class, where the nested
 * entities map the server's upper-case keys onto lower-case fields.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.request.GetReportQueryInfoBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.library.mvp.model.BaseBean;

/**
 * Asks for the address of the report-query page of a login name; the reply carries it in
 * response.data.BU_REPORT_QUERY_RESULT.REPORT_URL.
 */
public class ReportQueryBean extends BaseBean {

    /**
     * Server operation name passed into the request body.
     */
    private static final String bizMethod = "APP_BU_REPORT_QUERY";

    /**
     * Null when the reply has no "response"; each level below can also be null, so readers check
     * response, data and result in turn.
     */
    @Expose
    public ResponseEntity response;

    /**
     * Sends request.BU_REPORT_QUERY_PARAM{LOGIN_NAME} with the login ticket.
     */
    public static void request(OnRequestCallBack callBack, String loginName) {
        // The beans nest as request → BU_REPORT_QUERY_PARAM → LOGIN_NAME, matching the JSON sent.
        GetReportQueryInfoBizParamBean bean = new GetReportQueryInfoBizParamBean();
        GetReportQueryInfoBizParamBean.RequestEntity requestEntity = new GetReportQueryInfoBizParamBean.RequestEntity();
        bean.setRequest(requestEntity);
        GetReportQueryInfoBizParamBean.RequestEntity.BUREPORTQUERYPARAMEntity param =
                new GetReportQueryInfoBizParamBean.RequestEntity.BUREPORTQUERYPARAMEntity();
        requestEntity.setBU_REPORT_QUERY_PARAM(param);
        param.setLOGIN_NAME(loginName);

        HttpUtils.post(callBack, null, RequestUtils.generateRequestBody(GsonUtil.objectToJson(bean), bizMethod, true));
    }

    /**
     * Here status is a String, unlike in replies that compare it with 0.
     */
    public static class ResponseEntity extends BaseBean {
        @Expose
        public String status;
        @Expose
        public String message;
        @Expose
        public DataEntity data;
    }

    public static class DataEntity extends BaseBean {
        @Expose
        @SerializedName("BU_REPORT_QUERY_RESULT")
        public ResultEntity result;
    }

    /**
     * reportUrl is the address of the page to open; it is null when the key is absent.
     */
    public static class ResultEntity extends BaseBean {
        @Expose
        @SerializedName("REPORT_URL")
        public String reportUrl;
    }
}
