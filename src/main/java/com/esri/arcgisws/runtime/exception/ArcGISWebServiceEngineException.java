package com.esri.arcgisws.runtime.exception;

/**
 * Thrown when the proxy runtime cannot be set up.
 */
public class ArcGISWebServiceEngineException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception with a message.
	 */
	public ArcGISWebServiceEngineException(String message)
	{
		super(message);
	}

	/**
	 * Create the exception with a message and a cause.
	 */
	public ArcGISWebServiceEngineException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
