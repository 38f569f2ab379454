/*
 * Exports the wall segments that lie on one map as Obstacle elements appended to that map's
 * element. The static entry point builds a mapper that holds the floor scale and height, filters
 * the wall service's segments with a specification that keeps those on the map, and converts each
 * match in iteration order. Every obstacle gets attenuation and type attributes from
 * WcsWallTypeMapper, the wall type's display name, and two CoordinatePoint children for the
 * segment's endpoints.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.support.WallService;
import com.sellenia.wifi.physics.Length;

import java.util.Iterator;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsWallObstacleMapper {

    private final Scale floorScale;
    private final Length floorHeight;

    /**
     * The first parameter is the floor scale, which turns endpoint pixels into feet.
     */
    public WcsWallObstacleMapper(Scale floor, Length floorHeight) {
        this.floorScale = floor;
        this.floorHeight = floorHeight;
    }

    public static void appendObstacleElementsFor(final Element mapElement, final Map map, final Scale scale, final Length floorHeight, WallService wallService) {
        final WcsWallObstacleMapper mapper = new WcsWallObstacleMapper(scale, floorHeight);
        final Iterator<WallSegment> walls = wallService.getWallSegments().findAll(mapper.segmentsOnMapSpec(map));
        while (walls.hasNext()) {
            Element obstacle = mapper.createObstacleElement(walls.next());
            mapElement.appendChild(obstacle);
        }
    }

    /**
     * Endpoints are appended P1 first and then P2, so the two CoordinatePoint children keep the
     * segment's direction, and both use the floor height as z.
     */
    private Element createObstacleElement(WallSegment segment) {
        final Element obstacle = new Element("Obstacle", WcsUtil.NS);
        addAttenuation(segment, obstacle);
        addAttenuationType(segment, obstacle);
        addAttenuationTypeEss(segment, obstacle);
        appendCoordinatePoint(segment.getP1().getPosition(), obstacle);
        appendCoordinatePoint(segment.getP2().getPosition(), obstacle);
        return obstacle;
    }

    private void appendCoordinatePoint(Position endPointPosition, final Element obstacle) {
        WcsUtil.appendCoordinatePoint(obstacle, endPointPosition, floorScale, floorHeight);
    }

    private void addAttenuationTypeEss(WallSegment segment, final Element obstacle) {
        obstacle.addAttribute(new Attribute("attenuationTypeEss", segment.getWallType().getDisplayName()));
    }

    private void addAttenuationType(WallSegment segment, final Element obstacle) {
        obstacle.addAttribute(new Attribute("attenuationType", WcsWallTypeMapper.mapToObstacle(segment.getWallType())));
    }

    private void addAttenuation(WallSegment segment, final Element obstacle) {
        obstacle.addAttribute(new Attribute("attenuation", WcsWallTypeMapper.mapToWcsAttenuation(segment.getWallType())));
    }

    /**
     * Captures map, so matches keeps only the segments for which isOnMap reports true for that
     * map.
     */
    private Specification<WallSegment> segmentsOnMapSpec(final Map map) {
        return new Specification<WallSegment>() {

            @Override
            public boolean matches(WallSegment item) {
                return item.isOnMap(map);
            }
        };
    }

}
