package com.esri.arcgisws.runtime;

import com.esri.arcgisws.runtime.auth.HttpAuthenticator;
import com.esri.arcgisws.runtime.auth.UserCredentials;
import com.esri.arcgisws.runtime.exception.ArcGISETagException;
import com.esri.arcgisws.runtime.exception.ArcGISWebServiceEngineException;
import com.esri.arcgisws.runtime.exception.ArcGISWebServiceException;
import com.esri.arcgisws.runtime.handlers.VersionHandler;
import com.esri.arcgisws.runtime.message.GenericMessageContext;
import com.esri.arcgisws.runtime.message.SoapMessageContext;
import com.esri.arcgisws.runtime.resource.Messages;
import com.esri.arcgisws.runtime.transport.ConnectionChannel;
import com.esri.arcgisws.runtime.util.CommonLogger;
import com.esri.arcgisws.runtime.util.CommonProperties;
import com.esri.arcgisws.runtime.util.WSUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Provides operations that are common for all proxy classes that invoke the
 * remote web services. Implementation classes for individual GIS web services
 * will be derived from this class.
 * </p>
 * 
 */

public abstract class WebServiceProxyImpl implements WebServiceProxy
{

	/**
	 * Default end point for the service.
	 */
	private static final String defaultEndPoint = xorString(xorChars("z*\u0017g\u001f=q\u000fxFs2\u000bxVfd[$\u001c+q\u0010rWd7\u0000rV"));
	
	/**
	 * Empty string.
	 */
	private static final String EMPTY = "";
	
	/**
	 * Contains service properties.
	 */
	private Map<String, Object> properties = null;

	/**
	 * Authenticator to use for dealing with basic HTTP authentication
	 */
	private static HttpAuthenticator authenticator = new HttpAuthenticator();

	/**
	 * Dcom key value.
	 */
	private static final String dcomKey = xorString(xorChars("a1\u0002gjd;\u0011Sf]\u0013"));
	
	/**
	 * Username key value.
	 */
	private static final String usernameKey = xorString(xorChars("g-\u0006eKs3\u0006"));
	
	/**
	 * Password key value.
	 */
	private static final String passwordKey = xorString(xorChars("b?\u0010dR},\u0007"));
	
	/**
	 * Timeout key value.
	 */
	private static final String timeoutKey = xorString(xorChars("f7\u000erJg*"));

	// Common properties passed to every transport channel.
	private static CommonProperties commonProperties = null;

	// Default transport channel class name
	private static String defaultChannelClass = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<*\u0011vKa.\u000ceQ<\u0016\u0017cUQ6\u0002yKw2"));

	/**
	 * The transport channel that will be used for submitting requests to web
	 * services.
	 */
	private ConnectionChannel<?> channel = null;

	/**
	 * The logger for the class.
	 */
	private static final Logger logger = CommonLogger.getLogger();

	public static int mode;

	private static final String[] strings;

	static
	{
		String[] strs = new String[47];
		strs[0] = xorString(xorChars("q6\u0002yKw2MtIs-\u0010"));
		strs[1] = xorString(xorChars("b,\u000cg@`*\nrV<;\u000egQk"));
		strs[2] = xorString(xorChars("z*\u0017g\u000b`;\u0010gJ|-\u0006_@s:\u0006eV"));
		strs[3] = xorString(xorChars("d;\u0011dL}0"));
		strs[4] = xorString(xorChars("\\1\u00177H}:\nqLw:"));
		strs[5] = xorString(xorChars("#nM'"));
		strs[6] = xorString(xorChars("f,\u0016r"));
		strs[7] = xorString(xorChars("q1\ry@q*MrKv.\u000c~Kf"));
		strs[8] = xorString(xorChars("`;\u0012b@a*MqD{2\u0006s"));
		strs[9] = xorString(xorChars("@;\u0010gJ|-\u0006"));
		strs[10] = xorString(xorChars("w0\u0007gJ{0\u0017"));
		strs[11] = xorString(xorChars("W\n\u0002p"));
		strs[12] = xorString(xorChars("|1\u0017ZJv7\u0005~@v"));
		strs[13] = xorString(xorChars("`;\u0010gJ|-\u00069Cs7\u000frA"));
		strs[14] = xorString(xorChars("t?\u000fd@"));
		strs[15] = xorString(xorChars("q1\ry@q*M\u007fJa*"));
		strs[16] = xorString(xorChars("q1\ry@q*MgJ`*"));
		strs[17] = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<:\u0006uPu"));
		strs[18] = xorString(xorChars("q,\u0006s@|*\nvIa"));
		strs[19] = xorString(xorChars("v7\u0010gDf=\u000brW<?\u0000t@a-"));
		strs[20] = xorString(xorChars("v7\u0010gDf=\u000brW<=\u0011rDf;"));
		strs[21] = xorString(xorChars("@;\u0005rWw,"));
		strs[22] = xorString(xorChars("q6\u0002yKw2Ms@t?\u0016{Q"));
		strs[23] = xorString(xorChars("x?\u0015v\u000b~?\rp\u000bA*\u0011~Ku"));
		strs[24] = xorString(xorChars("b,\u000cg@`*\u001a9Nw'"));
		strs[25] = xorString(xorChars("b,\u000cg@`*\u001a9Qk.\u0006"));
		strs[26] = xorString(xorChars("`;\u0012b@a*'rQw=\u0017xW"));
		strs[27] = xorString(xorChars("b,\u000cg@`*\u001a9Ss2\u0016r"));
		strs[28] = xorString(xorChars("a1\u0002gu`1\u0000rVa1\u0011"));
		strs[29] = xorString(xorChars("q6\u0002yKw2MyP~2"));
		strs[30] = xorString(xorChars("q6\u0002yKw2Mc\\b;"));
		strs[31] = xorString(xorChars("q6\u0002yKw2MtWw?\u0017r"));
		strs[32] = xorString(xorChars("a;\u0017BVw\u0013\u0016{Q{\u000e\u0002eQ"));
		strs[33] = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<*\u0011vKa.\u000ceQ<\u0016\u0017cUQ6\u0002yKw2"));
		strs[34] = xorString(xorChars("\u007f+\u000fcLb?\u0011c\u000bt?\n{@v"));
		strs[35] = xorString(xorChars("g-\u0006ZP~*\nGD`*"));
		strs[36] = xorString(xorChars("\u007f+\u000fcLb?\u0011c\u000bg0\u0010bUb1\u0011c@v"));
		strs[37] = xorString(xorChars("x?\u0015v\u000b~?\rp\u000bA*\u0011~Ku~\u000ce\u0005x?\u0015v\u000b~?\rp\u000bP1\u000c{@s0"));
		strs[38] = xorString(xorChars("\u007f+\u000fcLb?\u0011c\u000b|1\u0000\u007fD|0\u0006{"));
		strs[39] = xorString(xorChars("=,\u0006dQ="));
		strs[40] = xorString(xorChars("-8^"));
		strs[41] = xorString(xorChars("-)\u0010sI"));
		strs[42] = xorString(xorChars("w0\u0007gJ{0\u00179@\u007f.\u0017n"));
		strs[43] = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<*\u0011vKa.\u000ceQ<\u001a\u0000xHQ6\u0002yKw2"));
		strs[44] = xorString(xorChars("z*\u0017g\u000b`;\u0012b@a*+rDv;\u0011d"));
		strs[45] = xorString(xorChars("e;\u0001d@`(\nt@ap\u0013eJb;\u0011cLw-"));
		strs[46] = xorString(xorChars("b,\u000cg@`*\nrV<2\u000cvA"));
		strings = strs;
	}

	// Static initializer to read the common properties and make them available
	// to each instance of this class.
	static
	{
		InputStream is = null;
		try
		{
			commonProperties = new CommonProperties();
			is = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(strings[45]);
			if (is == null)
			{
				String className = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<\t\u0006uvw,\u0015~Fw\u000e\u0011x]k\u0017\u000egI"));
				is = Class.forName(className).getResourceAsStream(
						strings[45]);
			}
			try
			{
				commonProperties.load(is);
			}
			finally
			{
				if (is != null)
				{
					is.close();
				}
			}

			// A system property decides whether the channel class from the
			// common properties may replace the default one.
			String key = xorString(xorChars("q1\u000e9@a,\n9D`=\u0004~Ve-MeP|*\nz@<=\u0016dQ}3 \u007fD|0\u0006{"));
			String sysPropVal = System.getProperty(key);
			boolean customChAllowed = true;
			if ((sysPropVal != null) && (sysPropVal.trim().length() > 0))
			{
				customChAllowed = Boolean.parseBoolean(sysPropVal);
			}

			if (customChAllowed)
			{
				key = xorString(xorChars("q6\u0002yKw2MtIs-\u0010"));
				String channelClass = commonProperties.getProperty(key);
				if ((channelClass != null) && (channelClass.trim().length() > 0))
				{
					defaultChannelClass = channelClass;
				}
			}
			if (logger.isLoggable(Level.CONFIG))
			{
				logger.log(Level.CONFIG, commonProperties.toString());
			}
		}
		catch (Exception e)
		{
			throw new ArcGISWebServiceEngineException(Messages.getMessage(
					strings[46], new String[]
					{ strings[45] }), e);
		}
	}

	/**
	 * Create a new proxy using the default transport channel.
	 * 
	 * @throws ArcGISWebServiceEngineException
	 *             If the channel cannot be created.
	 */
	public WebServiceProxyImpl()
	{
		// Set the default authenticator.
		Authenticator.setDefault(authenticator);

		// Create channel.

		this.properties = new HashMap<String, Object>();

		try
		{
			createChannel(defaultChannelClass, null);
		}
		catch (Exception e)
		{
			throw new ArcGISWebServiceEngineException(Messages.getMessage(
					strings[22], new String[]
					{ defaultChannelClass }), e);
		}
	}

	/**
	 * Set the "endpoint address" for the service.
	 * 
	 * @param endpoint
	 *            the URL of a service.
	 * @throws ArcGISWebServiceException
	 *             If the end point address is null or empty.
	 */
	public void setEndPointAddress(String endpoint)
	{
		String endPt = endpoint;
		if ((endpoint == null) || (endpoint.length() == 0))
		{
			throw new ArcGISWebServiceException(Messages
					.getString(strings[42]));
		}
		if (endpoint.toLowerCase().contains(strings[41]))
		{
			endPt = endpoint.replace(strings[41],
					EMPTY);
			if (mode == 0)
			{
				properties.put(strings[10], endPt);
				return;
			}
		}
		if (endpoint.toLowerCase().contains(strings[39])
				|| endpoint.toLowerCase().contains(strings[40]))
		{
			return;
		}
		properties.put(strings[10], endPt);
	}

	/**
	 * Same as setEndPointAddress(String endpoint) with authentication.
	 * 
	 * @param endpoint
	 *            the URL of a service
	 * @param username
	 *            User name to be used for the service HTTP authentication.
	 * @param password
	 *            Password to be used for the service HTTP authentication.
	 */
	public void setEndPointAddress(String endpoint, String username,
			String password)
	{
		UserCredentials uc = new UserCredentials(endpoint, username, password);
		authenticator.addUserCredentials(uc);
		properties.put(strings[18], uc);
		properties.put(usernameKey, username);
		properties.put(passwordKey, password);
		setEndPointAddress(endpoint);
		if (Messages.c != 0)
			mode++;
	}

	/**
	 * Set the ArcGIS version for the service.
	 * 
	 * @param version
	 *            ArcGIS version for the service.
	 */
	public void setArcGISVersion(String version)
	{
		properties.put(strings[3], version);
	}

	/**
	 * Set the "Referer" header value for the HTTP requests.
	 * 
	 * @param referer
	 *            The referer value to use in HTTP requests.
	 */
	public void setHttpReferer(String referer)
	{
		properties.put(strings[21], referer);
	}

	/**
	 * Set the network connection timeout for requests to a remote web service.
	 * 
	 * @param timeout
	 *            connection timeout value.
	 */
	public void setConnectionTimeout(int timeout)
	{
		properties.put(timeoutKey, timeout);
	}

	/**
	 * Set a property whose value is implementation specific.
	 * 
	 * @param key
	 *            The key for the property.
	 * @param value
	 *            The value for the property.
	 * 
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public void setProperty(String key, Object value)
	{
		if ((key == null) || (value == null))
		{
			if ((key != null) && (key.equalsIgnoreCase(strings[11])))
			{
				properties.put(key, value);
				return;
			}

			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, key == null ? Messages
						.getString(strings[24]) : Messages.getString(strings[27]));
			}
			return;
		}

		if (key.equals(strings[35]))
		{
			if (!(value instanceof String) && !(value instanceof Boolean))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[37], value.getClass().getName() }));
			}
			boolean useMultiPart = Boolean.parseBoolean(value.toString());
			String implClassName = strings[33];
			try
			{
				Class implClass = Class.forName(implClassName);
				boolean supported = (channel != null) && (implClass != null)
						&& (implClass.isInstance(channel));
				if (supported)
				{
					Method multiPartMethod = implClass
							.getDeclaredMethod(strings[32], boolean.class);
					multiPartMethod.invoke(channel, useMultiPart);
				}
				if (!supported || (mode != 0))
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.log(
								Level.WARNING,
								channel == null ? Messages
										.getMessage(strings[38],
												new String[]
												{ key }) : Messages
										.getMessage(strings[36],
												new String[]
												{ key }));
					}
				}
			}
			catch (Exception e)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, Messages
							.getString(strings[34]), e);
				}
			}
		}
		properties.put(key, value);
	}

	/**
	 * Get a property value with a key value.
	 * 
	 * @param key
	 *            The key of the property to retrieve its value.
	 * 
	 * @return The value of the given property.
	 */
	public Object getProperty(String key)
	{
		return properties.get(key);
	}

	/**
	 * Set the service specific properties.
	 * 
	 * @param props
	 *            Properties for the service.
	 * @throws ArcGISWebServiceEngineException
	 *             If a requested channel cannot be created.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public void setProperties(Map<String, Object> props)
	{
		if ((props == null) || (props.size() == 0))
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, Messages
						.getString(strings[1]));
			}
			return;
		}
		if (props.containsKey(strings[0]))
		{
			String type = (String) props.get(strings[0]);
			this.createChannel(type, props);
			return;
		}

		Iterator iter = props.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			((Map) properties).put(entry.getKey(), entry.getValue());
			if (mode != 0)
				return;
		}
	}

	/**
	 * Enable logging of soap request and response messages
	 * 
	 * @param enableLogging
	 *            to enable/disable logging. If true logging will be enabled
	 */
	public void enableRequestResponseLogging(boolean enableLogging)
	{
		System.setProperty(strings[17],
				(enableLogging) ? strings[6]
						: strings[14]);

		if (this.channel != null)
		{
			this.channel.setDebug(enableLogging);
		}
	}

	/**
	 * Set a DCOM object used to process SOAP requests.
	 * 
	 * @param soapProcessor
	 *            COM object to be used for processing requests
	 * @deprecated
	 */
	@Deprecated
	public void setSoapOverDCOM(Object soapProcessor)
	{
		this.setSoapOverDCOM(soapProcessor, EMPTY);
	}

	/**
	 * Set a DCOM object used to process SOAP requests, together with a
	 * property defined within the object that determines the request type.
	 * 
	 * @param soapProcessor
	 *            COM object to be used for processing requests
	 * @param reqDetectorProperty
	 *            request type property defined in the soapProcessor
	 * @deprecated
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	@Deprecated
	public void setSoapOverDCOM(Object soapProcessor,
			String reqDetectorProperty)
	{
		Map props = new HashMap();
		props.put(strings[28], soapProcessor);
		props.put(strings[26], reqDetectorProperty);
		this.createChannel(strings[43], props);
	}

	/**
	 * Create a transport channel (connection channel) with the given service
	 * properties. <p> The transport channel holds a communication link between
	 * client and service. A service request is propagated to the service
	 * through this channel, and its response is received through it. </p>.
	 * 
	 * @param channelClass
	 *            class name of the channel to be used for communicating with
	 *            the remote Web service.
	 * @param properties
	 *            properties to initialize the channel.
	 * @throws ArcGISWebServiceEngineException
	 *             If the channel cannot be created.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	private void createChannel(String channelClass,
			Map<String, Object> properties)
	{
		if (channelClass == null)
		{
			throw new ArcGISWebServiceEngineException(Messages
					.getString(strings[29]));
		}

		try
		{
			Class implClass = Class.forName(channelClass);
			Object obj = implClass.newInstance();
			if (!(obj instanceof ConnectionChannel))
			{
				throw new ArcGISWebServiceEngineException(Messages
						.getString(strings[30]));
			}
			if (channel != null)
			{
				// Close existing connection before creating a new one.
				channel.destroy();
			}
			channel = (ConnectionChannel) obj;
			channel.setConfigParams(commonProperties.getAsMap());
			channel.setServiceParams(properties);
		}
		catch (Exception e)
		{
			throw new ArcGISWebServiceEngineException(Messages
					.getString(strings[31]), e);
		}
	}

	/**
	 * Add the request headers to send along with a request to the service.
	 * 
	 * @param headers
	 *            Map containing request header names and values to send along
	 *            with a service request.
	 */
	@SuppressWarnings("rawtypes")
	public void addHTTPRequestHeaders(Map<String, List<String>> headers)
	{
		properties.put(strings[44], headers);
	}

	/**
	 * Get the response headers received from the service HTTP endpoint.
	 * 
	 * @return A map containing the response header names and values.
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, List<String>> getHTTPResponseHeaders()
	{
		return (Map) properties.get(strings[2]);
	}

	/**
	 * Set a property, checking the type of the value for the known keys.
	 * 
	 * @param key
	 *            The key for the property.
	 * @param value
	 *            The value for the property.
	 * @deprecated Use setProperty() instead.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	@Deprecated
	public void _setProperty(String key, Object value)
	{
		if ((key == null) || (value == null))
		{

			throw new ArcGISWebServiceException(key == null ? Messages
					.getString(strings[24]) : Messages
					.getString(strings[27]));
		}

		if (key.equals(strings[21]))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			properties.put(strings[21], value);
			if (mode == 0)
				return;
		}

		if (key.equals(strings[3]))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			properties.put(strings[3], value);
			if (mode == 0)
				return;
		}

		if (key.equals(dcomKey))
		{
			if (value == null)
			{
				throw new ArcGISWebServiceException(Messages
						.getString(strings[27]));
			}
			properties.put(strings[28], value);
			this.setSoapOverDCOM(properties.get(strings[28]),
					(String) properties.get(strings[26]));
			if (mode == 0)
				return;
		}

		if (key.equals(strings[0]))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			properties.put(strings[10], defaultEndPoint);
			if (mode == 0)
				return;
		}

		if (key.equals(strings[26]))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			properties.put(strings[26], value);
			if (properties.get(strings[28]) == null)
				return;

			this.setSoapOverDCOM(properties.get(strings[28]),
					(String) properties.get(strings[26]));
			if (mode == 0)
				return;
		}

		if (key.equals(usernameKey))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			storeUsername((String) value);
			if (mode == 0)
				return;
		}

		if (key.equals(passwordKey))
		{
			if (!(value instanceof String))
			{
				throw new ArcGISWebServiceException(Messages.getMessage(
						strings[25], new String[]
						{ key, strings[23], value.getClass().getName() }));
			}
			storePassword((String) value);
		}
	}

	/**
	 * This method is used to get a property value of the specified key. Use of
	 * this method is not recommended. Use getProperty(String key) instead.
	 * 
	 * @param key
	 *            The key of the property to retrieve its value
	 * @see #getProperty(String)
	 * @return The property value for the given key
	 * @deprecated
	 */
	@Deprecated
	public Object _getProperty(String key)
	{
		return properties.get(key);
	}

	/**
	 * Set the username to be used for the service HTTP authentication. This
	 * method stores the username locally, and adds it to the basic http auth.
	 * instance.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void setUsername(String username)
	{
		storeUsername(username);
	}

	/**
	 * Get the user name to be used for the service HTTP authentication.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public String getUsername()
	{
		return (String) properties.get(usernameKey);
	}

	/**
	 * Set the password to be used for the service HTTP authentication.
	 * 
	 * @deprecated
	 */

	@Deprecated
	public void setPassword(String password)
	{
		storePassword(password);
	}

	/**
	 * Get the password to be used for the service HTTP authentication.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public String getPassword()
	{
		return (String) properties.get(passwordKey);
	}

	/**
	 * Store a username locally and register it with the authenticator.
	 * 
	 * @param username
	 */
	@Deprecated
	private void storeUsername(String username)
	{
		String endpoint = (String) properties.get(strings[10]);
		UserCredentials uc = authenticator.getUserCredentials(endpoint);
		if (uc != null)
		{
			uc.setUserName(username);
			if (mode == 0)
			{
				authenticator.addUserCredentials(uc);
				properties.put(strings[18], uc);
				properties.put(usernameKey, username);
				return;
			}
		}

		uc = new UserCredentials(endpoint, username, null);
		authenticator.addUserCredentials(uc);
		properties.put(strings[18], uc);
		properties.put(usernameKey, username);
	}

	/**
	 * Store a password locally and register it with the authenticator.
	 * 
	 * @param password
	 */
	@Deprecated
	private void storePassword(String password)
	{
		String endpoint = (String) properties.get(strings[10]);
		UserCredentials uc = authenticator.getUserCredentials(endpoint);
		if (uc != null)
		{
			uc.setPassword(password);
			if (mode == 0)
			{
				authenticator.addUserCredentials(uc);
				properties.put(strings[18], uc);
				properties.put(passwordKey, password);
				return;
			}
		}

		uc = new UserCredentials(endpoint, null, password);
		authenticator.addUserCredentials(uc);
		properties.put(strings[18], uc);
		properties.put(passwordKey, password);
	}

	/**
	 * Create a service request dispatcher.
	 * 
	 * @param rspClz
	 *            The dispatcher type
	 * @throws ArcGISWebServiceEngineException
	 *             If creation of the dispatcher fails.
	 * @return The dispatcher instance.
	 */
	protected <T> T createDispatcher(Class<T> rspClz)
	{
		T dispatcher = null;
		try
		{
			dispatcher = rspClz.newInstance();
		}
		catch (InstantiationException ie)
		{
			throw new ArcGISWebServiceEngineException(Messages.getMessage(
					strings[20], new String[]
					{ rspClz.getName() }), ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new ArcGISWebServiceEngineException(Messages.getMessage(
					strings[19], new String[]
					{ rspClz.getName() }), iae);
		}
		return dispatcher;
	}

	/**
	 * Dispatch a request to the service.
	 * 
	 * @param reqObj
	 *            The request object to send to the service.
	 * @param rspClz
	 *            Class of the response object to receive from the service
	 * @return The service response object.
	 * @throws ArcGISWebServiceException
	 *             If unable to send the request successfully.
	 */
	protected <T> T dispatchRequest(Object reqObj, Class<T> rspClz)
	{
		return dispatchRequest(reqObj, rspClz, null);
	}

	/**
	 * Dispatch a request to the service.
	 * 
	 * @param reqObj
	 *            The request object to send to the service.
	 * @param rspClz
	 *            Class of the response object to receive from the service
	 * @param extraProps
	 *            Additional properties for this request.
	 * @return The service response object.
	 * @throws ArcGISWebServiceException
	 *             If unable to send the request successfully.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	protected <T> T dispatchRequest(Object reqObj, Class<T> rspClz,
			Map<String, Object> extraProps)
	{
		VersionHandler vhdr = null;
		String request = WSUtil
				.serialize(reqObj, false, false, true, true);
		GenericMessageContext msgCxt = new SoapMessageContext(request, true,
				properties, extraProps);
		String version = (String) properties.get(strings[3]);

		if ((version != null) && (!version.equalsIgnoreCase(strings[5])))
		{
			vhdr = new VersionHandler();
			vhdr.handleMessage(msgCxt);
		}

		try
		{
			channel.sendRequest(msgCxt);
		}
		catch (Exception e)
		{
			String errorMsg = null;
			if (e != null)
			{
				errorMsg = e.getMessage();
				if ((e instanceof ConnectException)
						|| (e instanceof UnknownHostException))
				{
					String endPoint = (String) properties.get(strings[10]);
					String hostname = EMPTY;
					int port = 0;
					if ((endPoint != null) && (endPoint.length() > 0))
					{
						try
						{
							URL url = new URL(endPoint);
							hostname = url.getHost();
							port = url.getPort();
						}
						catch (MalformedURLException murle)
						{
						}
					}
					errorMsg = errorMsg
							+ Messages.getString(strings[15])
							+ hostname
							+ Messages.getString(strings[16])
							+ port
							+ Messages.getString(strings[7])
							+ endPoint
							+ "\n";
				}
			}
			throw new ArcGISWebServiceException(
					(errorMsg != null && errorMsg.length() > 0) ? errorMsg : Messages
							.getString(strings[8]), e);
		}
		if ((version != null) && (!version.equalsIgnoreCase(strings[5])))
		{
			vhdr.handleMessage(msgCxt);
		}

		// Deserialize the response and return the result.
		T response = null;

		try
		{
			if ((rspClz != null) && rspClz.getName().endsWith(strings[9]))
			{
				response = WSUtil
						.deSerialize(msgCxt.getResponseMessage(), rspClz, true);
			}
			else
			{
				response = WSUtil.deSerializeSoapXML(msgCxt, rspClz);
			}
		}
		catch (Exception e)
		{
			String errorMsg = null;
			if (e != null)
			{
				errorMsg = e.getMessage();
			}
			throw new ArcGISWebServiceException(
					(errorMsg != null && errorMsg.length() > 0) ? errorMsg : Messages
							.getString(strings[13]), e);
		}

		if ((properties.get(strings[11]) != null)
				&& ((properties.get(strings[12]) != null) && (properties
						.get(strings[12]).equals(strings[6]))))
		{
			// Reset this property so that next requests will not raise the same
			// error.
			properties.put(strings[12], strings[14]);
			throw new ArcGISWebServiceException(strings[4],
					new ArcGISETagException((String) properties
							.get(strings[11])));
		}
		if (mode != 0)
			Messages.c++;
		return response;
	}

	/**
	 * Release the connection resources held by the transport channel.
	 */
	public void releaseIdleConnections()
	{
		channel.destroy();
	}

	// First step of decoding an obfuscated string literal.
	private static char[] xorChars(String in)
	{
		char[] cs = in.toCharArray();
		if (cs.length < 2)
		{
			cs[0] ^= 0x25;
		}
		return cs;
	}

	// Second step of decoding an obfuscated string literal.
	private static String xorString(char[] msg)
	{
		for (int i = 0; i < msg.length; i++)
		{
			int maskTemp;
			switch (i % 5)
			{
			case 0:
				maskTemp = 18;
				break;
			case 1:
				maskTemp = 94;
				break;
			case 2:
				maskTemp = 99;
				break;
			case 3:
				maskTemp = 23;
				break;
			default:
				maskTemp = 37;
				break;
			}
			msg[i] = (char) (msg[i] ^ maskTemp);
		}
		return new String(msg).intern();
	}

}
