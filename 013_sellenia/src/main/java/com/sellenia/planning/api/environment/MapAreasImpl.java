package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.modelservice.MapPolygonAreas;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Polygon areas defined per floor.
 *
 */
public class MapAreasImpl implements MapPolygonAreas {
  private static Logger logger = Logger.getLogger("com.sellenia.planning.environment");

  private Map<Long, Double> areaM2Map = new HashMap<Long, Double>();
  private Map<Long, Rectangle2D> totalAreaBoundingBoxMap = new HashMap<Long, Rectangle2D>();
  private Map<Long, List<MultiPolygon2D>> areaForFloorMap = new HashMap<Long, List<MultiPolygon2D>>();
  private PrintStreamPool debugPool = null;
  private FloorLoader debugWorldLoader;

  /**
   * Constructs the areas from the given per-floor polygons.
   *
   * @param areasForMaps
   *          planned areas
   */
  public MapAreasImpl(Map<Long, List<MultiPolygon2D>> areasForMaps) {
    // The caller's map is kept by reference, not copied. Later changes to it show up in
    // getNumberOfAreas, getArea and isInsideArea, but not in the sizes and bounding boxes computed
    // below.
    areaForFloorMap = areasForMaps;
    // Compute the area sizes for all floors and the overall area.
    for (Map.Entry<Long, List<MultiPolygon2D>> areaForMap : areasForMaps.entrySet()) {
      List<MultiPolygon2D> areas = areaForMap.getValue();
      Long floorId = areaForMap.getKey(); // Contains floorId

      // Skip null or empty area lists.
      if ((areas != null) && !areas.isEmpty()) {
        // Build a bounding box.
        Rectangle2D box = createBoundingBox(areas);
        // Floors with a null or empty list get no entry here or in areaM2Map, so
        // getAreaBoundingBox returns null and getAreaM2 returns NaN for them.
        totalAreaBoundingBoxMap.put(floorId, box);

        // NaN polygon areas are skipped, e.g. 12.5, NaN and 7.5 sum to 20.0.
        double areaM2 = getTotalAreaForMap(areas);

        areaM2Map.put(floorId, areaM2);
      }
    }
  }

  /**
   * Gets the total area (m2) for the given planning polygons list.
   *
   * @param areas
   *          the areas polygon list
   * @return the total area in square meters.
   */
  private double getTotalAreaForMap(List<MultiPolygon2D> areas) {
    DoubleCounter counter = new DoubleCounter();
    for (MultiPolygon2D area : areas) {
      // Assume that area is always in meters.
      double areaM2 = area.getArea();

      // Skip NaN values.
      if (!Double.isNaN(areaM2)) {
        counter.update(areaM2);
      }
    }

    return counter.getValue();
  }

  /**
   * Creates a bounding box for the given polygons.
   *
   * @param polygons
   *          the list of polygons
   * @return the bounding rectangle or null when there are no polygons in the list.
   */
  private Rectangle2D createBoundingBox(List<MultiPolygon2D> polygons) {
    // An empty list also yields null because the loop never runs. The constructor never passes an
    // empty list.
    if (polygons == null) {
      // No polygons no bounds
      return null;
    }
    Rectangle2D boundingBox = null;
    for (MultiPolygon2D polygon : polygons) {
      if (boundingBox == null) {
        boundingBox = polygon.getBounds2D();
      } else {
        // The result is reassigned, so the running box grows to enclose every polygon's bounds in
        // turn.
        boundingBox = boundingBox.add(polygon.getBounds2D());
      }
    }
    return boundingBox;
  }

  /**
   * Sets the debugging information to this areas.
   */
  public void setDebug(PrintStreamPool pool, FloorLoader worldLoader) {
    this.debugPool = pool;
    this.debugWorldLoader = worldLoader;
  }

  /**
   * Gets the area in square meters for the given floor, NaN if none defined.
   */
  public double getAreaM2(long floorId) {
    // NaN, not 0, marks a floor without areas, so callers can tell it from a zero-sized area.
    Double area = areaM2Map.get(floorId);
    if (area != null) {
      return area;
    }

    return Double.NaN;
  }

  /**
   * Gets the sum of the areas in square meters over all floors.
   */
  public double getTotalAreaM2() {
    double totalArea = 0;

    // Unlike getAreaM2, this returns 0, not NaN, when no floor has areas.
    for (Long floorId : areaM2Map.keySet()) {
      Double area = areaM2Map.get(floorId);
      if (area != null) {
        if (!Double.isNaN(area)) {
          totalArea += area;
        }
      }
    }

    return totalArea;
  }

  /**
   * Tests whether the point is inside any area of its floor.
   */
  public boolean isInsideArea(FloorPoint point) {
    int numAreas = getNumberOfAreas(point.getFloorId());
    if (numAreas > 0) {
      // The first polygon containing the point decides; null entries are skipped.
      for (int i = 0; i < numAreas; i++) {
        MultiPolygon2D envelope = getArea(point.getFloorId(), i);
        if (envelope != null) {
          if (envelope.contains(point.getPoint().getX(), point.getPoint().getY())) {
            return true;
          }

        }
      }
    }
    return false;
  }

  /**
   * Tests whether the given coordinates are inside any area of the floor.
   */
  public boolean isInsideArea(long floorId, double x, double y) {
    Point2D p = new Point2D(x, y);
    int numAreas = getNumberOfAreas(floorId);
    if (numAreas > 0) {
      for (int i = 0; i < numAreas; i++) {
        MultiPolygon2D envelope = getArea(floorId, i);
        if (envelope != null) {
          if (envelope.contains(p)) {
            return true;
          }

        }
      }
    }
    return false;

  }

  /**
   * Gets the distance from the point to the nearest area of its floor; 0 when inside, NaN when no areas.
   */
  public double getDistanceToArea(FloorPoint point) {
    double minDistance = Double.NaN;
    PrintStream debugOut = null;

    // Debug output is written only when setDebug has supplied both a pool and a loader, one output
    // per map name.
    if ((debugPool != null) && (debugWorldLoader != null)) {
      String mapName = debugWorldLoader.getMapNameForFloor(point.getFloorId());
      debugOut = debugPool.getOutput("distance-2-area-test-" + mapName);
    }

    // minDistance starts as NaN and every comparison with NaN is false. This flag makes the first
    // distance be taken unconditionally, e.g. distances 5.0 then 3.0 give 3.0.
    boolean foundPoint = false;
    int numAreas = getNumberOfAreas(point.getFloorId());
    if (numAreas > 0) {
      for (int i = 0; i < numAreas; i++) {
        MultiPolygon2D envelope = getArea(point.getFloorId(), i);
        if (envelope != null) {
          if (envelope.contains(point.getPoint().getX(), point.getPoint().getY())) {
            // Being inside any polygon returns 0 at once, even if an earlier polygon gave a
            // positive distance.
            return 0;
          }
          Point2D nearestPoint = envelope.getNearestPoint(new Point2D(point.getPoint().getX(), point.getPoint().getY()));
          double distToNearestPoint = nearestPoint.distance(new Point2D(point.getPoint().getX(), point.getPoint().getY()));
          if (debugOut != null) {
            PolygonPlotHelper.toDebugOut(envelope, debugOut, 0);
            debugOut.println();
            debugOut.println(
                point.getX() + "\t" + point.getY() + "\t" + point.getFloorId() + "\t" + numAreas + "\t" + i + "\t"
                    + distToNearestPoint + "\t" + nearestPoint.getX() + "\t" + nearestPoint.getY() + "\t" + minDistance);
          }
          if (!foundPoint || (distToNearestPoint < minDistance)) {
            minDistance = distToNearestPoint;
            foundPoint = true;
          }
        }
        else {
          logger.warn("No planning area found for floor:" + point.getFloorId());
        }
      }
    }
    else {
      logger.warn("No planning areas found for floor:" + point.getFloorId());
    }
    // Stays NaN when the floor has no areas or all its entries are null.
    return minDistance;
  }

  public int getNumberOfAreas(long floorId) {
    List<MultiPolygon2D> list = areaForFloorMap.get(floorId);
    if (list != null) {
      return list.size();
    }
    return 0;
  }

  /**
   * Gets the area for the given floor with polygonIndex index.
   *
   * @param floorId
   *          floor id
   * @param polygonIndex
   *          polygon index on the map.
   * @return area of the polygon or null if no area inside the given polygon has been defined for the given floor.
   */
  public MultiPolygon2D getArea(long floorId, int polygonIndex) {
    List<MultiPolygon2D> list = areaForFloorMap.get(floorId);
    if (list != null) {
      // An out-of-range index returns null instead of throwing.
      if ((polygonIndex < 0) || (polygonIndex >= list.size())) {
        return null;
      }
      return list.get(polygonIndex);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Rectangle2D getAreaBoundingBox(long floorId) {
    return totalAreaBoundingBoxMap.get(floorId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeToLog(Logger log) {
    // Returning early avoids building the debug strings when debug logging is off.
    if (!log.isDebugEnabled()) {
      return;
    }

    log.debug("Areas summary:");
    for (Long floorId : areaM2Map.keySet()) {

      // Never null here, since keys and values both come from areaM2Map as filled by the
      // constructor.
      Double planningArea = areaM2Map.get(floorId);
      log.debug("Floor:" + floorId + " area is " + TextUtil.getDecimalFormat(2).format(planningArea) + " m2");

    }

    if ((areaForFloorMap != null) && !areaForFloorMap.isEmpty()) {
      for (Long floorId : areaForFloorMap.keySet()) {
        List<MultiPolygon2D> planningArea = areaForFloorMap.get(floorId);
        if ((planningArea != null) && !planningArea.isEmpty()) {
          log.debug("Floor:" + floorId + " area polygons: "
              + Arrays.toString(planningArea.toArray(new MultiPolygon2D[0])));

        }
        else {
          log.debug("Floor:" + floorId + " has no area polygons");
        }
      }
    }
    else {
      log.debug("No areas defined");
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<Long, List<MultiPolygon2D>> getAreaPolygonsForMaps() {
    // Returns the internal map itself, so changes through it alter this instance.
    return areaForFloorMap;
  }

  /**
   * Gets an ummodifiable list of areas for given floor.
   *
   * @param floorId
   *          the floor id
   * @return areas for the given floor, empty ummodifaible list if none.
   */
  public List<MultiPolygon2D> getAreasForFloor(Long floorId) {
    List<MultiPolygon2D> list = areaForFloorMap.get(floorId);
    if (list != null) {
      // A read-only view, not a copy; changes to the underlying list remain visible.
      return Collections.unmodifiableList(list);
    }

    return Collections.emptyList();
  }

}
