/*
 * Queries payment proposals through the "APP_PAY_QUERY" business method and models the paged
 * reply. The static request method builds a PaySuggestBizParamBean tree (bean, request entity,
 * param entity), serializes it with GsonUtil, wraps the JSON with RequestUtils.generateRequestBody
 * and posts it through HttpUtils. The outcome reaches the caller only through the
 * OnRequestCallBack. The reply is described by nested classes: PaySuggestBean holds a
 * ResponseEntity with status, message, uuid and data; data holds one PAYPROPOSALEntity with paging
 * counters and an ITEMS list of ITEMSEntity rows. Each request builds fresh objects, so calls
 * share no state.
 */
package com.cyroza.ecp.mode;

import android.text.TextUtils;

import com.cyroza.ecp.mode.request.PaySuggestBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

/**
 * Top-level reply holder that also hosts the static request method; its only instance state is the
 * response envelope below.
 */
public class PaySuggestBean extends BaseBean {

    /**
     * No initializer, so this stays null until a deserialized reply fills it, and getResponse
     * returns it without any fallback.
     */
    @Expose
    private ResponseEntity response;

    public ResponseEntity getResponse() {
        return response;
    }

    public void setResponse(ResponseEntity response) {
        this.response = response;
    }

    /**
     * Business method identifier handed to RequestUtils.generateRequestBody with every request
     * this class sends.
     */
    private static final String bizMethod = "APP_PAY_QUERY";

    /**
     * Builds and sends one query. Every filter except pageNo goes through TextUtils.isEmpty, which
     * is true for both null and "", so either arrives in the param entity as null. For example,
     * sellNo "" becomes null while pageNo "" stays "". The method returns nothing; results and
     * failures come back only on requestCallBack.
     */
    public static void request(OnRequestCallBack requestCallBack, String buyNo, String payforKey, String sellNo, String dateForm, String dateTo, String pageNo) {

        // Empty becomes null here and in the four checks below, so a blank filter and an absent
        // one serialize the same way.
        if (TextUtils.isEmpty(buyNo)) {
            buyNo = null;
        }
        if (TextUtils.isEmpty(payforKey)) {
            payforKey = null;
        }
        if (TextUtils.isEmpty(sellNo)) {
            sellNo = null;
        }
        if (TextUtils.isEmpty(dateForm)) {
            dateForm = null;
        }
        if (TextUtils.isEmpty(dateTo)) {
            dateTo = null;
        }
        // The three objects are linked by reference, so attaching request to the bean before
        // paramEntity is filled is harmless. Everything only has to be in place before the
        // objectToJson call below.
        PaySuggestBizParamBean bizParamBean = new PaySuggestBizParamBean();
        PaySuggestBizParamBean.RequestEntity request = new PaySuggestBizParamBean.RequestEntity();
        bizParamBean.setRequest(request);
        PaySuggestBizParamBean.RequestEntity.GOMEPAYPROPOSALPARAMEntity paramEntity = new PaySuggestBizParamBean.RequestEntity.GOMEPAYPROPOSALPARAMEntity();
        // dateForm is what feeds DATE_FROM. The parameter order (buyNo, payforKey, sellNo,
        // dateForm, dateTo, pageNo) differs from the setter order here, which has no effect
        // because each value goes to its own setter.
        paramEntity.setBUY_NO(buyNo);
        paramEntity.setPAYFOR_KEY(payforKey);
        // pageNo skips the empty-to-null step and is stored exactly as passed, whether null, empty
        // or a number string.
        paramEntity.setPAGE_NO(pageNo);
        paramEntity.setDATE_FROM(dateForm);
        paramEntity.setDATE_TO(dateTo);
        paramEntity.setSELL_NO(sellNo);
        // This link puts the filled filters inside the tree that gets serialized.
        request.setGOME_PAYP_ROPOSAL_PARAM(paramEntity);

        // The whole bizParamBean becomes one JSON string first, then is wrapped together with the
        // method name and the flag true. The other request beans in this package pass false for
        // that flag. The second argument to HttpUtils.post is null.
        HttpUtils.post(requestCallBack,
                null,
                RequestUtils.generateRequestBody(GsonUtil.objectToJson(bizParamBean),
                        bizMethod,
                        true));
    }

    /**
     * Reply envelope. Its status is read as an int, while RegisterBean's envelope reads status as
     * a String, so the two envelope classes are not interchangeable.
     */
    public static class ResponseEntity extends BaseBean {
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public DataEntity getData() {
            return data;
        }

        public void setData(DataEntity data) {
            this.data = data;
        }

        /**
         * Keys absent from the reply leave int fields at 0 and object fields at null. A status of
         * 0 can therefore mean a zero status or no status key at all.
         */
        @Expose
        private int status;
        @Expose
        private String message;
        @Expose
        private String uuid;
        @Expose
        private DataEntity data;

        /**
         * Holds a single PAYPROPOSAL node. Callers reach the rows through
         * getResponse().getData().getPAYPROPOSAL().getITEMS(), and any step in that chain can be
         * null.
         */
        public static class DataEntity extends BaseBean {
            public PAYPROPOSALEntity getPAYPROPOSAL() {
                return PAYPROPOSAL;
            }

            public void setPAYPROPOSAL(PAYPROPOSALEntity PAYPROPOSAL) {
                this.PAYPROPOSAL = PAYPROPOSAL;
            }

            @Expose
            private PAYPROPOSALEntity PAYPROPOSAL;

            /**
             * Paging block. The four counters are kept as the server sends them; nothing here
             * computes them or checks them against each other or against ITEMS.size().
             */
            public static class PAYPROPOSALEntity extends BaseBean {
                public int getPAGE_NO() {
                    return PAGE_NO;
                }

                public void setPAGE_NO(int PAGE_NO) {
                    this.PAGE_NO = PAGE_NO;
                }

                public int getPAGE_SIZE() {
                    return PAGE_SIZE;
                }

                public void setPAGE_SIZE(int PAGE_SIZE) {
                    this.PAGE_SIZE = PAGE_SIZE;
                }

                public int getRECORD_COUNT() {
                    return RECORD_COUNT;
                }

                public void setRECORD_COUNT(int RECORD_COUNT) {
                    this.RECORD_COUNT = RECORD_COUNT;
                }

                public int getPAGE_COUNT() {
                    return PAGE_COUNT;
                }

                public void setPAGE_COUNT(int PAGE_COUNT) {
                    this.PAGE_COUNT = PAGE_COUNT;
                }

                public List<ITEMSEntity> getITEMS() {
                    return ITEMS;
                }

                public void setITEMS(List<ITEMSEntity> ITEMS) {
                    this.ITEMS = ITEMS;
                }

                /**
                 * PAGE_NO comes back as an int, although the request side takes the page number as
                 * a String.
                 */
                @Expose
                private int PAGE_NO;
                @Expose
                private int PAGE_SIZE;
                @Expose
                private int RECORD_COUNT;
                @Expose
                private int PAGE_COUNT;
                /**
                 * Null when the reply has no ITEMS key, which is different from an empty list, so
                 * readers need both checks.
                 */
                @Expose
                private List<ITEMSEntity> ITEMS;

                /**
                 * One row of the proposal list. Every field is a String kept exactly as received,
                 * so no numeric conversion happens during deserialization; a reader who needs
                 * AMOUNT16 or AMOUNT17 as numbers parses them itself.
                 */
                public static class ITEMSEntity extends BaseBean {
                    public String getBUYNO() {
                        return BUYNO;
                    }

                    public void setBUYNO(String BUYNO) {
                        this.BUYNO = BUYNO;
                    }

                    public String getSELLNO() {
                        return SELLNO;
                    }

                    public void setSELLNO(String SELLNO) {
                        this.SELLNO = SELLNO;
                    }

                    public String getPAYFOR_KEY() {
                        return PAYFOR_KEY;
                    }

                    public void setPAYFOR_KEY(String PAYFOR_KEY) {
                        this.PAYFOR_KEY = PAYFOR_KEY;
                    }

                    public String getABTNR() {
                        return ABTNR;
                    }

                    public void setABTNR(String ABTNR) {
                        this.ABTNR = ABTNR;
                    }

                    public String getPRDHA() {
                        return PRDHA;
                    }

                    public void setPRDHA(String PRDHA) {
                        this.PRDHA = PRDHA;
                    }

                    public String getGJAHR() {
                        return GJAHR;
                    }

                    public void setGJAHR(String GJAHR) {
                        this.GJAHR = GJAHR;
                    }

                    public String getAMOUNT16() {
                        return AMOUNT16;
                    }

                    public void setAMOUNT16(String AMOUNT16) {
                        this.AMOUNT16 = AMOUNT16;
                    }

                    public String getAMOUNT17() {
                        return AMOUNT17;
                    }

                    public void setAMOUNT17(String AMOUNT17) {
                        this.AMOUNT17 = AMOUNT17;
                    }

                    public String getSTATUS1() {
                        return STATUS1;
                    }

                    public void setSTATUS1(String STATUS1) {
                        this.STATUS1 = STATUS1;
                    }

                    public String getCJDAT() {
                        return CJDAT;
                    }

                    public void setCJDAT(String CJDAT) {
                        this.CJDAT = CJDAT;
                    }

                    public String getSTATUS2() {
                        return STATUS2;
                    }

                    public void setSTATUS2(String STATUS2) {
                        this.STATUS2 = STATUS2;
                    }

                    public String getOADAT() {
                        return OADAT;
                    }

                    public void setOADAT(String OADAT) {
                        this.OADAT = OADAT;
                    }

                    public String getSTATUS3() {
                        return STATUS3;
                    }

                    public void setSTATUS3(String STATUS3) {
                        this.STATUS3 = STATUS3;
                    }

                    public String getFKDAT() {
                        return FKDAT;
                    }

                    public void setFKDAT(String FKDAT) {
                        this.FKDAT = FKDAT;
                    }

                    public String getSTATUS4() {
                        return STATUS4;
                    }

                    public void setSTATUS4(String STATUS4) {
                        this.STATUS4 = STATUS4;
                    }

                    public String getDJDAT() {
                        return DJDAT;
                    }

                    public void setDJDAT(String DJDAT) {
                        this.DJDAT = DJDAT;
                    }

                    public String getSTATUS() {
                        return STATUS;
                    }

                    public void setSTATUS(String STATUS) {
                        this.STATUS = STATUS;
                    }

                    public String getFLAG() {
                        return FLAG;
                    }

                    public void setFLAG(String FLAG) {
                        this.FLAG = FLAG;
                    }

                    public String getPLMS() {
                        return PLMS;
                    }

                    public void setPLMS(String PLMS) {
                        this.PLMS = PLMS;
                    }

                    public String getPPMS() {
                        return PPMS;
                    }

                    public void setPPMS(String PPMS) {
                        this.PPMS = PPMS;
                    }

                    public String getBUYNAME() {
                        return BUYNAME;
                    }

                    public void setBUYNAME(String BUYNAME) {
                        this.BUYNAME = BUYNAME;
                    }

                    public String getSELLNAME() {
                        return SELLNAME;
                    }

                    public void setSELLNAME(String SELLNAME) {
                        this.SELLNAME = SELLNAME;
                    }

                    public String getCJRQ() {
                        return CJRQ;
                    }

                    public void setCJRQ(String CJRQ) {
                        this.CJRQ = CJRQ;
                    }

                    @Expose
                    private String BUYNO;
                    @Expose
                    private String SELLNO;
                    @Expose
                    private String PAYFOR_KEY;
                    @Expose
                    private String ABTNR;
                    @Expose
                    private String PRDHA;
                    @Expose
                    private String GJAHR;
                    @Expose
                    private String AMOUNT16;
                    @Expose
                    private String AMOUNT17;
                    @Expose
                    private String STATUS1;
                    @Expose
                    private String CJDAT;
                    @Expose
                    private String STATUS2;
                    @Expose
                    private String OADAT;
                    @Expose
                    private String STATUS3;
                    @Expose
                    private String FKDAT;
                    @Expose
                    private String STATUS4;
                    @Expose
                    private String DJDAT;
                    @Expose
                    private String STATUS;
                    @Expose
                    private String FLAG;
                    @Expose
                    private String PLMS;
                    @Expose
                    private String PPMS;
                    @Expose
                    private String BUYNAME;
                    @Expose
                    private String SELLNAME;
                    @Expose
                    private String CJRQ;
                }
            }
        }
    }
}
