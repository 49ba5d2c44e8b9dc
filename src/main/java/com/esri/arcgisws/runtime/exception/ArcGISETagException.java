package com.esri.arcgisws.runtime.exception;

/**
 * Tells that the service answered "not modified" for an ETag.
 */
public class ArcGISETagException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception with the ETag as its message.
	 */
	public ArcGISETagException(String eTag)
	{
		super(eTag);
	}
}
