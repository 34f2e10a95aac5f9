package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wire model for the paged bill messages (APP_BILL_MESSAGE_QUERY); the user is known from the
 * ticket, so only the page number is sent.
 */
public class BillMsgListInfo extends BaseInfo
{
	/**
	 * Reply type for this call: response holds the wrapper, whose proxy carries the Response under
	 * BILL_MESSAGE_QUERY_RESULT.
	 */
	public static class BillMsgListInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T BILL_MESSAGE_QUERY_PARAM;
	}

	public static class ResponseProxy<T>
	{
		@Expose
		@SerializedName("BILL_MESSAGE_QUERY_RESULT")
		public T bizData;
	}

	public static class RequestProxyImpl extends RequestProxy<Request>
	{

	}

	public static class ResponseProxyImpl extends ResponseProxy<Response>
	{

	}

	public static class Request
	{
		/**
		 * The page number travels as a string, not as a JSON number.
		 */
		@Expose
		@SerializedName("PAGE_NO")
		public String pageNo;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class BillMsgListInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * A missing list means there are no more pages.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("BILL_MESSAGES")
		public List<DataItem> dataItems;
	}

	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("MESSAGE")
		public String content;

		@Expose
		@SerializedName("CREATE_TIME")
		public String date;
	}
}
