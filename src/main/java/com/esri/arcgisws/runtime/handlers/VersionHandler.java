package com.esri.arcgisws.runtime.handlers;

import com.esri.arcgisws.runtime.message.GenericMessageContext;

/**
 * Moves the namespaces of the messages between the version the message
 * classes are written for and the server's version.
 */
public class VersionHandler
{
	private static final String WRITTEN = "/10.0\"";

	/**
	 * Rewrite the request to the server's version when outbound, the response
	 * back to the classes' version when inbound.
	 */
	public void handleMessage(GenericMessageContext ctx)
	{
		String server = "/" + ctx.getProperty("version") + "\"";
		if (ctx.isOutbound())
		{
			ctx.setRequestMessage(ctx.getRequestMessage().replace(WRITTEN,
					server));
		}
		else if (ctx.getResponseMessage() != null)
		{
			ctx.setResponseMessage(ctx.getResponseMessage().replace(server,
					WRITTEN));
		}
	}
}
