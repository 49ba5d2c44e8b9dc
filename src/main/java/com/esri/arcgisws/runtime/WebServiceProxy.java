package com.esri.arcgisws.runtime;

import java.util.List;
import java.util.Map;

/**
 * Operations common to all proxies of remote web services.
 */
public interface WebServiceProxy
{
	/**
	 * Set the end point address of the service.
	 */
	void setEndPointAddress(String endpoint);

	/**
	 * Set the end point address with HTTP authentication credentials.
	 */
	void setEndPointAddress(String endpoint, String username, String password);

	/**
	 * Set the server version of the service.
	 */
	void setArcGISVersion(String version);

	/**
	 * Set the Referer header of the HTTP requests.
	 */
	void setHttpReferer(String referer);

	/**
	 * Set the connection timeout in milliseconds.
	 */
	void setConnectionTimeout(int timeout);

	/**
	 * Set an implementation specific property.
	 */
	void setProperty(String key, Object value);

	/**
	 * Get a property value.
	 */
	Object getProperty(String key);

	/**
	 * Set the service specific properties.
	 */
	void setProperties(Map<String, Object> props);

	/**
	 * Enable or disable logging of request and response messages.
	 */
	void enableRequestResponseLogging(boolean enableLogging);

	/**
	 * Add headers to send with each request.
	 */
	void addHTTPRequestHeaders(Map<String, List<String>> headers);

	/**
	 * Get the headers of the last HTTP response.
	 */
	Map<String, List<String>> getHTTPResponseHeaders();

	/**
	 * Release the connection resources of the transport channel.
	 */
	void releaseIdleConnections();
}
