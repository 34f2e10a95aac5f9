package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;

/**
 * The biz_param body: serialises to {"request":{...}}.
 */
public class BaseInfoReq<T>
{
	@Expose
	public T request;
}
