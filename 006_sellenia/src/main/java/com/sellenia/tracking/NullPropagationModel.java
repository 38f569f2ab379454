/*
 * Answers every MapGeometry query with a constant or an empty result and keeps no state, so
 * results never depend on the arguments and calls may come in any order. Anything computed on top
 * of it collapses to zero: a loss built from thickness times attenuation, a distance between
 * points, or a height difference.
 */
package com.sellenia.tracking;

import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Geometry with no content: zero for every distance, altitude, attenuation, thickness and
 * neighbouring floor, and null for every point and for pathBetween, which is not an empty
 * iterator.
 */
public class NullPropagationModel implements MapGeometry {
  /**
   * Both neighbour lookups report floor id 0 for any floor, so a test such as floorAbove(a) == b
   * holds only when b is 0.
   */
  @Override
  public long floorAbove(long floor) { return 0; }
  @Override
  public long floorBelow(long floor) { return 0; }
  @Override
  public double getDistance(FloorPoint p0, FloorPoint p1) { return 0; }
  /**
   * Together with the zero thickness below, any per-floor loss computed as thickness times
   * attenuation is zero.
   */
  @Override
  public double getFloorAttenuation(long floor) { return 0; }
  @Override
  public Iterator pathBetween(FloorPoint floor, FloorPoint floor2) { return null; }
  @Override
  public FloorPoint getFloorPoint(MapPoint mapPoint, double height) { return null; }

  @Override
  public FloorPoint getFloorPoint(long mapId, double x, double y, double height) {
    return null;
  }
  @Override
  public double getFloorThickness(long floor) { return 0.0d; }
  @Override
  public MapPoint getMapPoint(FloorPoint pfloor) { return null; }
  @Override
  public MapPoint createMapPoint(long mapId, long floorId, double x, double y, double height) { return null; }
  @Override
  public MapPoint getPointAt(FloorPoint pp, long preferredMapId) {
    return null;
  }
  @Override
  public double getFloorPointAltitude(FloorPoint point) {
    // With every altitude 0, SignalPredictor sees origin and destination as level and never
    // reverses direction.
    return 0;
  }
  @Override
  public double getFloorAltitude(long floor) { return 0; }
  @Override
  public Floor getFloorById(long floor) { return null; }
  /**
   * Collections.emptyList and emptySet are immutable, so callers iterating floors or buildings see
   * no elements, and adding to them throws UnsupportedOperationException.
   */
  @Override
  public List<Floor> getFloorsInOrder(long building) { return Collections.emptyList(); }
  @Override
  public Set<Long> getBuildings() { return Collections.emptySet(); }
  /**
   * Floor id 0 and map id 0 come back for any input, so lookups keyed by these results cannot tell
   * maps or floors apart.
   */
  @Override
  public long getFloorId(long map) { return 0; }
  @Override
  public long getFirstMapId(long floor) { return 0; }
  /**
   * A zero offset leaves map axes aligned with world axes.
   */
  @Override
  public double getMapToWorldAngleOffsetRadians(long map) { return 0; }
  @Override
  public Polygon2D getMapBoundingPolygonMeters(long map) { return null; }
}
