package com.sellenia.sitesurvey.project.reader.v1dot3;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParserUtil;
import com.sellenia.sitesurvey.project.reader.GpsParser;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import nu.xom.Element;

public class PositionParser {
    private final MapRepository mapRepository;
    final GpsParser gpsParser;

    public PositionParser(MapRepository mapRepository, GpsParser gpsParser) {
        this.mapRepository = mapRepository;
        this.gpsParser = gpsParser;
    }

    /**
     * When the lookup finds nothing, NullMap is returned instead of an empty result.
     */
    public Map mapFrom(Element element) {
        return ProjectXmlParserUtil.getReferencedObject(element, "mapId", mapRepository)
                                        .orElse(NullMap.INSTANCE);
    }

    /**
     * Map coordinates take precedence when both they and GPS children are present. GPS is used
     * only when mapId, x or y is missing.
     */
    public Position positionFrom(Element element) {
        boolean positionAttributesExist = AttributeParsers.allAttributesExist(element, "mapId", "x", "y");
        boolean gpsAttributesExist = hasChildElementNamed(element, "latitude") &&
                                        hasChildElementNamed(element, "longitude");

        if (!positionAttributesExist && !gpsAttributesExist) {
            return NullPosition.INSTANCE;
        }
        if (!positionAttributesExist && gpsAttributesExist) {
            GpsPoint gpsPoint = gpsParser.parseGpsPoint(element);
            // The point goes to the first map in listAll order whose area includes it. A point
            // outside every map gives no position.
            for (Map map : mapRepository.listAll()) {
                if (map.includes(gpsPoint)) {
                    return map.getProjectedPosition(gpsPoint);
                }
            }
            return NullPosition.INSTANCE;
        }
        Point<Double> pointFrom = com.sellenia.sitesurvey.project.reader.AttributeParsers.pointFrom(element);
        // x and y can parse as NaN or Infinity, and such a point is treated as having no position.
        if (!Double.isFinite(pointFrom.getX()) || !Double.isFinite(pointFrom.getY())) {
            return NullPosition.INSTANCE;
        }
        return mapFrom(element).createPosition(pointFrom);
    }

    private static boolean hasChildElementNamed(Element parent, String childName) {
        return parent.getChildElements(childName).size() > 0;
    }
}
