/*
 * Builds a paged query request with a date range, a PAYFOR_KEY, a BUYNO, a SELLNO and a page
 * number, nested as outer bean, request, then the parameter object. Gson writes each level as a
 * JSON object keyed by field names, so the JSON keys follow the fields, not the accessor names.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class PaySuggestBizParamBean extends BaseBean {

    @Expose
    private RequestEntity request;

    public RequestEntity getRequest() {
        return request;
    }

    public void setRequest(RequestEntity request) {
        this.request = request;
    }

    public static class RequestEntity extends BaseBean{

        /**
         * The JSON key is this field's name exactly as spelled, including where its underscores
         * fall. The accessors share that spelling, and renaming the field changes the key that is
         * sent.
         */
        @Expose
        private GOMEPAYPROPOSALPARAMEntity GOME_PAYP_ROPOSAL_PARAM;

        public GOMEPAYPROPOSALPARAMEntity getGOME_PAYP_ROPOSAL_PARAM() {
            return GOME_PAYP_ROPOSAL_PARAM;
        }

        public void setGOME_PAYP_ROPOSAL_PARAM(GOMEPAYPROPOSALPARAMEntity GOME_PAYP_ROPOSAL_PARAM) {
            this.GOME_PAYP_ROPOSAL_PARAM = GOME_PAYP_ROPOSAL_PARAM;
        }

        public static class GOMEPAYPROPOSALPARAMEntity extends BaseBean{

            @Expose
            private String DATE_FROM;
            @Expose
            private String DATE_TO;
            @Expose
            private String PAYFOR_KEY;
            /**
             * Gson reads fields, not accessors, so the value set through setBUY_NO is sent under
             * the key BUYNO. Likewise, setSELL_NO fills SELLNO.
             */
            @Expose
            private String BUYNO;
            @Expose
            private String SELLNO;
            @Expose
            private String PAGE_NO;

            public String getDATE_FROM() {
                return DATE_FROM;
            }

            public void setDATE_FROM(String DATE_FROM) {
                this.DATE_FROM = DATE_FROM;
            }

            public String getDATE_TO() {
                return DATE_TO;
            }

            public void setDATE_TO(String DATE_TO) {
                this.DATE_TO = DATE_TO;
            }

            public String getPAYFOR_KEY() {
                return PAYFOR_KEY;
            }

            public void setPAYFOR_KEY(String PAYFOR_KEY) {
                this.PAYFOR_KEY = PAYFOR_KEY;
            }

            public String getBUY_NO() {
                return BUYNO;
            }

            public void setBUY_NO(String BUY_NO) {
                this.BUYNO = BUY_NO;
            }

            public String getSELL_NO() {
                return SELLNO;
            }

            public void setSELL_NO(String SELL_NO) {
                this.SELLNO = SELL_NO;
            }

            /**
             * PAGE_NO is a String, so a page number is passed in text form, for example "1".
             */
            public String getPAGE_NO() {
                return PAGE_NO;
            }

            public void setPAGE_NO(String PAGE_NO) {
                this.PAGE_NO = PAGE_NO;
            }
        }
    }
}
