package com.esri.arcgisws.runtime.auth;

/**
 * The HTTP authentication credentials of one end point.
 */
public class UserCredentials
{
	private String endpoint;

	private String userName;

	private String password;

	/**
	 * Create the credentials of an end point.
	 */
	public UserCredentials(String endpoint, String userName, String password)
	{
		this.endpoint = endpoint;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Get the end point.
	 */
	public String getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Get the user name.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Set the user name.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Get the password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Set the password.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
}
