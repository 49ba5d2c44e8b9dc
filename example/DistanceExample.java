import com.esri.arcgisws.runtime.WebServiceProxyImpl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The library's example: asks a geometry service for the distance of two
 * points.
 */
public class DistanceExample
{
	/**
	 * Arguments: endpoint x1 y1 x2 y2.
	 */
	public static void main(String[] args)
	{
		if (args.length < 5)
		{
			System.out.println("usage: DistanceExample endpoint x1 y1 x2 y2");
			return;
		}
		try
		{
			GeometryServiceProxy proxy = new GeometryServiceProxy();
			proxy.setEndPointAddress(args[0]);
			System.out.println(proxy.distance(Double.parseDouble(args[1]),
					Double.parseDouble(args[2]), Double.parseDouble(args[3]),
					Double.parseDouble(args[4])));
		}
		catch (RuntimeException e)
		{
			System.out.println(e.getMessage());
		}
	}
}

/**
 * A proxy of the geometry service.
 */
class GeometryServiceProxy extends WebServiceProxyImpl
{
	double distance(double x1, double y1, double x2, double y2)
	{
		return dispatchRequest(new Distance(x1, y1, x2, y2), Double.class);
	}
}

/**
 * The request of the Distance operation.
 */
@XmlType(namespace = "http://example.org/geometry/10.0")
@XmlAccessorType(XmlAccessType.FIELD)
class Distance
{
	double x1, y1, x2, y2;

	Distance()
	{
	}

	Distance(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
