/*
 * Builds projects in EsxModelService, wraps them in FloorBasedModelService, and reads floor
 * geometry through its CoordinateSystemManager. Reference points projected onto several maps of
 * one floor fix how each map's pixels turn into floor meters. Floors stacked by altitude and
 * height let a path between floors be cut into one FloorEdge per floor. allMaps then reports one
 * synthetic map per floor whose size in meters is the union of all its maps.
 */
package com.sellenia.positioning.model.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.tracking.FloorEdge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Two maps of one floor, at other scales and turned by 90 degrees, aligned by two alignment axes
 * (each a reference point on both maps), as the heatmap updater wraps the project's model service.
 */
public class FloorBasedModelServiceTest {

    /**
     * Floor id used throughout; the floor above is FLOOR + 1.
     */
    private static final long FLOOR = 10;

    @Test
    public void mapsAlignedByTwoAxesShareTheFloorCoordinates() throws Exception {
        EsxModelService project = new EsxModelService();
        project.addBuilding(new Building(1, "building"));
        project.addFloor(new Floor(FLOOR, 1, 0, 0.0, 3.0));
        // map 1: 10 px/m, its pixels are the floor's meters times 10
        project.addMap(new Map(1, "ground west", 10.0, 1000, 800));
        // map 2: 5 px/m, turned by 90 degrees: floor (x, y) = (80 - v / 5, 10 + u / 5)
        project.addMap(new Map(2, "ground east", 5.0, 400, 500));
        project.addFloorMapAssociations(new FloorMapAssociation(FLOOR, 1));
        project.addFloorMapAssociations(new FloorMapAssociation(FLOOR, 2));
        // alignment axes at floor (50, 30) and (60, 40)
        project.addReferencePoint(new ReferencePoint(1));
        project.addReferencePoint(new ReferencePoint(2));
        // Each MapProjection places a reference point, by id, at a pixel on a map. Point 1 is at
        // (500,300) on map 1, which is floor (50,30).
        project.addMapProjection(new MapProjection(1, new MapPoint(1, 500, 300)));
        // Point 2 is at (600,400) on map 1, which is floor (60,40).
        project.addMapProjection(new MapProjection(2, new MapPoint(1, 600, 400)));
        // On map 2 point 1 is at (100,150): 80 - 150/5 = 50 and 10 + 100/5 = 30, which is the same
        // floor (50,30).
        project.addMapProjection(new MapProjection(1, new MapPoint(2, 100, 150)));
        // On map 2 point 2 is at (150,100): 80 - 100/5 = 60 and 10 + 150/5 = 40.
        project.addMapProjection(new MapProjection(2, new MapPoint(2, 150, 100)));

        FloorBasedModelService floorModel = new FloorBasedModelService(project, false);
        // From here on all coordinate conversions go through this manager.
        CoordinateSystemManager coordinates = floorModel.getCoordinateSystemManager();

        // floor (70, 20) is pixel (700, 200) on map 1 and (50, 50) on map 2
        FloorPoint onMap1 = coordinates.getFloorPoint(new MapPoint(1, 700, 200), 0);
        // Check on map 2: 80 - 50/5 = 70 and 10 + 50/5 = 20.
        FloorPoint onMap2 = coordinates.getFloorPoint(new MapPoint(2, 50, 50), 0);
        assertFloorPoint(70, 20, onMap1);
        assertFloorPoint(70, 20, onMap2);
        // The two points are the same spot reached from different maps, so their distance is zero.
        assertEquals(0.0, coordinates.getDistance(onMap1, onMap2), 1e-3);

        // The floor point from map 2 comes back as a pixel on map 1, at 10 px/m.
        MapPoint back = coordinates.getMapPoint(onMap2);
        assertEquals(1, back.getMapId());
        assertEquals(700, back.getX(), 1e-2);
        assertEquals(200, back.getY(), 1e-2);

        // one floor map, spanning both maps: x from -20 to 100, y from 0 to 90 meters
        Iterator<Map> floorMaps = floorModel.allMaps();
        // Map 1 covers x 0 to 100 and y 0 to 80. Map 2 (400×500 px at 5 px/m) covers x 80 - 500/5
        // = -20 up to 80, and y 10 up to 10 + 400/5 = 90. The union is 120 × 90.
        Map floorMap = floorMaps.next();
        assertFalse(floorMaps.hasNext());
        assertEquals(FLOOR, floorMap.getId());
        assertEquals(120, floorMap.getWidth());
        assertEquals(90, floorMap.getHeight());
    }

    @Test
    public void pathBetweenFloorsIsCutWhereItCrossesIntoTheFloorAbove() throws Exception {
        EsxModelService project = new EsxModelService();
        project.addBuilding(new Building(1, "building"));
        project.addFloor(new Floor(FLOOR, 1, 0, 0.0, 3.0));
        // Floor FLOOR + 1 starts at altitude 3.0, where the ground floor's height of 3.0 ends.
        project.addFloor(new Floor(FLOOR + 1, 1, 1, 3.0, 3.0));
        project.addMap(new Map(1, "ground", 10.0, 1000, 800));
        project.addMap(new Map(2, "first", 10.0, 1000, 800));
        project.addFloorMapAssociations(new FloorMapAssociation(FLOOR, 1));
        project.addFloorMapAssociations(new FloorMapAssociation(FLOOR + 1, 2));
        project.addReferencePoint(new ReferencePoint(1));
        project.addReferencePoint(new ReferencePoint(2));
        // Both maps get the same reference pixels and the same scale, so their pixels map to the
        // same floor meters.
        for (long map : new long[] { 1, 2 }) {
            project.addMapProjection(new MapProjection(1, new MapPoint(map, 100, 100)));
            project.addMapProjection(new MapProjection(2, new MapPoint(map, 900, 100)));
        }
        CoordinateSystemManager coordinates = new FloorBasedModelService(project, false).getCoordinateSystemManager();

        // from 1 m above the ground floor at x 10 to 1 m above the first floor at x 20: z goes from
        // 1 to 4 and crosses the first floor's altitude 3 at x 10 + 10 * 2 / 3
        List<FloorEdge> edges = new ArrayList<>();
        // Absolute z runs from 1 (ground floor altitude 0 + 1) to 4 (altitude 3 + 1). It reaches 3
        // at t = 2/3, so x = 10 + 10·2/3 ≈ 16.67.
        coordinates.getFloorEdgeFinder().getFloorEdges(new FloorPoint(10, 10, 1, FLOOR), new FloorPoint(20, 10, 1, FLOOR + 1))
                .forEach(edges::add);

        assertEquals(2, edges.size());
        assertEquals(FLOOR, edges.get(0).getFloorId());
        assertEquals(FLOOR + 1, edges.get(1).getFloorId());
        // Each edge starts at the crossing point: the ground floor piece runs from 16.67 back to
        // the start at 10, the upper piece from 16.67 on to 20.
        assertEquals(10 + 20 / 3.0, edges.get(0).getX1(), 1e-3);
        assertEquals(10, edges.get(0).getX2(), 1e-3);
        assertEquals(10 + 20 / 3.0, edges.get(1).getX1(), 1e-3);
        assertEquals(20, edges.get(1).getX2(), 1e-3);
        assertEquals(FLOOR + 1, coordinates.floorAbove(FLOOR));
    }

    @Test
    public void floorWithoutStoredHeightStillHoldsAPathAcrossIt() throws Exception {
        EsxModelService project = new EsxModelService();
        project.addBuilding(new Building(1, "building"));
        // This floor has no height argument and there are no reference points.
        project.addFloor(new Floor(FLOOR, 1, 0, 0.0));
        project.addMap(new Map(1, "ground", 10.0, 1000, 800));
        project.addFloorMapAssociations(new FloorMapAssociation(FLOOR, 1));
        CoordinateSystemManager coordinates = new FloorBasedModelService(project, false).getCoordinateSystemManager();

        List<FloorEdge> edges = new ArrayList<>();
        coordinates.getFloorEdgeFinder().getFloorEdges(new FloorPoint(10, 10, 1, FLOOR), new FloorPoint(20, 10, 1, FLOOR))
                .forEach(edges::add);

        // A path 1 m above a floor with no stored height still stays on that floor as a single
        // edge.
        assertEquals(1, edges.size());
        assertEquals(FLOOR, edges.get(0).getFloorId());
    }

    /**
     * Checks the floor id and both coordinates, to 1 mm.
     */
    private static void assertFloorPoint(double x, double y, FloorPoint point) {
        assertEquals(FLOOR, point.getFloorId());
        assertEquals(x, point.getX(), 1e-3);
        assertEquals(y, point.getY(), 1e-3);
    }
}
