package com.esri.arcgisws.runtime.resource;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the runtime's messages.
 */
public class Messages
{
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.esri.arcgisws.runtime.resource.messages");

	/**
	 * Read and counted by the proxy.
	 */
	public static int c;

	/**
	 * Get the text of a message key.
	 */
	public static String getString(String key)
	{
		return bundle.getString(key);
	}

	/**
	 * Get the text of a message key with its arguments filled in.
	 */
	public static String getMessage(String key, String[] args)
	{
		return MessageFormat.format(getString(key), (Object[]) args);
	}
}
