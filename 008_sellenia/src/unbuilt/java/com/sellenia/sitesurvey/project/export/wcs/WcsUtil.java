/*
 * Writes a position as a child element with xCoordinate, yCoordinate and zCoordinate attributes. x
 * and y are the point's pixel coordinates converted by the scale's fromPixelsToMeter; z is the
 * given height's getValue with no scale conversion. The same method serves access points, radios
 * and wall end points.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.physics.Length;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsUtil {
    public static void appendPositionElement(String elementName, Position position, Scale scale, Length height, Element result) {
        Element child = new Element(elementName, "http://importexport.cisco.com/1.0");
        WcsPosition wcsPosition = toScaledWCS(position.getPoint(), scale, height);
        child.addAttribute(new Attribute("xCoordinate", Double.toString(wcsPosition.getX())));
        child.addAttribute(new Attribute("yCoordinate", Double.toString(wcsPosition.getY())));
        child.addAttribute(new Attribute("zCoordinate", Double.toString(wcsPosition.getZ())));
        result.appendChild(child);
    }

    protected static WcsPosition toScaledWCS(Point<Double> point, Scale floorScale, Length height) {
        double x = floorScale.fromPixelsToMeter(point.getX()).getValue();
        double y = floorScale.fromPixelsToMeter(point.getY()).getValue();
        // Height is not passed through the scale, unlike x and y.
        double z = height.getValue();
        return new DefaultWcsPosition(x, y, z);
    }
}
