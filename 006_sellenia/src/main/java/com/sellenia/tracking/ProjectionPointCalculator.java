/*
 * Maps a point from one map into floor coordinates by weighting three reference points. Each
 * reference has a projected position on the source map and its own X/Y. The point's weights are
 * found against the projected positions and then applied to the references' own X/Y. Both public
 * methods first check that there are at least three references, that the input point is not null,
 * and that the map and floor tables have entries for its map id. On any failure they print to
 * stderr and return null. Otherwise they call the shared synchronized projection, which returns x,
 * y and the floor altitude.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Geometry;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.collections.UniqueObjectLookupTable;

import java.util.Iterator;
import java.util.LinkedList;

public class ProjectionPointCalculator {
    private static double epsilon = 0.1D;

    /**
     * Scratch array holding the projected X/Y of the three references in use. It belongs to the
     * instance and is reused by every call, which is why the computation that fills it is
     * synchronized.
     */
    private double[][] referenceCoords = new double[3][2];

    /**
     * Receives the three weights from Geometry.getWeights; entry i pairs with references[i] in the
     * computation.
     */
    private double[] barycentricWeights = new double[3];

    private double[][] newSpaceCoords = new double[3][2];

    private double[] spareWeights = new double[3];

    /**
     * Returns a FloorPoint built from the projected x and y, the floor's altitude and the floor's
     * id. It returns null after a stderr message if there are fewer than three references, the
     * point is null, or either lookup by map id misses.
     */
    public FloorPoint getFloorPoint(LinkedList references, UniqueObjectLookupTable maps,
            UniqueObjectLookupTable floorsPerMap, MapPoint point) {
        if (references.size() < 3) {
            System.err.println(
                    "Internal error @ ProjectionPointCalculator.getFloorPoint : Not enough reference points for the projection operation");
            return null;
        }

        if (point == null) {
            System.err.println("Internal error @ ProjectionPoint.getFloorPoint : mapProjection == null");
            return null;
        }

        // Both tables are keyed by the point's map id, so a map that has no floor entry still
        // yields null.
        Map map = (Map) maps.getObject(point.getMapId());
        Floor floor = (Floor) floorsPerMap.getObject(point.getMapId());

        if (map == null) {
            System.err.println("Internal error @ ProjectionPoint.getFloorPoint : map == null");

            return null;
        }
        if (floor == null) {
            System.err.println("Internal error @ ProjectionPoint.getFloorPoint : floor == null");

            return null;
        }

        float[] coordInNewSpace = computeCoordinatesInNewSpace(references, point, map.getPixelsPerMeter(), floor);
        FloorPoint floorPoint = new FloorPoint(coordInNewSpace[0], coordInNewSpace[1], coordInNewSpace[2],
                floor.getFloorId());
        return floorPoint;
    }

    /**
     * Synchronized because it writes the instance's scratch arrays. Without that, concurrent
     * callers could read each other's reference coordinates or weights. The caller must pass at
     * least three references so all three slots get filled.
     */
    private synchronized float[] computeCoordinatesInNewSpace(LinkedList referencePoints, MapPoint pointOriginal,
            double pixelsPerMeter, Floor floor) {
        MapProjectedPoint[] references = new MapProjectedPoint[3];

        // only the first three reference points are used
        int index = 0;
        for (Iterator iter = referencePoints.iterator(); (iter.hasNext()) && (index != 3);) {
            MapProjectedPoint reference = (MapProjectedPoint) iter.next();

            // A reference from a different map is only reported; it is still stored and used
            // below.
            if (reference.getProjectedMapId() != pointOriginal.getMapId()) {
                System.err.println(
                        "Internal error @ ProjectionPointCalculator.getCoordinatesInNewSpace");
            }

            this.referenceCoords[index][0] = reference.getProjectedX();
            this.referenceCoords[index][1] = reference.getProjectedY();
            references[index] = reference;
            index++;
        }

        // The point's own X/Y are expressed as weights of the three projected reference positions,
        // written into barycentricWeights.
        Geometry.getWeights(pointOriginal.getX(), pointOriginal.getY(), this.referenceCoords[0][0],
                this.referenceCoords[0][1],
                this.referenceCoords[1][0],
                this.referenceCoords[1][1],
                this.referenceCoords[2][0],
                this.referenceCoords[2][1],
                this.barycentricWeights);

        double tx = 0.0D;
        double ty = 0.0D;

        // The same weights applied to the references' own X/Y carry the point into the other
        // space. For example, weights 0.5, 0.25 and 0.25 with reference X values 0, 4 and 8 give
        // tx = 0 + 1 + 2 = 3.
        for (int i = 0; i < this.barycentricWeights.length; i++) {
            tx += references[i].getX() * this.barycentricWeights[i];
            ty += references[i].getY() * this.barycentricWeights[i];
        }

        float floorX = (float) tx;
        float floorY = (float) ty;

        float floorZ = (0.0F / 0.0F);

        // The third output is the floor's altitude, not a projected value, so every result on one
        // floor shares the same height.
        float floorAltitude = (float) floor.getAltitude();

        return new float[] { floorX, floorY, floorAltitude };
    }

    /**
     * Runs the same checks and projection as getFloorPoint, using the MapPoint inside the
     * projection for the lookups. It returns a MapProjectedPoint that also keeps pointOriginal, or
     * null on any failed check.
     */
    public MapProjectedPoint getProjectPoint(LinkedList references, MapProjection pointOriginal,
            UniqueObjectLookupTable maps, UniqueObjectLookupTable floorsPerMap) {
        if (references.size() < 3) {
            System.err.println(
                    "Internal error @ ProjectionPointCalculator.getProjectPoint : Not enough reference points for the projection operation");
            return null;
        }

        if (pointOriginal == null) {
            System.err.println("Internal error @ ProjectionPoint.getProjectPoint : mapProjection == null");
            return null;
        }

        Map map = (Map) maps.getObject(pointOriginal.getMapPoint().getMapId());
        Floor floor = (Floor) floorsPerMap.getObject(pointOriginal.getMapPoint().getMapId());

        if (map == null) {
            System.err.println("Internal error @ ProjectionPoint.getProjectPoint : map == null");

            return null;
        }
        if (floor == null) {
            System.err.println("Internal error @ ProjectionPoint.getProjectPoint : floor == null");

            return null;
        }

        float[] coordInNewSpace = computeCoordinatesInNewSpace(references, pointOriginal.getMapPoint(),
                map.getPixelsPerMeter(), floor);
        MapProjectedPoint point = new MapProjectedPoint(coordInNewSpace[0], coordInNewSpace[1], coordInNewSpace[2],
                floor.getFloorId(), pointOriginal);

        return point;
    }
}
