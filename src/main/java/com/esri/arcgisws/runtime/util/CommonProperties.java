package com.esri.arcgisws.runtime.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The properties common to every transport channel.
 */
public class CommonProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * Get the entries as a map of strings.
	 */
	public Map<String, String> getAsMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		for (String key : stringPropertyNames())
		{
			map.put(key, getProperty(key));
		}
		return map;
	}
}
