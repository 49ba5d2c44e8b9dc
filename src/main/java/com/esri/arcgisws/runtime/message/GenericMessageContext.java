package com.esri.arcgisws.runtime.message;

/**
 * A request message, its response and the properties of the exchange.
 */
public interface GenericMessageContext
{
	/**
	 * Get the request message.
	 */
	String getRequestMessage();

	/**
	 * Set the request message.
	 */
	void setRequestMessage(String request);

	/**
	 * Get the response message.
	 */
	String getResponseMessage();

	/**
	 * Set the response message; the context is then inbound.
	 */
	void setResponseMessage(String response);

	/**
	 * Tell whether the context holds a request on its way out.
	 */
	boolean isOutbound();

	/**
	 * Get a property: from the extra properties first, then the proxy's.
	 */
	Object getProperty(String key);

	/**
	 * Set a property into the proxy's properties.
	 */
	void setProperty(String key, Object value);
}
