/*
 * JUnit suite that drives an anonymous WebServiceProxyImpl against a JDK HttpServer on 127.0.0.1.
 * Static fields script that server. Before each test, reset restores status 200, a body with
 * result 2.5, no extra reply headers and no delay. handle records the headers, body and client
 * port of the last request it received. Each test calls the proxy through echo or dispatchRequest,
 * then checks what the server saw, what came back, or which exception was raised.
 */
package com.esri.arcgisws.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgisws.runtime.exception.ArcGISETagException;
import com.esri.arcgisws.runtime.exception.ArcGISWebServiceEngineException;
import com.esri.arcgisws.runtime.exception.ArcGISWebServiceException;
import com.esri.arcgisws.runtime.handlers.VersionHandler;
import com.esri.arcgisws.runtime.message.SoapMessageContext;
import com.esri.arcgisws.runtime.util.CommonLogger;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a proxy does, against an HTTP server on the loopback.
 */
public class WebServiceProxyImplTest
{
	/**
	 * Ends in /10.0 as VersionHandler's written version does, which lets the version test see the
	 * namespace rewritten.
	 */
	static final String NS = "http://example.org/test/10.0";

	/**
	 * Has XmlType but no XmlRootElement, yet the first test expects it to go out as an Echo
	 * element in NS carrying hi.
	 */
	@XmlType(namespace = NS)
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Echo
	{
		public String text = "hi";
	}

	@XmlRootElement(namespace = NS)
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class EchoResponse
	{
		/**
		 * Matches the Result element in NS that answer builds.
		 */
		@XmlElement(name = "Result", namespace = NS)
		public String result;
	}

	/** A SOAP processor object. */
	public static class Processor
	{
		String requestType;

		String request;

		/**
		 * Its signature is the one DcomChannel looks up. It records both arguments for the asserts
		 * and always answers 7.
		 */
		public String handleRequest(String requestType, String request)
		{
			this.requestType = requestType;
			this.request = request;
			return answer(NS, "7");
		}
	}

	static HttpServer server;

	static String url;

	// What the server answers, and what it saw.
	static int status;

	static String body;

	static Headers replyHeaders;

	static long delay;

	static Headers seen;

	static String seenBody;

	static int seenPort;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; url is then built from the actual one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", WebServiceProxyImplTest::handle);
		// The more specific /auth/ context needs Basic credentials ann/secret or bob/pw2, while
		// /svc falls under / with no check.
		server.createContext("/auth/", WebServiceProxyImplTest::handle)
				.setAuthenticator(new BasicAuthenticator("gis")
				{
					public boolean checkCredentials(String user, String pw)
					{
						return (user.equals("ann") && pw.equals("secret"))
								|| (user.equals("bob") && pw.equals("pw2"));
					}
				});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	static void handle(HttpExchange ex) throws java.io.IOException
	{
		seen = ex.getRequestHeaders();
		Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		seenBody = in.hasNext() ? in.next() : "";
		// The client port identifies the TCP connection, which is how the connection reuse test
		// tells connections apart.
		seenPort = ex.getRemoteAddress().getPort();
		try
		{
			// Holds the reply back so the timeout test can outlast the proxy's read timeout.
			Thread.sleep(delay);
		}
		catch (InterruptedException e)
		{
		}
		ex.getResponseHeaders().putAll(replyHeaders);
		byte[] bytes = body.getBytes("UTF-8");
		// -1 means no body, as a 304 needs; other statuses send the exact byte length.
		ex.sendResponseHeaders(status, (status == 304) ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static String answer(String ns, String result)
	{
		// Result sits in a default namespace ns, so a 9.3 namespace can stand in for a server of
		// that version.
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<EchoResponse xmlns=\"" + ns + "\"><Result>" + result
				+ "</Result></EchoResponse></s:Body></s:Envelope>";
	}

	WebServiceProxyImpl proxy;

	@Before
	public void reset()
	{
		status = 200;
		body = answer(NS, "2.5");
		replyHeaders = new Headers();
		delay = 0;
		// A fresh proxy per test keeps properties such as ETag, version or multipart from carrying
		// over.
		proxy = new WebServiceProxyImpl()
		{
		};
		proxy.setEndPointAddress(url);
	}

	String echo()
	{
		return proxy.dispatchRequest(new Echo(), EchoResponse.class).result;
	}

	@Test
	public void dispatchSendsEnvelopeAndReadsResponseAndResult()
	{
		assertEquals("2.5", echo());
		// The pattern accepts Echo with or without a prefix, as long as it declares NS and carries
		// hi.
		assertTrue(seenBody, seenBody.matches(
				".*Envelope.*Body><\\w*:?Echo xmlns(:\\w+)?=\"" + NS + "\".*hi.*"));
		assertEquals("text/xml; charset=utf-8", seen.getFirst("Content-Type"));
		assertEquals("\"\"", seen.getFirst("SOAPAction"));
		// The same 2.5 answer also reads as a Double.
		assertEquals(2.5, proxy.dispatchRequest(new Echo(), Double.class), 0);
	}

	@Test
	public void faultAndRefusedConnectionGiveWebServiceException()
			throws Exception
	{
		// The fault comes back as a 500 whose body contains "Fault>", so its faultstring reaches
		// the exception message.
		status = 500;
		body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
				+ "<faultcode>s:Server</faultcode><faultstring>no such layer</faultstring></s:Fault></s:Body></s:Envelope>";
		try
		{
			proxy.dispatchRequest(new Echo(), Double.class);
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertEquals("no such layer", e.getMessage());
		}
		// Binding then closing a socket yields a port with nothing listening, so the connection is
		// refused. The message is expected to name the host, port and endpoint.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		proxy.setEndPointAddress("http://127.0.0.1:" + port + "/svc");
		try
		{
			echo();
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(
					"; host: 127.0.0.1, port: " + port
							+ ", endpoint: http://127.0.0.1:" + port + "/svc"));
		}
	}

	@Test
	public void endPointRules()
	{
		// ?wsdl is expected to be stripped. The REST path and the ?f=json address are expected to
		// leave the endpoint as it was.
		proxy.setEndPointAddress(url + "?wsdl");
		assertEquals(url, proxy.getProperty("endpoint"));
		proxy.setEndPointAddress("http://h/arcgis/rest/services");
		proxy.setEndPointAddress("http://h/services?f=json");
		assertEquals(url, proxy.getProperty("endpoint"));
		try
		{
			proxy.setEndPointAddress("");
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertEquals("The end point address is null or empty", e
					.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	public void basicAuthenticationCredentials()
	{
		// The first proxy gives credentials together with the address; the second sets them
		// afterwards through the deprecated setters.
		proxy.setEndPointAddress(url.replace("svc", "auth/a") + "?wsdl", "ann",
				"secret");
		assertEquals("2.5", echo());
		proxy = new WebServiceProxyImpl()
		{
		};
		proxy.setEndPointAddress(url.replace("svc", "auth/b"));
		proxy.setUsername("bob");
		proxy.setPassword("pw2");
		assertEquals("2.5", echo());
	}

	@Test
	public void versionRewritesNamespacesBothWays()
	{
		// With 9.3, the outgoing NS must become .../9.3 with no 10.0 left, and a 9.3 reply must
		// still read into the 10.0 classes.
		proxy.setArcGISVersion("9.3");
		body = answer("http://example.org/test/9.3", "3");
		assertEquals("3", echo());
		assertTrue(seenBody.contains("\"http://example.org/test/9.3\""));
		assertTrue(!seenBody.contains("10.0"));
	}

	@Test
	public void headersGoOutAndComeBack()
	{
		proxy.setHttpReferer("http://referer.test/");
		proxy.addHTTPRequestHeaders(Collections.singletonMap("X-one", Arrays
				.asList("a", "b")));
		replyHeaders.add("X-reply", "yes");
		echo();
		assertEquals("http://referer.test/", seen.getFirst("Referer"));
		assertEquals(Arrays.asList("a", "b"), seen.get("X-one"));
		assertEquals(Arrays.asList("yes"), proxy.getHTTPResponseHeaders().get(
				"X-reply"));
	}

	@Test(timeout = 10000)
	public void slowServerTimesOut()
	{
		// The 3000 ms delay exceeds the 300 ms timeout. The 10000 ms JUnit limit stops the test if
		// no timeout happens.
		delay = 3000;
		proxy.setConnectionTimeout(300);
		try
		{
			echo();
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("timed out"));
		}
	}

	@Test
	public void multiPartRequest()
	{
		proxy.setProperty("useMultiPart", true);
		assertEquals("2.5", echo());
		String type = seen.getFirst("Content-Type");
		assertTrue(type, type.startsWith("multipart/related; type=\"text/xml\"; boundary="));
		// 9 is the length of "boundary=".
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		assertTrue(seenBody, seenBody.startsWith("--" + boundary
				+ "\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n<")
				&& seenBody.contains("Envelope>\r\n--" + boundary + "--"));
	}

	@Test
	public void eTagIsSentBackAndNotModifiedThrowsOnce()
	{
		// Trace: the first call sends v0 and the server replies with ETag v1. The second call
		// sends v1, gets 304 and must throw. With status 200 again, the third call succeeds.
		proxy.setProperty("ETag", "\"v0\"");
		replyHeaders.add("ETag", "\"v1\"");
		echo();
		assertEquals("\"v0\"", seen.getFirst("If-None-Match"));
		status = 304;
		try
		{
			echo();
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertEquals("\"v1\"", seen.getFirst("If-None-Match"));
			assertEquals("Not modified", e.getMessage());
			assertTrue(e.getCause() instanceof ArcGISETagException);
			assertEquals("\"v1\"", e.getCause().getMessage());
		}
		status = 200;
		assertEquals("2.5", echo());
	}

	@Test
	public void setPropertiesCopiesOrMakesChannel()
	{
		// Without channel.class, the map is expected to be copied into the proxy's properties.
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("custom", "value");
		proxy.setProperties(props);
		assertEquals("value", proxy.getProperty("custom"));
		proxy = new WebServiceProxyImpl()
		{
		};
		props.put("channel.class",
				"com.esri.arcgisws.runtime.transport.HttpChannel");
		props.put("endpoint", url);
		proxy.setProperties(props);
		// With channel.class set, endpoint is not kept as a proxy property, yet the request still
		// reaches url.
		assertNull(proxy.getProperty("endpoint"));
		assertEquals("2.5", echo());
	}

	@Test
	public void requestAndResponseAreLogged()
	{
		final List<String> logged = new ArrayList<String>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				logged.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		CommonLogger.getLogger().addHandler(handler);
		proxy.enableRequestResponseLogging(true);
		echo();
		proxy.enableRequestResponseLogging(false);
		CommonLogger.getLogger().removeHandler(handler);
		// Logging must record exactly the request as sent and then the response as received.
		assertEquals(Arrays.asList(seenBody, body), logged);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void deprecatedPropertyAndDispatcherErrors()
	{
		try
		{
			// A Referer value that is not a String must be rejected, with both type names in the
			// message.
			proxy._setProperty("Referer", 5);
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertEquals("The property Referer takes a java.lang.String, not a java.lang.Integer",
					e.getMessage());
		}
		try
		{
			// Runnable is expected to make createDispatcher fail with the engine exception.
			proxy.createDispatcher(Runnable.class);
			fail();
		}
		catch (ArcGISWebServiceEngineException e)
		{
		}
	}

	@Test
	public void releaseIdleConnectionsClosesConnection()
	{
		// Two calls from the same client port show the connection is reused; after
		// releaseIdleConnections, a new port is expected.
		echo();
		int port = seenPort;
		echo();
		assertEquals(port, seenPort);
		proxy.releaseIdleConnections();
		echo();
		assertNotEquals(port, seenPort);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void soapOverDcomHandsRequestToProcessor()
	{
		Processor processor = new Processor();
		// In this mode the request goes to the processor with "soap" as its first argument, and no
		// HTTP is used.
		proxy.setSoapOverDCOM(processor, "soap");
		assertEquals("7", echo());
		assertEquals("soap", processor.requestType);
		assertTrue(processor.request.contains("Envelope"));
		// A plain Object has no handleRequest, so the call must fail.
		proxy.setSoapOverDCOM(new Object(), "soap");
		try
		{
			echo();
			fail();
		}
		catch (ArcGISWebServiceException e)
		{
			assertTrue(e.getMessage().contains("handleRequest"));
		}
	}

	@Test
	public void versionHandlerRewritesEachWayAndLeavesNullResponse()
	{
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("version", "9.3");
		SoapMessageContext ctx = new SoapMessageContext("<a xmlns=\"" + NS
				+ "\"/>", true, props, null);
		VersionHandler handler = new VersionHandler();
		handler.handleMessage(ctx);
		assertEquals("<a xmlns=\"http://example.org/test/9.3\"/>", ctx
				.getRequestMessage());
		// A null response must pass through the inbound branch untouched.
		ctx.setResponseMessage(null);
		handler.handleMessage(ctx);
		assertNull(ctx.getResponseMessage());
		// Feeding the rewritten 9.3 text back as the response must restore NS.
		ctx.setResponseMessage(ctx.getRequestMessage());
		handler.handleMessage(ctx);
		assertEquals("<a xmlns=\"" + NS + "\"/>", ctx.getResponseMessage());
	}
}
