/*
 * Turns an XML element into a Position on one of the repository's maps. Map coordinates given as
 * mapId, x and y attributes take precedence over GPS latitude and longitude child elements. With
 * GPS data alone, the point is projected onto the first map that includes it. Anything that cannot
 * be resolved becomes NullPosition.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import nu.xom.Element;
import nu.xom.Elements;

public class PositionParser {

    private final MapRepository mapRepository;
    final GpsParser gpsParser;

    public PositionParser(MapRepository mapRepository, GpsParser gpsParser) {
        this.mapRepository = mapRepository;
        this.gpsParser = gpsParser;
    }

    public Map mapFrom(Element element) {
        // An absent or unknown mapId gives NullMap instead of an empty result.
        return ProjectXmlParserUtil.getReferencedObject(element, "mapId", mapRepository).orElse(NullMap.INSTANCE);
    }

    public Position positionFrom(Element element) {

        boolean positionAttributesExist = AttributeParsers.allAttributesExist(element, "mapId", "x", "y");
        boolean gpsAttributesExist = hasChildElementNamed(element, "latitude") && hasChildElementNamed(element, "longitude");

        if (!positionAttributesExist && !gpsAttributesExist) {
            return NullPosition.INSTANCE;
        } else if (!positionAttributesExist && gpsAttributesExist) {
            GpsPoint gpsPoint = gpsParser.parseGpsPoint(element);
            // Maps are tried in listAll order and the first one that includes the point wins. If
            // none matches, control falls through to NullPosition.
            for (Map map : mapRepository.listAll()) {
                if (map.includes(gpsPoint)) {
                    return map.getProjectedPosition(gpsPoint);
                }
            }
        } else {

            Point<Double> pointFrom = AttributeParsers.pointFrom(element);

            // NaN or infinite coordinates are rejected and end as NullPosition rather than a
            // position on the map.
            if (Double.isFinite(pointFrom.getX()) && Double.isFinite(pointFrom.getY())) {
                return mapFrom(element).createPosition(pointFrom);
            }
        }

        return NullPosition.INSTANCE;


    }

    private static boolean hasChildElementNamed(Element parent, String childName) {
        Elements childElements = parent.getChildElements(childName);
        return childElements.size() > 0;
    }

}
