/*
 * Checks two parts of the model service export. ModelServiceTopologyFactory.createZone turns a map
 * area into a zone with a numeric map ID. SiteSurveyMapFilter decides which maps, zones and rail
 * points belong to one export. Both share a DomainToModelIdMapper, and the tests compare the IDs
 * they hand out with those the same mapper returns, so a map UUID must map to the same number on
 * every call.
 */
package com.sellenia.sitesurvey.project.modelservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Point;
import com.sellenia.modelservice.Zone;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;

/**
 * Positioning zones made from client areas, and the map filter that keeps a floor and its neighbours of a
 * model service.
 */
public class ModelServiceTopologyTest {

    @Test
    public void clientAreaZoneHasTheOutlineAndTheSizeLeftByExclusions() {
        DomainToModelIdMapper ids = new DomainToModelIdMapper();
        UUID mapId = UUID.randomUUID();
        Area total = new Area(new Rectangle2D.Double(0, 0, 100, 50));
        Area withExclusions = new Area(total);
        // A 20 by 10 hole is cut from inside the 100 by 50 rectangle; the outline stays a
        // rectangle but the area drops.
        withExclusions.subtract(new Area(new Rectangle2D.Double(10, 10, 20, 10)));

        Zone zone = new ModelServiceTopologyFactory(ids).createZone(7, UUID.randomUUID(), mapId, total, withExclusions);

        assertEquals(7, zone.getId());
        assertEquals(ids.getOrCreateModelId(mapId), zone.getMapId());
        // Four corners: the outline is taken from the total area, not from the one with the hole.
        assertEquals(4, zone.getPolygon().length);
        // 5000 for the rectangle minus 200 for the hole gives 4800.
        assertEquals(5000 - 200, zone.getPartArea(), 1e-9);

        // Two 10 by 10 squares with a gap form an area in two separate pieces, which createZone
        // refuses.
        Area twoPieces = new Area(new Rectangle2D.Double(0, 0, 10, 10));
        twoPieces.add(new Area(new Rectangle2D.Double(20, 0, 10, 10)));
        assertThrows(IllegalArgumentException.class,
                () -> new ModelServiceTopologyFactory(ids).createZone(8, UUID.randomUUID(), mapId, twoPieces, twoPieces));
    }

    @Test
    public void mapFilterKeepsZonesAndRailPointsOfItsMapsAndSurveysOfTheTarget() {
        DomainToModelIdMapper ids = new DomainToModelIdMapper();
        Map floor = new DefaultMap("Floor 1");
        Map above = new DefaultMap("Floor 2");
        Map elsewhere = new DefaultMap("Other building");

        // floor is the target, and the set lists the maps to keep, target included.
        SiteSurveyMapFilter filter = SiteSurveyMapFilter.create(ids, floor, Set.of(floor, above));

        assertEquals(Set.of(floor, above), filter.acceptedMaps());
        // Only the target keeps its surveys; the floor above is kept for its zones and rail
        // points.
        assertEquals(Set.of(floor), filter.acceptedMapsWithSurveys());
        long aboveId = ids.getOrCreateModelId(above.getId().toUuid());
        long elsewhereId = ids.getOrCreateModelId(elsewhere.getId().toUuid());
        // Zones and rail points are matched by the numeric map ID that the same mapper hands out.
        assertTrue(filter.acceptsOpenSpace(new Zone(1, aboveId, new Point[0], 0)));
        assertFalse(filter.acceptsOpenSpace(new Zone(2, elsewhereId, new Point[0], 0)));
        assertTrue(filter.acceptsRailPoint(new LinkPoint(3, aboveId, 0, 0)));
        assertFalse(filter.acceptsRailPoint(new LinkPoint(4, elsewhereId, 0, 0)));
    }
}
