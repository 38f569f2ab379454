/*
 * Exports each wall segment on a given map as an "Obstacle" element appended to the floor element.
 * The static method creates one mapper holding the floor scale and height, then queries the wall
 * segment repository with a map filter. It converts every matching segment. Each obstacle carries
 * attenuation values from WcsWallTypeMapper and the wall type's display name. It also gets two
 * CoordinatePoint children for the segment's end points, both at the floor height.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.physics.Length;

import java.util.Iterator;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsWallObstacleMapper {

    private final Scale floorScale;
    private final Length floorHeight;

    public WcsWallObstacleMapper(Scale floorScale, Length floorHeight) {
        this.floorScale = floorScale;
        this.floorHeight = floorHeight;
    }

    public static void appendObstacleElementsFor(Element floorElement, 
                                                 Map map, 
                                                 Scale floorScale, 
                                                 Length floorHeight, 
                                                 WallService wallService) {
        WcsWallObstacleMapper obstacleMapper = new WcsWallObstacleMapper(floorScale, floorHeight);
        // The filter comes from an instance method but reads no mapper state.
        final Iterator<WallSegment> segments = wallService.getWallSegmentRepository().findAll(obstacleMapper.segmentsOnMapSpec(map));
        while (segments.hasNext()) {
            floorElement.appendChild(obstacleMapper.createObstacleElement(segments.next()));
        }
    }

    private Element createObstacleElement(WallSegment segment) {
        Element result = new Element("Obstacle", "http://importexport.cisco.com/1.0");
        // Total dB across the wall's width, as computed by mapToWcsAttenuation, followed by the
        // mapped obstacle category.
        result.addAttribute(new Attribute("attenuation", WcsWallTypeMapper.mapToWcsAttenuation(segment.getType())));
        result.addAttribute(new Attribute("attenuationType", WcsWallTypeMapper.mapToObstacle(segment.getType())));
        // Keeps the wall type's own display name next to the mapped category.
        result.addAttribute(new Attribute("attenuationTypeEss", segment.getType().getDisplayName()));
        String name = "CoordinatePoint";
        // End points are appended P1 then P2, and both get the floor height as z.
        WcsUtil.appendPositionElement(name, segment.getP1().getPosition(), floorScale, floorHeight, result);
        WcsUtil.appendPositionElement(name, segment.getP2().getPosition(), floorScale, floorHeight, result);
        return result;
    }

    private Specification<WallSegment> segmentsOnMapSpec(final Map map) {
        return new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment segment) {
                return segment.isOnMap(map);
            }
        };
    }

}
