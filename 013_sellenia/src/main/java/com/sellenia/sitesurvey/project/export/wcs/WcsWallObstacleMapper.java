/*
 * Appends an Obstacle element to a map XML element for each wall segment on a given floor map. The
 * static entry point builds one mapper from the floor scale and height. It then asks the wall
 * service's segment repository for the segments that report being on that map, and converts each
 * one. Each obstacle gets an attenuation value, an obstacle category and a display name from the
 * wall type, followed by two coordinate points for the segment's end points.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;

import java.util.Iterator;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * An class for converting walls to <code>Obstacle</code> elements.
 */
public class WcsWallObstacleMapper {

    /**
     * Scale used to convert both end point positions of every segment.
     */
    private final Scale floorScale;
    /**
     * The same height is applied to both end points, so every obstacle is flat at floor height.
     */
    private final Length floorHeight;

    public WcsWallObstacleMapper(Scale floorScale, Length floorHeight) {
        this.floorScale = floorScale;
        this.floorHeight = floorHeight;
    }

    /**
     * Append walls as <code>Obstacle</code> elements.
     */
    public static void appendObstacleElementsFor(Element map, com.sellenia.survey.model.map.Map floorMapModel, Scale floorScale,
            Length floorHeight, WallService wallService) {

        WcsWallObstacleMapper wcsWallObstacleMapper = new WcsWallObstacleMapper(floorScale, floorHeight);
        // The specification is built through the instance but depends only on the floor map
        // argument.
        Iterator<WallSegment> wallSegments = wallService.getWallSegmentRepository().findAll(wcsWallObstacleMapper.segmentsOnMapSpec(floorMapModel));
        while (wallSegments.hasNext()) {
            WallSegment wallSegment = wallSegments.next();
            Element obstacle = wcsWallObstacleMapper.createObstacleElement(wallSegment);
            map.appendChild(obstacle);
        }
    }

    private Element createObstacleElement(WallSegment wallSegment) {
        Element result = new Element("Obstacle", "http://importexport.cisco.com/1.0");
        result.addAttribute(new Attribute("attenuation", WcsWallTypeMapper.mapToWcsAttenuation(wallSegment.getWallType())));
        // Wall types missing from WcsWallTypeMapper's table come out as "normalWall".
        result.addAttribute(new Attribute("attenuationType", WcsWallTypeMapper.mapToObstacle(wallSegment.getWallType())));
        result.addAttribute(new Attribute("attenuationTypeEss", wallSegment.getWallType().getDisplayName()));
        // P1 is appended before P2, which fixes the order of the coordinate points in the element.
        WcsUtil.appendCoordinatePoint(result, wallSegment.getP1().getPosition(), floorScale, floorHeight);
        WcsUtil.appendCoordinatePoint(result, wallSegment.getP2().getPosition(), floorScale, floorHeight);
        return result;
    }

    private Specification<WallSegment> segmentsOnMapSpec(final com.sellenia.survey.model.map.Map floorMapModel) {
        return new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment wallSegment) {
                // Membership is decided entirely by the segment's own isOnMap.
                return wallSegment.isOnMap(floorMapModel);
            }
        };
    }
}
