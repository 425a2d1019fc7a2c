/*
 * Maps the device's current GPS position to a city name by testing it against city boundary
 * polygons read from an XML asset. The constructor takes a location from the GPS service, and
 * getCityID passes its longitude and latitude to getCityId. On first use, getCityId parses the
 * asset into Country, City and GeoPoint lists through start and parseCountry. It then returns the
 * first city whose polygon contains the point. Parsed data stay in countries for later calls on
 * the same instance.
 */
package com.norvitix.android.cn.city;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.service.GPSService;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取城市ID
 */
public class CityDetectionManager {

	/**
	 * Asset file name, opened through the AssetManager of the context given to start.
	 */
	public String CITY_XML_NAME = "cities_production.xml";

	/**
	 * Null until start runs; getCityId treats null as the signal to parse the asset.
	 */
	protected ArrayList<Country> countries = null;
	private Location location;
	private GPSService gpsService;
	private Context context;

	/**
	 * 获取城市对象
	 * @param content 上下文
	 */
	public CityDetectionManager(Context content){
		gpsService = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp());
		gpsService.getLocationByCondition();
		// Only this second result is kept; if it is null, getCityID returns an empty string.
		location = gpsService.getLocationByCondition();
		context = content;
	}

	/**
	 * 获得城市id
	 * @return 城市id
	 */
	public String getCityID(){
		// Empty string means no location, while getCityId returns null when no polygon matches, so
		// callers must handle both.
		String cityId = "";
		if(location != null){
			cityId = getCityId(context, location.getLongitude(), location.getLatitude());
		}
		return cityId;
	}

	/**
	 * Synchronized so concurrent calls on one instance, including the lazy parse, run one at a
	 * time. Countries and cities are searched in file order, and the first containing city wins.
	 */
	public synchronized String getCityId(Context outerthis, double lon, double lat) {
		if (countries == null) {
			start(outerthis);
		}
		GeoPoint gp = new GeoPoint();
		gp.longitude = lon;
		gp.latitude = lat;

		for (Country country : countries) {
			for (City city : country.cities) {
				if (ptInPolygon(gp, city.points)) {
					return city.name;
				}
			}
		}
		return null;
	}

	/**
	 * 判断一个点是否在区域内
	 */
	private boolean ptInPolygon(GeoPoint pt, List<GeoPoint> points) {
		// Ray casting: counts polygon edges crossed by a ray from the point toward larger
		// longitude, flipping result on each crossing, so an odd count means inside. j starts at
		// the last vertex, so the closing edge is included. Example: square with corners at
		// lat/lon 0 and 10, point (5,5); only the edges at lon 0 and lon 10 span lat 5,
		// intersections 0 and 10, and only 5<10 flips, giving true.
		boolean result = false;
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			// The >= on one end and > on the other counts a vertex lying exactly on the point's
			// latitude once, not twice.
			if ((points.get(i).latitude >= pt.latitude && pt.latitude > points
					.get(j).latitude)
					|| (points.get(j).latitude >= pt.latitude && pt.latitude > points
							.get(i).latitude)) {
				// Longitude where the edge meets the point's latitude; the denominator is never
				// zero here because the test above rejects edges with equal latitudes.
				if (pt.longitude < (points.get(j).longitude - points.get(i).longitude)
						* (pt.latitude - points.get(i).latitude)
						/ (points.get(j).latitude - points.get(i).latitude)
						+ points.get(i).longitude) {
					result = !result;
				}
			}
		}
		return result;
	}

	/**
	 * 启动城市配置文件
	 */
	public void start(Context context) {
		if (countries == null) {
			countries = new ArrayList<Country>();
		}
		// Cleared so that calling start again replaces the data instead of appending to it.
		countries.clear();
		AssetManager manager = context.getAssets();
		InputStream stream = null;
		try {
			stream = manager.open(CITY_XML_NAME);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);
			Element e = doc.getDocumentElement();
			NodeList nodeList = e.getChildNodes();
			Country currentCountry = null;
			// Expected layout: a dict under the root holding alternating key elements (country
			// names) and elements holding that country's cities.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node currentNode = nodeList.item(i);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					if (currentNode.getNodeName().equalsIgnoreCase("dict")) {
						NodeList countryNodes = currentNode.getChildNodes();
						for (int j = 0; j < countryNodes.getLength(); j++) {
							Node countryNode = countryNodes.item(j);
							if (countryNode.getNodeType() == Node.ELEMENT_NODE) {
								if (countryNode.getNodeName().equalsIgnoreCase("key")) {
									currentCountry = new Country();
									currentCountry.name = countryNode.getTextContent();
									countries.add(currentCountry);
								}else if (currentNode.getNodeName().equalsIgnoreCase("dict")) {
									parseCountry(countryNode, currentCountry);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse or I/O error is only printed; countries keeps whatever was parsed before
			// the failure, possibly nothing, and lookups then return null.
			System.out.println("XML Pasing Excpetion = " + e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Inside a country element, each key starts a new city, and string elements that follow add
	 * boundary points to that city.
	 */
	protected void parseCountry(Node dictNode, Country country) {
		// Locale.US so '.' is read as the decimal separator whatever the device locale.
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		NodeList nodeList = dictNode.getChildNodes();
		City currentCity = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				if (currentNode.getNodeName().equalsIgnoreCase("key")) {
					currentCity = new City();
					currentCity.name = currentNode.getTextContent();
					country.cities.add(currentCity);
				} else if (currentNode.getNodeName().equalsIgnoreCase("string")) {
					// Comma-separated numbers are read in pairs as latitude then longitude, and an
					// odd trailing number is dropped; "1.5,2.5,3.5" gives sc 3, reduced to 2,
					// yielding one point at lat 1.5, lon 2.5.
					String[] stringPoints = currentNode.getTextContent().split(",");
					int sc = stringPoints.length;
					if (sc % 2 != 0)
						sc--;
					for (int j = 0; j < sc; j = j + 2) {
						GeoPoint gp = new GeoPoint();
						try {
							Number number = format.parse(stringPoints[j]);
							gp.latitude = number.doubleValue();
							gp.longitude = format.parse(stringPoints[j + 1]).doubleValue();
							currentCity.points.add(gp);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 国家
	 */
	public static class Country{
		public String name;//国家名字
		public ArrayList<City> cities = new ArrayList<City>();//国家包含的城市
	}

	/**
	 * 城市  
	 */
	public static class City {
		public String name;//城市名字
		/**
		 * Polygon vertices in file order; ptInPolygon closes the ring from the last point back to
		 * the first.
		 */
		public ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();//城市对应的经纬度
	}

	/**
	 * 经纬度
	 */
	public static class GeoPoint {
		public double longitude;//经度
		public double latitude;//纬度
	}
}
