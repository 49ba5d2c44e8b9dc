package com.esri.arcgisws.runtime.util;

import com.esri.arcgisws.runtime.exception.ArcGISWebServiceException;
import com.esri.arcgisws.runtime.message.GenericMessageContext;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Writes message objects as SOAP XML and reads them back.
 */
public class WSUtil
{
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Write an object as XML.
	 * 
	 * @param formatted
	 *            indent the output
	 * @param declaration
	 *            begin with an XML declaration
	 * @param envelope
	 *            wrap the object in a SOAP envelope and body
	 * @param asElement
	 *            write an object without a root element annotation as the
	 *            element named after its class
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public static String serialize(Object obj, boolean formatted,
			boolean declaration, boolean envelope, boolean asElement)
	{
		try
		{
			Class clz = obj.getClass();
			Object element = obj;
			if (asElement && !clz.isAnnotationPresent(XmlRootElement.class))
			{
				XmlType type = (XmlType) clz.getAnnotation(XmlType.class);
				String ns = (type == null) ? "" : type.namespace();
				element = new JAXBElement(new QName(ns, clz.getSimpleName()),
						clz, obj);
			}
			Document doc = newBuilder().newDocument();
			Node parent = doc;
			if (envelope)
			{
				parent = doc.appendChild(doc.createElementNS(SOAP_NS,
						"soap:Envelope")).appendChild(
						doc.createElementNS(SOAP_NS, "soap:Body"));
			}
			JAXBContext.newInstance(clz).createMarshaller().marshal(element,
					parent);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, formatted ? "yes" : "no");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					declaration ? "no" : "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new ArcGISWebServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Read an object of the given type from XML; null for null or empty XML.
	 * 
	 * @param envelope
	 *            read the first element in the SOAP body
	 * @throws ArcGISWebServiceException
	 *             with the faultstring when the body holds a SOAP fault.
	 */
	public static <T> T deSerialize(String xml, Class<T> type,
			boolean envelope) throws Exception
	{
		Element element = read(xml, envelope);
		return (element == null) ? null : unmarshal(element, type);
	}

	/**
	 * Read the result, the first element inside the response element, of the
	 * context's response message; null for no message or no type.
	 * 
	 * @throws ArcGISWebServiceException
	 *             with the faultstring when the body holds a SOAP fault.
	 */
	public static <T> T deSerializeSoapXML(GenericMessageContext ctx,
			Class<T> type) throws Exception
	{
		Element response = read(ctx.getResponseMessage(), true);
		Element result = (response == null) ? null : firstElement(response);
		return ((result == null) || (type == null)) ? null : unmarshal(result,
				type);
	}

	private static <T> T unmarshal(Element element, Class<T> type)
			throws Exception
	{
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(
				element, type).getValue();
	}

	// The document element, or the first element in the body of an envelope.
	private static Element read(String xml, boolean envelope) throws Exception
	{
		if ((xml == null) || (xml.length() == 0))
		{
			return null;
		}
		Element root = newBuilder().parse(
				new InputSource(new StringReader(xml))).getDocumentElement();
		if (!envelope)
		{
			return root;
		}
		Element body = (Element) root.getElementsByTagNameNS(SOAP_NS, "Body")
				.item(0);
		Element element = (body == null) ? null : firstElement(body);
		if ((element != null) && SOAP_NS.equals(element.getNamespaceURI())
				&& "Fault".equals(element.getLocalName()))
		{
			throw new ArcGISWebServiceException(element
					.getElementsByTagNameNS("*", "faultstring").item(0)
					.getTextContent());
		}
		return element;
	}

	private static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	private static Element firstElement(Node parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				return (Element) n;
			}
		}
		return null;
	}
}
