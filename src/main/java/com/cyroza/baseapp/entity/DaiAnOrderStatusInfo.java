package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wire model for an action on a pending-install order (APP_DAIAN_ORDER_STATUS_EXECUTE). The answer
 * lists per-item errors; an empty list means the action was done.
 */
public class DaiAnOrderStatusInfo extends BaseInfo
{
	/**
	 * Reply type for an order action; the Response sits under
	 * APP_DAIAN_ORDER_STATUS_EXECUTE_RESULT inside the wrapper.
	 */
	public static class ResponseDataDicInfo extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T APP_DAIAN_ORDER_STATUS_EXECUTE_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("APP_DAIAN_ORDER_STATUS_EXECUTE_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	/**
	 * action is one of EX, SHORT, DL, RV, RT, CCO, CLA, CLR; executeTime is "yyyy-MM-dd HH:mm:ss".
	 */
	public static class Request
	{
		@Expose
		@SerializedName("SUPP_CODE")
		public String suppCode;

		@Expose
		@SerializedName("ACTION")
		public String action;

		@Expose
		@SerializedName("EXECUTE_TIME")
		public String executeTime;

		/**
		 * One entry per order item the action applies to, each identified by its ORDER_ITEM_CODE.
		 */
		@Expose
		@SerializedName("ORDER_LIST")
		public List<OrderItems> orderList;
	}

	/**
	 * Only the fields of the chosen action are filled: courier (kd*, logisticsCode), own delivery
	 * (ps* delivery person, az* installer) or the install code.
	 */
	public static class OrderItems implements Serializable
	{
		@Expose
		@SerializedName("ORDER_ITEM_CODE")
		public String orderItemCode;

		@Expose
		@SerializedName("KD_NAME")
		public String kdName;

		@Expose
		@SerializedName("KD_CODE")
		public String kdCode;

		@Expose
		@SerializedName("KD_ORDER_CODE")
		public String kdOrderCode;

		@Expose
		@SerializedName("LOGISTICS_CODE")
		public String logisticsCode;

		@Expose
		@SerializedName("PS_NAME")
		public String psName;

		@Expose
		@SerializedName("PS_TEL")
		public String psTel;

		@Expose
		@SerializedName("AZ_NAME")
		public String azName;

		@Expose
		@SerializedName("AZ_TEL")
		public String azTel;

		@Expose
		@SerializedName("SETUP_CODE")
		public String setupCode;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	/**
	 * Request type to sign and send; its param wraps the Request under
	 * APP_DAIAN_ORDER_STATUS_EXECUTE_PARAM.
	 */
	public static class RequestDataDicInfo extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("MSG")
		public String msg;

		@Expose
		@SerializedName("ITEMS")
		public List<DataItem> dataItems;
	}

	public static class DataItem implements Serializable
	{
		/**
		 * Error text for one item that the action could not be applied to.
		 */
		@Expose
		@SerializedName("ERROR_MSG")
		public String errorMsg;
	}
}
