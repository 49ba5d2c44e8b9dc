// A stand-in, not the real thing: the GIS server that a proxy talks to can't
// be had here, so this small program serves one SOAP operation of one of its
// services, Distance, computed from the request.

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in SOAP service: {@code java stubs/GeometryServer.java [port]}.
 */
public class GeometryServer
{
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Serve POSTs on every path, on the given port or 8399.
	 */
	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8399;
		GeometryServer processor = new GeometryServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange ->
		{
			String answer = processor.handleRequest("", new String(exchange
					.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					"text/xml; charset=utf-8");
			exchange.sendResponseHeaders(answer.contains("Fault>") ? 500 : 200,
					body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("GeometryServer stand-in on port " + port);
	}

	/**
	 * Answer a SOAP request; also a SOAP processor for setSoapOverDCOM.
	 */
	public String handleRequest(String requestType, String request)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(
					new InputSource(new StringReader(request)))
					.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			Node op = body.getFirstChild();
			while ((op != null) && !(op instanceof Element))
			{
				op = op.getNextSibling();
			}
			if ((op == null) || !"Distance".equals(op.getLocalName()))
			{
				return fault("Unknown operation: "
						+ ((op == null) ? "none" : op.getLocalName()));
			}
			String[] names = { "x1", "y1", "x2", "y2" };
			double[] v = new double[names.length];
			for (int i = 0; i < names.length; i++)
			{
				NodeList values = ((Element) op).getElementsByTagNameNS("*",
						names[i]);
				if (values.getLength() == 0)
				{
					return fault("Missing value: " + names[i]);
				}
				v[i] = Double.parseDouble(values.item(0).getTextContent().trim());
			}
			return envelope("<DistanceResponse xmlns=\"" + op.getNamespaceURI()
					+ "\"><Result>" + Math.hypot(v[2] - v[0], v[3] - v[1])
					+ "</Result></DistanceResponse>");
		}
		catch (Exception e)
		{
			return fault("Bad request: " + e.getMessage());
		}
	}

	private static String fault(String text)
	{
		return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
				+ text + "</faultstring></soap:Fault>");
	}

	private static String envelope(String content)
	{
		return "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ content + "</soap:Body></soap:Envelope>";
	}
}
