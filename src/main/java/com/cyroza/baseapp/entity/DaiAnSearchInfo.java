/*
 * Defines the Gson-mapped request and reply for a paged order query, as plain public fields with
 * no logic. An outgoing message nests ReportDataDicInfoReq, then RequestProxyImplWrapper, then
 * RequestProxyImpl, whose DAIAN_ORDER_QUERY field carries a Request of filters. An incoming one
 * nests DaiAnSearchInfoRsp, then ResponseProxyImplWrapper, then ResponseProxyImpl, whose bizData
 * holds a Response page. That page lists DataItem orders, and each order carries its own
 * OrderItems lines.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DaiAnSearchInfo extends BaseInfo
{
	public static class DaiAnSearchInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T DAIAN_ORDER_QUERY;
	}

	/**
	 * bizData is bound to the key APP_DAIAN_ORDER_QUERY_RESULT, so the Java name can change while
	 * the annotation value must match the payload exactly.
	 */
	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_DAIAN_ORDER_QUERY_RESULT")
		public T bizData;
	}

	/**
	 * These empty subclasses fix T to a concrete type in their superclass declaration, which lets
	 * Gson resolve the generic field to Request or Response instead of an erased type.
	 */
	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	/**
	 * Every filter is a String, page number included, so callers pass text such as "2". Under
	 * Gson's default settings a field left null is left out of the JSON.
	 */
	public static class Request
	{
		@Expose
		@SerializedName("SUPP_CODE")
		public String suppCode;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageIndex;

		/**
		 * The request-side orderCode maps to ORDER_ITEM_CODE, not ORDER_CODE, which is the key of
		 * DataItem.orderItemCode.
		 */
		@Expose
		@SerializedName("ORDER_ITEM_CODE")
		public String orderCode;

		@Expose
		@SerializedName("ORDER_STATUS")
		public String orderStatus;

		@Expose
		@SerializedName("FLAG")
		public String flag;

		@Expose
		@SerializedName("SALE_QD_CODE")
		public String saleQdCode;

		@Expose
		@SerializedName("START_TIME")
		public String startTime;

		@Expose
		@SerializedName("END_TIME")
		public String endTime;

		@Expose
		@SerializedName("STATUS_START_TIME")
		public String statusStartTime;

		@Expose
		@SerializedName("STATUS_END_TIME")
		public String statusEndTime;

	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class ReportDataDicInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * A key missing from the reply leaves its field null, so an absent ORDERS yields a null list
	 * rather than an empty one. PAGE_NO and PAGE_COUNT arrive as strings; parse them before
	 * comparing, since as text "10" sorts before "9".
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("ORDERS")
		public List<DataItem> dataItems;

		@Expose
		@SerializedName("RESULT")
		public String result;

		@Expose
		@SerializedName("ERROR_MSG")
		public String errorMeg;

		@Expose
		@SerializedName("PAGE_NO")
		public String pageIndex;

		@Expose
		@SerializedName("PAGE_COUNT")
		public String pageCount;
	}

	/**
	 * Describes one order in the page, with every value, dates and phone numbers included, kept as
	 * an unparsed String.
	 */
	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("ORDER_CODE")
		public String orderCode;

		@Expose
		@SerializedName("SALE_ORG_CODE")
		public String saleOrgCode;

		@Expose
		@SerializedName("ORDER_ITEM_CODE")
		public String orderItemCode;

		@Expose
		@SerializedName("SALE_QD_CODE")
		public String saleQdCode;

		@Expose
		@SerializedName("CUSTOMER_NAME")
		public String customerName;

		@Expose
		@SerializedName("CONSIGNEE_NAME")
		public String consigneeName;

		@Expose
		@SerializedName("CONSIGNEE_TEL1")
		public String consigneeTel1;

		@Expose
		@SerializedName("CONSIGNEE_TEL2")
		public String consigneeTel2;

		@Expose
		@SerializedName("PROVINCE")
		public String province;

		@Expose
		@SerializedName("CITY")
		public String city;

		@Expose
		@SerializedName("DISTRICT")
		public String district;

		@Expose
		@SerializedName("DELIVERY_ADDRESS")
		public String deliveryAddress;

		@Expose
		@SerializedName("DELIVERY_DATE")
		public String deliveryDate;

		@Expose
		@SerializedName("ORDER_STATUS")
		public String orderStatus;

		@Expose
		@SerializedName("UPDATE_TIME")
		public String updateTime;

		@Expose
		@SerializedName("CREATED_TIME")
		public String createdTime;

		@Expose
		@SerializedName("REMARK")
		public String remark;

		@Expose
		@SerializedName("SALE_TIME")
		public String saleTime;

		@Expose
		@SerializedName("FLAG")
		public String flag;

		@Expose
		@SerializedName("GKLY")
		public String gkly;

		@Expose
		@SerializedName("SETUP_DATE")
		public String setupDate;

		/**
		 * Holds the order's lines, and is null when ORDER_ITEMS is absent.
		 */
		@Expose
		@SerializedName("ORDER_ITEMS")
		public List<OrderItems> orderItems;

	}


	/**
	 * Amount fields stay Strings, so arithmetic on them needs explicit parsing. The key
	 * SETTLEMENT_AMOUT must keep this exact spelling to match the payload.
	 */
	public static class OrderItems implements Serializable
	{
		@Expose
		@SerializedName("MD_CODE")
		public String mdCode;

		@Expose
		@SerializedName("MD_NAME")
		public String mdName;

		@Expose
		@SerializedName("AMOUNT")
		public String amount;

		@Expose
		@SerializedName("MER_CODE")
		public String merCode;

		@Expose
		@SerializedName("MER_NAME")
		public String merName;

		@Expose
		@SerializedName("RETURN_AMOUNT")
		public String returnAmount;

		@Expose
		@SerializedName("SUPP_CODE")
		public String suppCode;

		@Expose
		@SerializedName("SUPP_NAME")
		public String suppName;

		@Expose
		@SerializedName("SELL_PERSON_CODE")
		public String sellPersonCode;

		@Expose
		@SerializedName("SELL_PERSON_NAME")
		public String sellPersonName;

		@Expose
		@SerializedName("SETTLEMENT_AMOUT")
		public String settlementAmout;

		@Expose
		@SerializedName("SHIP_COMPCODE")
		public String shipCompcode;

		@Expose
		@SerializedName("MER_SEQ")
		public String merSeq;

	}


}
