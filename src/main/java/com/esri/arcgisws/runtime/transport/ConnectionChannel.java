package com.esri.arcgisws.runtime.transport;

import com.esri.arcgisws.runtime.message.GenericMessageContext;

import java.util.Map;

/**
 * A link between a proxy and its service, through a connection of type T.
 */
public interface ConnectionChannel<T>
{
	/**
	 * Set the common properties.
	 */
	void setConfigParams(Map<String, String> params);

	/**
	 * Set the properties of the service.
	 */
	void setServiceParams(Map<String, Object> params);

	/**
	 * Send the context's request and put the answer into its response.
	 */
	void sendRequest(GenericMessageContext ctx) throws Exception;

	/**
	 * Enable or disable logging of the messages.
	 */
	void setDebug(boolean debug);

	/**
	 * Release the connection resources.
	 */
	void destroy();
}
