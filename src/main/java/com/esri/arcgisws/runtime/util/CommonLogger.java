package com.esri.arcgisws.runtime.util;

import java.util.logging.Logger;

/**
 * The logger of the runtime.
 */
public class CommonLogger
{
	/**
	 * Get the logger named com.esri.arcgisws.runtime.
	 */
	public static Logger getLogger()
	{
		return Logger.getLogger("com.esri.arcgisws.runtime");
	}
}
