package com.esri.arcgisws.runtime.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers HTTP authentication requests with the credentials kept by end
 * point.
 */
public class HttpAuthenticator extends Authenticator
{
	private final Map<String, UserCredentials> credentials = new HashMap<String, UserCredentials>();

	/**
	 * Keep the credentials of an end point.
	 */
	public void addUserCredentials(UserCredentials uc)
	{
		credentials.put(uc.getEndpoint(), uc);
	}

	/**
	 * Get the credentials of an end point, or null.
	 */
	public UserCredentials getUserCredentials(String endpoint)
	{
		return credentials.get(endpoint);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		String url = String.valueOf(getRequestingURL());
		for (UserCredentials uc : credentials.values())
		{
			if (uc.getEndpoint() != null && uc.getEndpoint().startsWith(url))
			{
				String password = uc.getPassword();
				return new PasswordAuthentication(uc.getUserName(),
						password == null ? new char[0] : password.toCharArray());
			}
		}
		return null;
	}
}
