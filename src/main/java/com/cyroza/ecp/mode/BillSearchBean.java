/*
 * Builds and sends a bill query and models its reply. request() puts the caller's RequestParams in
 * a RequestEntity inside a fresh bean and turns the bean into JSON with GsonUtil.
 * RequestUtils.generateRequestBody then pairs that JSON with APP_BILL_QUERY and the flag true, and
 * HttpUtils.post sends it with the given callback. The reply types nest as ResponseEntity, then
 * DataEntity under "Bill_Query_Result", then a page wrapper holding the item list and the paging
 * ints.
 */
package com.cyroza.ecp.mode;

import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

public class BillSearchBean extends BaseBean {

    private static final String bizMethod = "APP_BILL_QUERY";

    @Expose
    private RequestEntity request;
    @Expose
    private ResponseEntity response;

    public RequestEntity getRequest() {
        return request;
    }

    public void setRequest(RequestEntity request) {
        this.request = request;
    }

    public ResponseEntity getResponse() {
        return response;
    }

    public void setResponse(ResponseEntity response) {
        this.response = response;
    }

    public static void request(OnRequestCallBack callBack, RequestParams param) {
        BillSearchBean bean = new BillSearchBean();
        RequestEntity entity = new RequestEntity();
        bean.setRequest(entity);
        // Setting params after linking the entity to the bean works because the bean holds a
        // reference; response stays null, since only the request half is filled.
        entity.params = param;
        // The JSON is built here, so the params object is read at this moment; true is the same
        // flag OrderSearchBean passes, while the password requests pass false.
        HttpUtils.post(callBack, null, RequestUtils.generateRequestBody(GsonUtil.objectToJson(bean), bizMethod, true));
    }


    public static class DataEntity extends BaseBean {

        /**
         * A mixed-case key, unlike the upper-case keys elsewhere in this class; it must be spelled
         * exactly for Gson to fill this field.
         */
        @Expose
        @SerializedName("Bill_Query_Result")
        public ResponseDataWrapperEntity wrapperEntity;


        /**
         * One page of results: the bill rows plus PAGE_NO, PAGE_SIZE and PAGE_COUNT as ints; items
         * is null if the reply omits ITEMS.
         */
        public static class ResponseDataWrapperEntity extends BaseBean {
            @Expose
            @SerializedName("ITEMS")
            public List<ResponseDataEntity> items;
            @Expose
            @SerializedName("PAGE_NO")
            public int pageIndex;
            @Expose
            @SerializedName("PAGE_SIZE")
            public int pageSize;
            @Expose
            @SerializedName("PAGE_COUNT")
            public int pageCount;
        }
    }

    public static class ResponseEntity extends BaseBean {
        /**
         * An int here, whereas CommitNewPWBean's reply carries status as a String.
         */
        @Expose
        public int status;
        @Expose
        public String message;
        @Expose
        public String uuid;
        @Expose
        public DataEntity data;
    }

    /**
     * Query filters keyed by the server's upper-case names; String filters left unset stay null,
     * but pageIndex is an int and so is 0 until set.
     */
    public static class RequestParams extends BaseBean {
        @Expose
        @SerializedName("BUYNO")
        public String buyerCode;
        @Expose
        @SerializedName("BLNO")
        public String billId;
        @Expose
        @SerializedName("DATE_FROM")
        public String startTime;
        @Expose
        @SerializedName("DATE_TO")
        public String endTime;
        @Expose
        @SerializedName("BILL_TYPE")//账单类型
        public String type;
        @Expose
        @SerializedName("PAGE_NO")
        public int pageIndex;
        @Expose
        @SerializedName("STATUS")//确认状态
        public String confirmState;
        @Expose
        @SerializedName("MATCHSTATUS")//勾兑状态
        public String checkState;
    }

    public static class RequestEntity extends BaseBean {

        @Expose
        @SerializedName("BILL_QUERY_PARAM")
        public RequestParams params;
    }


    /**
     * One bill row; every value, amounts and tax rate included, arrives as a String and must be
     * parsed before any arithmetic.
     */
    public static class ResponseDataEntity extends BaseBean {
        // 卖家编号
        @Expose
        @SerializedName("SELLNO")
        public String sellerCode;
        // 卖家名称
        @Expose
        @SerializedName("SELLNAME")
        public String sellerName;
        // 买家编号
        @Expose
        @SerializedName("BUYNO")
        public String buyerCode;
        // 买家名称
        @Expose
        @SerializedName("BUYNAME")
        public String buyerName;
        // 品类
        @Expose
        @SerializedName("BRANDCATENAME")
        public String category;
        // 品牌
        @Expose
        @SerializedName("BRANDNAME")
        public String brand;
        //账单编号
        @Expose
        @SerializedName("BLNO")
        public String billId;
        //税率
        @Expose
        @SerializedName("VATRATE")
        public String taxRate;
        //账单金额
        @Expose
        @SerializedName("VATAMT")
        public String blueCost;
        //创建日期
        @Expose
        @SerializedName("CREATEDATE")
        public String createDate;
        // 返利金额
        @Expose
        @SerializedName("REBATEAMT")
        public String rebateAMT;
        // 确认状态
        @Expose
        @SerializedName("STATUS")
        public String confirmState;
        // 勾兑状态
        @Expose
        @SerializedName("MATCHSTATUS")
        public String checkState;

    }
}
