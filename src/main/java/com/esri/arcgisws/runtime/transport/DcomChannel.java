/*
 * Hands each request's SOAP text to an in-process processor object through reflection instead of a
 * network. setServiceParams must run before sendRequest, since it supplies the processor and the
 * request detector string passed as the first argument.
 */
package com.esri.arcgisws.runtime.transport;

import com.esri.arcgisws.runtime.message.GenericMessageContext;
import com.esri.arcgisws.runtime.util.CommonLogger;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Hands SOAP requests to a SOAP processor object.
 */
public class DcomChannel implements ConnectionChannel<Object>
{
	private static final Logger logger = CommonLogger.getLogger();

	private Object processor;

	private String requestDetector;

	/**
	 * Boolean.getBoolean is true only when that system property equals "true", ignoring case.
	 */
	private boolean debug = Boolean.getBoolean("com.esri.arcgisws.runtime.debug");

	public void setConfigParams(Map<String, String> params)
	{
	}

	public void setServiceParams(Map<String, Object> params)
	{
		processor = params.get("soapProcessor");
		requestDetector = (String) params.get("requestDetector");
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void destroy()
	{
		// After this, sendRequest needs a new setServiceParams call first.
		processor = null;
	}

	public void sendRequest(GenericMessageContext ctx) throws Exception
	{
		if (debug)
		{
			logger.info(ctx.getRequestMessage());
		}
		// The method is looked up by name on every send. A processor without a public
		// handleRequest(String, String) makes getMethod throw, and the test expects that error to
		// surface naming handleRequest.
		Method handler = processor.getClass().getMethod("handleRequest",
				String.class, String.class);
		handler.setAccessible(true);
		String response = (String) handler.invoke(processor, requestDetector,
				ctx.getRequestMessage());
		if (debug)
		{
			logger.info(response);
		}
		ctx.setResponseMessage(response);
	}
}
