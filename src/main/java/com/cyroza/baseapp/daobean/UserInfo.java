package com.cyroza.baseapp.daobean;

import java.io.Serializable;

/**
 * An IM user: the logged-in user (with IM token, its validity and the login ticket) or a chat
 * partner. Stored in the USER_INFO table by UserInfoDao, one row per userId. imId and validity
 * are numeric text.
 */
public class UserInfo implements Serializable
{
	/**
	 * Fixed so stored serialised forms stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long so an object that was never stored can have no id (null).
	 */
	private Long id;
	private String userId;
	private String imId;
	private String userName;
	private String token;
	private String validity;
	private String ticket;

	/**
	 * No-arg constructor that Gson and the DAO can use to create instances.
	 */
	public UserInfo()
	{
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getImId()
	{
		return imId;
	}

	public void setImId(String imId)
	{
		this.imId = imId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getValidity()
	{
		return validity;
	}

	public void setValidity(String validity)
	{
		this.validity = validity;
	}

	public String getTicket()
	{
		return ticket;
	}

	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}

	/**
	 * Identifies the user for the log; the token and ticket are left out.
	 */
	@Override
	public String toString()
	{
		return "UserInfo{id=" + id + ", userId='" + userId + "', imId='" + imId + "', userName='" + userName
				+ "', validity='" + validity + "'}";
	}
}
