/*
 * Posts each context's request over HttpURLConnection and writes the outcome back into the
 * context. The endpoint, timeout, Referer, extra headers and ETag are looked up on the context
 * first, then in the service params; the timeout falls back last to the config params. After the
 * exchange, the response headers and any returned ETag become context properties, and the body
 * becomes the response message. The last connection opened is kept so destroy can disconnect it.
 */
package com.esri.arcgisws.runtime.transport;

import com.esri.arcgisws.runtime.message.GenericMessageContext;
import com.esri.arcgisws.runtime.util.CommonLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

/**
 * Sends SOAP requests over HTTP; the default channel.
 */
public class HttpChannel implements ConnectionChannel<HttpURLConnection>
{
	private static final Logger logger = CommonLogger.getLogger();

	private static final String TEXT_XML = "text/xml; charset=utf-8";

	/**
	 * Read without a null check when neither the context nor the service params give a timeout, so
	 * it must be set before such a send.
	 */
	private Map<String, String> config;

	private Map<String, Object> service;

	private boolean debug = Boolean.getBoolean("com.esri.arcgisws.runtime.debug");

	private boolean useMultiPart;

	private HttpURLConnection connection;

	public void setConfigParams(Map<String, String> params)
	{
		config = params;
	}

	public void setServiceParams(Map<String, Object> params)
	{
		service = params;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * Send the requests as multipart/related with the envelope as its part.
	 */
	public void setUseMultiPart(boolean useMultiPart)
	{
		this.useMultiPart = useMultiPart;
	}

	public void destroy()
	{
		if (connection != null)
		{
			connection.disconnect();
		}
	}

	// A property of the context, else of the service params.
	private Object get(GenericMessageContext ctx, String key)
	{
		// A null from the context, whether the key is absent or stored as null, falls through to
		// the service params. With no service params, null is returned.
		Object value = ctx.getProperty(key);
		return ((value == null) && (service != null)) ? service.get(key)
				: value;
	}

	@SuppressWarnings("unchecked")
	public void sendRequest(GenericMessageContext ctx) throws Exception
	{
		String request = ctx.getRequestMessage();
		if (debug)
		{
			logger.info(request);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(
				(String) get(ctx, "endpoint")).openConnection();
		// Replaces the previous reference, so destroy only disconnects the most recent connection.
		connection = conn;
		Object timeout = get(ctx, "timeout");
		if (timeout == null)
		{
			timeout = config.get("timeout");
		}
		if (timeout != null)
		{
			// One value sets both timeouts. For example, 300 gives 300 ms to connect and 300 ms to
			// read, which makes the test's 3000 ms server delay fail. A non-numeric value throws
			// NumberFormatException.
			int ms = Integer.parseInt(timeout.toString());
			conn.setConnectTimeout(ms);
			conn.setReadTimeout(ms);
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		String type = TEXT_XML;
		if (useMultiPart)
		{
			String boundary = "part" + System.nanoTime();
			request = "--" + boundary + "\r\nContent-Type: " + TEXT_XML
					+ "\r\n\r\n" + request + "\r\n--" + boundary + "--\r\n";
			// The same boundary goes into the header and both delimiters, e.g. part123 yields
			// --part123 before the envelope and --part123-- after it.
			type = "multipart/related; type=\"text/xml\"; boundary=" + boundary;
		}
		conn.setRequestProperty("Content-Type", type);
		conn.setRequestProperty("SOAPAction", "\"\"");
		Object referer = get(ctx, "Referer");
		if (referer != null)
		{
			conn.setRequestProperty("Referer", referer.toString());
		}
		Map<String, List<String>> headers = (Map<String, List<String>>) get(
				ctx, "http.requestHeaders");
		if (headers != null)
		{
			for (Map.Entry<String, List<String>> header : headers.entrySet())
			{
				for (String value : header.getValue())
				{
					// addRequestProperty sends each list value as its own header, so X-one with
					// [a, b] arrives as two values.
					conn.addRequestProperty(header.getKey(), value);
				}
			}
		}
		Object eTag = get(ctx, "ETag");
		if (eTag != null)
		{
			conn.setRequestProperty("If-None-Match", eTag.toString());
		}
		OutputStream out = conn.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();

		// Writing the body then asking for the code completes the exchange. Headers and ETag are
		// stored before the status checks, so they are kept even for 304 or a failing status.
		int code = conn.getResponseCode();
		ctx.setProperty("http.responseHeaders", conn.getHeaderFields());
		if (conn.getHeaderField("ETag") != null)
		{
			ctx.setProperty("ETag", conn.getHeaderField("ETag"));
		}
		String response = null;
		if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
		{
			ctx.setProperty("notModified", "true");
		}
		else
		{
			// Below 400 the body is on the input stream, otherwise on the error stream, which may
			// be null.
			InputStream in = (code < HttpURLConnection.HTTP_BAD_REQUEST) ? conn
					.getInputStream() : conn.getErrorStream();
			if (in != null)
			{
				// Read, not closed, so that destroy() can close the connection.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				// The \A delimiter makes the whole stream one token; an empty body yields "".
				response = scanner.hasNext() ? scanner.next() : "";
			}
			// A 500 whose body contains "Fault>" is passed on as a normal response so the SOAP
			// fault's faultstring can be reported. Any other status of 400 or above throws here.
			boolean fault = (code == HttpURLConnection.HTTP_INTERNAL_ERROR)
					&& (response != null) && response.contains("Fault>");
			if ((code >= HttpURLConnection.HTTP_BAD_REQUEST) && !fault)
			{
				throw new IOException("HTTP " + code + " "
						+ conn.getResponseMessage());
			}
			if (debug)
			{
				logger.info(response);
			}
		}
		// On 304 this stores null and marks the context inbound; notModified tells the caller why.
		ctx.setResponseMessage(response);
	}
}
