package com.cyroza.baseapp.entity;

import com.google.gson.annotations.Expose;

/**
 * The gateway's "response" object: status "0" is success, any other status is a failure whose
 * text is in message ("1211" means the login ticket is no longer valid).
 */
public class BaseInfoRsp<T>
{
	@Expose
	public String status;

	@Expose
	public String message;

	@Expose
	public String uuid;

	@Expose
	public T data;

	public boolean isSuccess()
	{
		// Constant first, so a missing (null) status reads as a failure instead of throwing.
		return "0".equals(status);
	}
}
