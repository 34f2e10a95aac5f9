/*
 * Sends an order query and models its reply. request() turns blank filters into null and fills an
 * OrderSearchBizParamBean query block. It serializes that bean with GsonUtil, pairs it with
 * APP_BU_ORDER_QUERY through RequestUtils, and hands the body and callback to HttpUtils.post. The
 * nested ResponseEntity tree mirrors the reply JSON: status, message and uuid, then a result with
 * time range, page number, page count and a list of orders, and for each order a list of item
 * lines. Apart from the int status, every leaf in that tree is a String, so callers parse numbers
 * themselves.
 */
package com.cyroza.ecp.mode;

import android.text.TextUtils;

import com.cyroza.ecp.mode.request.OrderSearchBizParamBean;
import com.cyroza.ecp.mode.utils.RequestUtils;
import com.cyroza.ecp.other.net.HttpUtils;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

public class OrderSearchBean extends BaseBean {

    /**
     * Method name handed to RequestUtils.generateRequestBody together with the JSON built in
     * request().
     */
    private static final String bizMethod = "APP_BU_ORDER_QUERY";

    /**
     * Typed with this class's own RequestEntity; request() builds and sends an
     * OrderSearchBizParamBean instead, so values set here never reach the server through
     * request().
     */
    @Expose
    private RequestEntity request;
    /**
     * request() never sets this; it stays null unless a caller assigns a parsed reply.
     */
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


    /**
     * Request side with only start time, end time and order code; the query block request() sends,
     * from OrderSearchBizParamBean, also takes a page number and an order status.
     */
    public static class RequestEntity extends BaseBean {
        @Expose
        private BUORDERQUERYPARAMEntity BU_ORDER_QUERY_PARAM;

        public BUORDERQUERYPARAMEntity getBU_ORDER_QUERY_PARAM() {
            return BU_ORDER_QUERY_PARAM;
        }

        public void setBU_ORDER_QUERY_PARAM(BUORDERQUERYPARAMEntity BU_ORDER_QUERY_PARAM) {
            this.BU_ORDER_QUERY_PARAM = BU_ORDER_QUERY_PARAM;
        }

        public static class BUORDERQUERYPARAMEntity extends BaseBean {
            /**
             * Private upper-case fields, so under Gson's default naming the JSON keys are exactly
             * START_TIME, END_TIME and ORDER_CODE.
             */
            @Expose
            private String START_TIME;
            @Expose
            private String END_TIME;
            @Expose
            private String ORDER_CODE;

            public String getSTART_TIME() {
                return START_TIME;
            }

            public void setSTART_TIME(String START_TIME) {
                this.START_TIME = START_TIME;
            }

            public String getEND_TIME() {
                return END_TIME;
            }

            public void setEND_TIME(String END_TIME) {
                this.END_TIME = END_TIME;
            }

            public String getORDER_CODE() {
                return ORDER_CODE;
            }

            public void setORDER_CODE(String ORDER_CODE) {
                this.ORDER_CODE = ORDER_CODE;
            }
        }
    }

    /**
     * Top of the reply: an int status, a message, a uuid and the data block; any object field is
     * null when its key is missing.
     */
    public static class ResponseEntity extends BaseBean {
        /**
         * The only int in the reply tree; an absent key leaves it 0, which cannot be told apart
         * from a real 0.
         */
        @Expose
        private int status;
        @Expose
        private String message;
        @Expose
        private String uuid;
        @Expose
        private DataEntity data;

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
         * Single-key wrapper; getBU_ORDER_QUERY_RESULT() returns null if the reply has no
         * BU_ORDER_QUERY_RESULT key, so check before walking down.
         */
        public static class DataEntity extends BaseBean {
            @Expose
            private BUORDERQUERYRESULTEntity BU_ORDER_QUERY_RESULT;

            public BUORDERQUERYRESULTEntity getBU_ORDER_QUERY_RESULT() {
                return BU_ORDER_QUERY_RESULT;
            }

            public void setBU_ORDER_QUERY_RESULT(BUORDERQUERYRESULTEntity BU_ORDER_QUERY_RESULT) {
                this.BU_ORDER_QUERY_RESULT = BU_ORDER_QUERY_RESULT;
            }

            /**
             * One page of results: the time range, page number and page count, and the orders on
             * that page.
             */
            public static class BUORDERQUERYRESULTEntity extends BaseBean {
                @Expose
                private String START_TIME;
                @Expose
                private String END_TIME;
                /**
                 * Page number and count arrive as Strings, unlike BillSearchBean's int paging;
                 * compare them numerically, since as text "10" sorts before "9".
                 */
                @Expose
                private String PAGE_NO;
                @Expose
                private String PAGE_COUNT;
                /**
                 * Null, not empty, when the reply omits ORDERS; an empty page gives an empty list
                 * only if the server sends [].
                 */
                @Expose
                private java.util.List<ORDERSEntity> ORDERS;

                public String getSTART_TIME() {
                    return START_TIME;
                }

                public void setSTART_TIME(String START_TIME) {
                    this.START_TIME = START_TIME;
                }

                public String getEND_TIME() {
                    return END_TIME;
                }

                public void setEND_TIME(String END_TIME) {
                    this.END_TIME = END_TIME;
                }

                public String getPAGE_NO() {
                    return PAGE_NO;
                }

                public void setPAGE_NO(String PAGE_NO) {
                    this.PAGE_NO = PAGE_NO;
                }

                public String getPAGE_COUNT() {
                    return PAGE_COUNT;
                }

                public void setPAGE_COUNT(String PAGE_COUNT) {
                    this.PAGE_COUNT = PAGE_COUNT;
                }

                /**
                 * Returns the field itself, not a copy, so changes a caller makes to the list
                 * alter this object.
                 */
                public java.util.List<ORDERSEntity> getORDERS() {
                    return ORDERS;
                }

                /**
                 * Stores the caller's list by reference; later changes to that list show through
                 * getORDERS().
                 */
                public void setORDERS(java.util.List<ORDERSEntity> ORDERS) {
                    this.ORDERS = ORDERS;
                }

                /**
                 * One order header: code, supplier, company, date, status, class and brand names,
                 * plus its item lines.
                 */
                public static class ORDERSEntity extends BaseBean {
                    @Expose
                    private String ORDER_CODE;
                    @Expose
                    private String SUPPLIER_CODE;
                    @Expose
                    private String SUPPLIER_NAME;
                    @Expose
                    private String COMPANY_CODE;
                    @Expose
                    private String COMPANY_NAME;
                    @Expose
                    private String ORDER_DATE;
                    /**
                     * Status arrives as free text; this class neither checks nor maps its values.
                     */
                    @Expose
                    private String ORDER_STATUS;
                    @Expose
                    private String CLASS_NAME;
                    @Expose
                    private String BRAND_NAME;
                    /**
                     * Item lines of this order; null when ORDER_ITEMS is absent.
                     */
                    @Expose
                    private java.util.List<ORDERITEMSEntity> ORDER_ITEMS;

                    public String getORDER_CODE() {
                        return ORDER_CODE;
                    }

                    public void setORDER_CODE(String ORDER_CODE) {
                        this.ORDER_CODE = ORDER_CODE;
                    }

                    public String getSUPPLIER_CODE() {
                        return SUPPLIER_CODE;
                    }

                    public void setSUPPLIER_CODE(String SUPPLIER_CODE) {
                        this.SUPPLIER_CODE = SUPPLIER_CODE;
                    }

                    public String getSUPPLIER_NAME() {
                        return SUPPLIER_NAME;
                    }

                    public void setSUPPLIER_NAME(String SUPPLIER_NAME) {
                        this.SUPPLIER_NAME = SUPPLIER_NAME;
                    }

                    public String getCOMPANY_CODE() {
                        return COMPANY_CODE;
                    }

                    public void setCOMPANY_CODE(String COMPANY_CODE) {
                        this.COMPANY_CODE = COMPANY_CODE;
                    }

                    public String getCOMPANY_NAME() {
                        return COMPANY_NAME;
                    }

                    public void setCOMPANY_NAME(String COMPANY_NAME) {
                        this.COMPANY_NAME = COMPANY_NAME;
                    }

                    public String getORDER_DATE() {
                        return ORDER_DATE;
                    }

                    public void setORDER_DATE(String ORDER_DATE) {
                        this.ORDER_DATE = ORDER_DATE;
                    }

                    public String getORDER_STATUS() {
                        return ORDER_STATUS;
                    }

                    public void setORDER_STATUS(String ORDER_STATUS) {
                        this.ORDER_STATUS = ORDER_STATUS;
                    }

                    public String getCLASS_NAME() {
                        return CLASS_NAME;
                    }

                    public void setCLASS_NAME(String CLASS_NAME) {
                        this.CLASS_NAME = CLASS_NAME;
                    }

                    public String getBRAND_NAME() {
                        return BRAND_NAME;
                    }

                    public void setBRAND_NAME(String BRAND_NAME) {
                        this.BRAND_NAME = BRAND_NAME;
                    }

                    public java.util.List<ORDERITEMSEntity> getORDER_ITEMS() {
                        return ORDER_ITEMS;
                    }

                    public void setORDER_ITEMS(java.util.List<ORDERITEMSEntity> ORDER_ITEMS) {
                        this.ORDER_ITEMS = ORDER_ITEMS;
                    }

                    /**
                     * One item line of an order; quantities, prices and the delivery date are all
                     * Strings, so arithmetic such as summing TOTAL_PRICE needs parsing first.
                     */
                    public static class ORDERITEMSEntity extends BaseBean {

                        @Expose
                        private String ORDER_ITEM_CODE;
                        /**
                         * Starts at "0", so a freshly built item, or one parsed from a reply
                         * lacking CONFIRM_AMOUNT, reads as zero; Gson runs this initializer
                         * through the implicit no-arg constructor, but an explicit null in the
                         * JSON still overwrites it.
                         */
                        @Expose
                        private String CONFIRM_AMOUNT = "0";
                        @Expose
                        private String MER_ID;
                        @Expose
                        private String MER_NAME;
                        @Expose
                        private String STORE_CODE;
                        @Expose
                        private String STORE_NAME;
                        @Expose
                        private String STOREHOUSE_CODE;
                        @Expose
                        private String STOREHOUSE_NAME;
                        /**
                         * A plain String with no default, unlike CONFIRM_AMOUNT, so it is null
                         * when the reply omits it.
                         */
                        @Expose
                        private String AMOUNT;
                        @Expose
                        private String TOTAL_PRICE;
                        @Expose
                        private String DELIVERY_DATE;
                        @Expose
                        private String UNIT;
                        @Expose
                        private String PRICE_AFTAX;


                        public String getCONFIRM_AMOUNT() {
                            return CONFIRM_AMOUNT;
                        }

                        /**
                         * No check on the value, so a non-numeric string such as "abc" is stored
                         * as is.
                         */
                        public void setCONFIRM_AMOUNT(String CONFIRM_AMOUNT) {
                            this.CONFIRM_AMOUNT = CONFIRM_AMOUNT;
                        }

                        public String getORDER_ITEM_CODE() {
                            return ORDER_ITEM_CODE;
                        }

                        public void setORDER_ITEM_CODE(String ORDER_ITEM_CODE) {
                            this.ORDER_ITEM_CODE = ORDER_ITEM_CODE;
                        }

                        public String getMER_ID() {
                            return MER_ID;
                        }

                        public void setMER_ID(String MER_ID) {
                            this.MER_ID = MER_ID;
                        }

                        public String getMER_NAME() {
                            return MER_NAME;
                        }

                        public void setMER_NAME(String MER_NAME) {
                            this.MER_NAME = MER_NAME;
                        }

                        public String getSTORE_CODE() {
                            return STORE_CODE;
                        }

                        public void setSTORE_CODE(String STORE_CODE) {
                            this.STORE_CODE = STORE_CODE;
                        }

                        public String getSTORE_NAME() {
                            return STORE_NAME;
                        }

                        public void setSTORE_NAME(String STORE_NAME) {
                            this.STORE_NAME = STORE_NAME;
                        }

                        public String getSTOREHOUSE_CODE() {
                            return STOREHOUSE_CODE;
                        }

                        public void setSTOREHOUSE_CODE(String STOREHOUSE_CODE) {
                            this.STOREHOUSE_CODE = STOREHOUSE_CODE;
                        }

                        public String getSTOREHOUSE_NAME() {
                            return STOREHOUSE_NAME;
                        }

                        public void setSTOREHOUSE_NAME(String STOREHOUSE_NAME) {
                            this.STOREHOUSE_NAME = STOREHOUSE_NAME;
                        }

                        public String getAMOUNT() {
                            return AMOUNT;
                        }

                        public void setAMOUNT(String AMOUNT) {
                            this.AMOUNT = AMOUNT;
                        }

                        public String getTOTAL_PRICE() {
                            return TOTAL_PRICE;
                        }

                        public void setTOTAL_PRICE(String TOTAL_PRICE) {
                            this.TOTAL_PRICE = TOTAL_PRICE;
                        }

                        public String getDELIVERY_DATE() {
                            return DELIVERY_DATE;
                        }

                        public void setDELIVERY_DATE(String DELIVERY_DATE) {
                            this.DELIVERY_DATE = DELIVERY_DATE;
                        }

                        public String getUNIT() {
                            return UNIT;
                        }

                        public void setUNIT(String UNIT) {
                            this.UNIT = UNIT;
                        }

                        public String getPRICE_AFTAX() {
                            return PRICE_AFTAX;
                        }

                        public void setPRICE_AFTAX(String PRICE_AFTAX) {
                            this.PRICE_AFTAX = PRICE_AFTAX;
                        }
                    }

                }
            }
        }
    }

    /**
     * @param orderId    订单编号
     * @param endTime    截止时间
     * @param startTime  开始时间
     * @param pageIndex  页码
     * @param orderState 订单状态
     */
    public static void request(OnRequestCallBack callBack, String orderId, String endTime, String startTime, String pageIndex, String orderState) {
        // TextUtils.isEmpty treats null and "" alike, so each filter becomes null when blank:
        // orderId "" gives null and "A1" passes through, but a single space is not empty and is
        // sent as is.
        String validOrderId = TextUtils.isEmpty(orderId) ? null : orderId;
        String validEndTime = TextUtils.isEmpty(endTime) ? null : endTime;
        String validStartTime = TextUtils.isEmpty(startTime) ? null : startTime;
        String validOrderState = TextUtils.isEmpty(orderState) ? null : orderState;

        // The body is an OrderSearchBizParamBean, not this class, and only its query block has
        // setters for PAGE_NO and ORDER_STATUS; this class's own block has neither field.
        OrderSearchBizParamBean bean = new OrderSearchBizParamBean();
        OrderSearchBizParamBean.RequestEntity requestEntity = new OrderSearchBizParamBean.RequestEntity();
        // Linking the entities before filling them works because each holds a reference, so values
        // set below still appear in the JSON.
        bean.setRequest(requestEntity);
        OrderSearchBizParamBean.RequestEntity.BUORDERQUERYPARAMEntity BUORDERQUERYPARAMEntity = new OrderSearchBizParamBean.RequestEntity.BUORDERQUERYPARAMEntity();
        requestEntity.setBU_ORDER_QUERY_PARAM(BUORDERQUERYPARAMEntity);
        // Any of these may be null here, and then whether the key appears depends on whether the
        // Gson instance skips nulls, as Gson does by default.
        BUORDERQUERYPARAMEntity.setORDER_CODE(validOrderId);
        BUORDERQUERYPARAMEntity.setEND_TIME(validEndTime);
        BUORDERQUERYPARAMEntity.setSTART_TIME(validStartTime);
        // pageIndex is passed unchanged, so an empty page string is not turned into null the way
        // the other filters are.
        BUORDERQUERYPARAMEntity.setPAGE_NO(pageIndex);
        BUORDERQUERYPARAMEntity.setORDER_STATUS(validOrderState);

        // The JSON is built here, synchronously, so the filters are captured now; true is the same
        // flag BillSearchBean passes, while the password requests pass false.
        HttpUtils.post(callBack, null, RequestUtils.generateRequestBody(GsonUtil.objectToJson(bean), bizMethod, true));
    }
}
