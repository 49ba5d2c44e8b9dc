package com.esri.arcgisws.runtime.exception;

/**
 * Thrown when a web service request fails.
 */
public class ArcGISWebServiceException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception with a message.
	 */
	public ArcGISWebServiceException(String message)
	{
		super(message);
	}

	/**
	 * Create the exception with a message and a cause.
	 */
	public ArcGISWebServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
