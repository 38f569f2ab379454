/*
 * Builds the shared pieces of the exported XML: elements in one fixed namespace, a root element
 * that carries the distance unit, position elements whose pixel coordinates are converted to feet,
 * and file and floor identifiers taken from a map. The other mappers call these static helpers, so
 * every element they create shares the namespace NS and the XPath prefix bound to it.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.XPathContext;

public class WcsUtil {

    /**
     * Creates a child named by attribute, appends it to parentElement and writes each coordinate
     * with Double.toString, so 12.5 becomes "12.5".
     */
    private static void appendPositionElement(final Element parentElement, final String attribute, Position position, Scale scale, Length floorHeight) {
        final Element element = new Element(attribute, WcsUtil.NS);
        WcsPosition wcsPosition = toScaledWCS(position.getPoint(), scale, floorHeight);
        element.addAttribute(new Attribute("xCoordinate", Double.toString(wcsPosition.getX())));
        element.addAttribute(new Attribute("yCoordinate", Double.toString(wcsPosition.getY())));
        element.addAttribute(new Attribute("zCoordinate", Double.toString(wcsPosition.getZ())));
        parentElement.appendChild(element);
    }

    /**
     * Each pixel coordinate goes through the scale to meters and then to feet, and z is the floor
     * height in feet, so all three outputs are in feet.
     */
    public static WcsPosition toScaledWCS(Point<Double> point, Scale scale, Length floorHeight) {
        return new DefaultWcsPosition(
                scale.fromPixelsToMeter(point.getX()).toFeet(),
                scale.fromPixelsToMeter(point.getY()).toFeet(),
                floorHeight.toFeet());
    }

    public static void appendCoordinatePoint(final Element parentElement, Position position, Scale scale, Length floorHeight) {
        appendPositionElement(parentElement, "CoordinatePoint", position, scale, floorHeight);
    }

    public static void appendPositionTo(final Element element, Position position, Scale scale, Length floorHeight) {
        appendPositionElement(element, "Position", position, scale, floorHeight);
    }

    public static Element element(final String name) {
        return new Element(name, WcsUtil.NS);
    }

    public static Element createRootElement(LengthUnit lengthUnit) {
        final Element element = element("CiscoUnifiedInterchange");
        element.setNamespaceURI(NS);
        element.addAttribute(new Attribute("xsi:schemaLocation",  "http://www.w3.org/2001/XMLSchema-instance",  "http://importexport.cisco.com/1.0 Untitled1.xsd"));
        element.addAttribute(new Attribute("distUnits", distUnitsFrom(lengthUnit)));
        return element;
    }

    /**
     * Only METERS maps to "METERS" and every other unit falls through to "FEET"; a null unit
     * throws NullPointerException from equals.
     */
    private static String distUnitsFrom(LengthUnit unit) {
        if (unit.equals(LengthUnit.METERS)) {
            return "METERS";
        }
        return "FEET";
    }

    /**
     * Spaces in the name become hyphens and the whole string, extension included, is lower-cased,
     * so a map named "Ground Floor" with image type png gives mapimage-ID-ground-floor.png.
     */
    public static String createMapImageFileName(Map map) {
        return ("mapimage-" + map.getId().toParseableString() + "-" + map.getName().replace(" ", "-") + "." + ImageTypeVisitor.getImageType(map.getImageResource())).toLowerCase();
    }

    public static String createFloorIdFrom(Map map) {
        return "floor-" + map.getId().toParseableString();
    }

    /**
     * NS is a compile-time constant, so it already has its value here even though it is declared
     * on the next line.
     */
    public static final XPathContext XPATH_CONTEXT = new XPathContext("wcs", WcsUtil.NS);
    public static final String NS = "http://importexport.cisco.com/1.0";
}
