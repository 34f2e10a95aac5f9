package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wire model for the pending-install order list (DAIAN_ORDER_QUERY). The request and the order
 * items have the same shape as in DaiAnSearchInfo and reuse its classes; an order row here also
 * carries the actions it allows (executeFlag) and how it is delivered (ptsbj).
 */
public class DaiAnOrderInfo extends BaseInfo
{
	/**
	 * Reply type for this call; the Response sits under APP_DAIAN_ORDER_QUERY_RESULT inside the
	 * wrapper.
	 */
	public static class DaiAnOrderInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		/**
		 * The field name is the JSON key; renaming it changes the request.
		 */
		@Expose
		public T APP_DAIAN_ORDER_QUERY_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_DAIAN_ORDER_QUERY_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	/**
	 * Adds nothing: the request sends exactly the fields of DaiAnSearchInfo.Request.
	 */
	public static class Request extends DaiAnSearchInfo.Request
	{

	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	/**
	 * Request type to sign and send for the order list; its param is the wrapper around the query
	 * request.
	 */
	public static class ReportDataDicInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * result "F" is a business failure described by errorMeg.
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
	}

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
		@SerializedName("ORDER_STATUS")
		public String orderStatus;

		@Expose
		@SerializedName("SALE_TIME")
		public String saleTime;

		/**
		 * The actions allowed now, comma-separated codes without spaces, e.g. "EX,DL".
		 */
		@Expose
		@SerializedName("EXECUTE_FLAG")
		public String executeFlag;

		/**
		 * "0" own delivery, "1" courier, "2" plain confirmation.
		 */
		@Expose
		@SerializedName("PTSBJ")
		public String ptsbj;

		/**
		 * Parsed into the local OrderItems subclass, so the items have the fields of
		 * DaiAnSearchInfo.OrderItems.
		 */
		@Expose
		@SerializedName("ORDER_ITEMS")
		public List<OrderItems> orderItems;
	}

	/**
	 * Adds no fields; item JSON is read with the fields of DaiAnSearchInfo.OrderItems.
	 */
	public static class OrderItems extends DaiAnSearchInfo.OrderItems
	{

	}
}
