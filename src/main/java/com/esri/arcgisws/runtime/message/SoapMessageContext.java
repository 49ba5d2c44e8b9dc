/*
 * Holds one SOAP exchange: the request text, the response text once it is set, a direction flag,
 * and two property maps. Reads look in the extra map before the base map, while writes go only to
 * the base map.
 */
package com.esri.arcgisws.runtime.message;

import java.util.Map;

/**
 * The context of one SOAP request and its response.
 */
public class SoapMessageContext implements GenericMessageContext
{
	private String request;

	private String response;

	private boolean outbound;

	private final Map<String, Object> properties;

	private final Map<String, Object> extraProps;

	/**
	 * Create the context of a request.
	 */
	public SoapMessageContext(String request, boolean outbound,
			Map<String, Object> properties, Map<String, Object> extraProps)
	{
		this.request = request;
		this.outbound = outbound;
		this.properties = properties;
		this.extraProps = extraProps;
	}

	public String getRequestMessage()
	{
		return request;
	}

	public void setRequestMessage(String request)
	{
		this.request = request;
	}

	public String getResponseMessage()
	{
		return response;
	}

	public void setResponseMessage(String response)
	{
		this.response = response;
		// Storing a response flips the context to inbound, which is how VersionHandler knows to
		// rewrite the response rather than the request.
		outbound = false;
	}

	public boolean isOutbound()
	{
		return outbound;
	}

	public Object getProperty(String key)
	{
		// containsKey is used instead of a null check, so an extra key mapped to null still hides
		// the base map's value.
		if ((extraProps != null) && extraProps.containsKey(key))
		{
			return extraProps.get(key);
		}
		return properties.get(key);
	}

	/**
	 * A key also present in extraProps stays hidden on read, even after it is set here.
	 */
	public void setProperty(String key, Object value)
	{
		properties.put(key, value);
	}
}
