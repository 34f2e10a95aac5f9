package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;

/**
 * Top level of every gateway reply: {"response":{...}}.
 */
public class CommonInfoRsp<T>
{
	@Expose
	public T response;
}
