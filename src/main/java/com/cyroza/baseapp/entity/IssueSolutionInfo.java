/*
 * Defines the Gson mapping for a paged list of questions and their solutions. Request sends
 * PAGE_NO and PAGE_SIZE under QUESTION_QUERY_PARAM. The Response read from Question_Query_Result
 * echoes the page number and size, adds the page count, and lists DataItem entries with type,
 * description and solution.
 */
package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IssueSolutionInfo extends BaseInfo
{
	public static class IssueSolutionInfoRsp extends CommonInfoRsp<ResponseProxyImplWrapper>
	{

	}

	public static class RequestProxy<T>
	{
		@Expose
		public T QUESTION_QUERY_PARAM;
	}

	public static class ResponseProxy<T>
	{
		/**
		 * This result key is mixed case, unlike the other keys; Gson matches names
		 * case-sensitively, so it must stay exactly Question_Query_Result.
		 */
		@Expose
		@SerializedName("Question_Query_Result")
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
		@Expose
		@SerializedName("PAGE_NO")
		public String pageNo;

		@Expose
		@SerializedName("PAGE_SIZE")
		public String pageSize;
	}

	public static class RequestProxyImplWrapper extends BaseInfoReq<RequestProxyImpl>
	{

	}

	public static class ResponseProxyImplWrapper extends BaseInfoRsp<ResponseProxyImpl>
	{

	}

	public static class IssueSolutionInfoReq extends CommonInfoReq<RequestProxyImplWrapper>
	{

	}

	/**
	 * The paging values come back as strings and need parsing before numeric use. A null dataItems
	 * means ITEMS was absent, not that the page was empty.
	 */
	public static class Response implements Serializable
	{
		@Expose
		@SerializedName("PAGE_NO")
		public String pageNo;

		@Expose
		@SerializedName("PAGE_SIZE")
		public String pageSize;

		@Expose
		@SerializedName("PAGE_COUNT")
		public String pageCount;

		@Expose
		@SerializedName("ITEMS")
		public List<DataItem> dataItems;
	}

	public static class DataItem implements Serializable
	{
		@Expose
		@SerializedName("QUESTION_TYPE")
		public String type;

		@Expose
		@SerializedName("QUESTION_DESC")
		public String desc;

		@Expose
		@SerializedName("QUESTION_SOLVE")
		public String solution;
	}
}
