/*
 * Caches the estimated RF area of each access point and, separately, one merged outline shape
 * built from those areas. Dropping an area also drops the shape, because the shape is derived from
 * all cached areas.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.visualization.rf.LocationRFArea;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javafx.scene.shape.Shape;

import org.apache.log4j.Logger;

class CoverageShapeCache {
  private static final Logger LOGGER = Logger.getLogger(CoverageShapeCache.class);
  private Shape shape = null;
  private Map<AccessPoint, LocationRFArea> areaCache = new ConcurrentHashMap<>();
  void clear() {
    shape = null;
    areaCache.clear();
  }

  void clearShape() {
    shape = null;
  }

  void removeCachedArea(AccessPoint accessPoint) {
    areaCache.remove(accessPoint);
    clearShape();
  }

  boolean hasShape() {
    return shape != null;
  }

  void setShape(Shape shape) {
    this.shape = shape;
  }

  Shape getShape() {
    return shape;
  }

  /**
   * Computes an area only when none is cached for this access point; if the function throws,
   * nothing is stored and the exception reaches the caller.
   */
  void cacheArea(AccessPoint accessPoint, Function<AccessPoint, LocationRFArea> areaFunction) {
    areaCache.computeIfAbsent(accessPoint, areaFunction);
  }

  LocationRFArea getCachedArea(AccessPoint accessPoint) {
    return areaCache.get(accessPoint);
  }
}
