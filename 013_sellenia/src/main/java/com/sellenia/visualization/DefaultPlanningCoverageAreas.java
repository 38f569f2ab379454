/*
 * Collects, once in the constructor, the coverage areas used for planning and indexes them by map,
 * so later queries need no further service calls. It records regions from the context service that
 * are flagged for planning first. If real areas are not required, each map still left without a
 * region then gets a generated rectangle spanning the whole map. Every recorded region goes
 * through initCoverageAreaPolygon, which fills the per-map region lists and the running area
 * totals that the query methods read. A map without entries answers with an empty list, a zero
 * area and no containment.
 */
package com.sellenia.visualization;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.builder.MultiPolygon2DBuilder;
import com.sellenia.geometry2d.util.MultiPolygon2DTransformer;
import com.sellenia.modelservice.ContextService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapMultiPolygon;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DefaultPlanningCoverageAreas implements PlanningCoverageAreas {

   private static final String EOL = System.lineSeparator();
   /**
    * Logs under a named category rather than this class, so its output follows that category's log
    * settings.
    */
   private static Logger logger = Logger.getLogger("com.sellenia.planning.environment");

   /**
    * Regions per map id, in insertion order; the constructor fills it, and the query methods and
    * toString only read it.
    */
   private Map<Long, List<MapMultiPolygonRegion>> mapPolygons = new HashMap<>();
   /**
    * Sum of the getArea values of all regions recorded per map id; its keys are exactly the maps
    * that have at least one region.
    */
   private Map<Long, Double> coverageAreaTotalAreaPerMap;
   /**
    * Polygon per area UUID; a repeated UUID overwrites the earlier entry, while the region lists
    * and totals keep both.
    */
   private Map<UUID, MapMultiPolygon> coverageAreaContextID2PolygonMap;
   private Map<UUID, Double> coverageAreaAreaM2;

   /**
    * All the work happens here. Passing true for planningOperationRequiresRealCoverageAreas
    * disables the generated full-map areas, and an absent coordinateSystemManager makes floor ids
    * equal map ids.
    */
   public DefaultPlanningCoverageAreas(final TopologyService topologyService, final ContextService coverageAreaService,
         final Optional<CoordinateSystemManager> coordinateSystemManager,
         final boolean planningOperationRequiresRealCoverageAreas) {
      if (logger.isDebugEnabled()) {
         logger.debug("Processing coverage areas");
      }

      // Maps by id, used below to find the maps that received no coverage area.
      HashMap<Long, com.sellenia.modelservice.Map> coordinateMaps = new HashMap<>();
      Iterator<com.sellenia.modelservice.Map> mapIter = topologyService.allMaps();
      while (mapIter.hasNext()) {
         com.sellenia.modelservice.Map map = mapIter.next();
         coordinateMaps.put(map.getId(), map);
      }

      coverageAreaTotalAreaPerMap = new HashMap<>();
      coverageAreaContextID2PolygonMap = new HashMap<>();
      coverageAreaAreaM2 = new HashMap<>();

      Iterator<MapMultiPolygonRegion> caMapPolygonRegionIter = coverageAreaService.allMapPolygonRegions();
      Set<Long> mapsWithCoverageAreas = new HashSet<>();
      while (caMapPolygonRegionIter.hasNext()) {
         MapMultiPolygonRegion region = caMapPolygonRegionIter.next();

         // Regions not flagged for planning are dropped and never count toward a map having
         // coverage.
         if (!region.isConsideredInPlanning()) {
            continue;
         }
         long mapId = region.getMapPolygon().getMapId();
         UUID contextID = region.getAreaId();

         if (logger.isDebugEnabled()) {
            logger.debug("Found coverage area, id:" + contextID +
                  " polygon:" + region.getMapPolygon());
         }

         initCoverageAreaPolygon(region, mapId, contextID);
         // Remembers the map so the fallback below skips it.
         mapsWithCoverageAreas.add(mapId);
      }

      // A fresh mapper, local to this constructor, assigns the model ids of the generated areas.
      final DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();
      if (!planningOperationRequiresRealCoverageAreas) {

         // Pixels per meter of the original maps, keyed by floor id
         HashMap<Long, Double> floorId2RealPpmMap = new HashMap<>();
         // Pixel density is taken from the original maps and keyed by their floor id, because the
         // rectangle below is built in pixels from map sizes given in meters.
         Iterator<com.sellenia.modelservice.Map> origMapIter = topologyService.allOriginalMaps();
         while (origMapIter.hasNext()) {
            com.sellenia.modelservice.Map originalMap = origMapIter.next();
            double ppm = originalMap.getPixelsPerMeter();
            long floorId = mapToFloorId(coordinateSystemManager, originalMap.getId());
            floorId2RealPpmMap.put(floorId, ppm);
         }

         for (Map.Entry<Long, com.sellenia.modelservice.Map> entry : coordinateMaps.entrySet()) {

            if (!mapsWithCoverageAreas.contains(entry.getKey())) {
               long floorId = entry.getValue().getId();
               // The map's own id is used directly as the floor key into floorId2RealPpmMap.
               double ppm = floorId2RealPpmMap.get(floorId);

               // Map dimensions are in meters
               double widthPixels = entry.getValue().getWidth() * ppm;
               double heightPixels = entry.getValue().getHeight() * ppm;
               if (logger.isDebugEnabled()) {
                  logger.debug("Map dimensions " + widthPixels + " x " + heightPixels + " pixels");
               }

               // Builds a rectangle covering the whole map in pixels; for example, a 20 m by 10 m
               // map at 50 pixels per meter gives corners (0,0), (1000,0), (1000,500) and (0,500).
               MultiPolygon2D multiPolygon = new MultiPolygon2DBuilder()
                     .moveTo(new Point2D(0.0, 0.0))
                     .lineTo(new Point2D(widthPixels, 0.0))
                     .lineTo(new Point2D(widthPixels, heightPixels))
                     .lineTo(new Point2D(0.0, heightPixels))
                     .build();
               // With a coordinate system manager, each corner is converted to floor coordinates.
               // The floor's origin is mapped first to find which map belongs to that floor, and
               // then the corner is read as a point on that map and converted to a floor point.
               if (coordinateSystemManager.isPresent()) {
                  multiPolygon = MultiPolygon2DTransformer.transform(multiPolygon,
                        src -> {
                           FloorPoint floorPoint;
                           MapPoint mapPoint = coordinateSystemManager.get().getMapPoint(new FloorPoint(0.0, 0.0, 1.0,
                                 floorId));
                           long mapId = mapPoint.getMapId();
                           floorPoint = coordinateSystemManager.get()
                                 .getFloorPoint(new MapPoint(mapId, src.getX(), src.getY()), 1.0);
                           return new Point2D(floorPoint.getX(), floorPoint.getY());
                        });
               }

               // The generated area gets a random UUID, so it differs on every construction.
               final UUID coverageAreaUUID = UUID.randomUUID();
               long coverageAreaId = domainToModelIdMapper.getOrCreateModelId(coverageAreaUUID);

               MapMultiPolygon mapMultiPolygon = new MapMultiPolygon(floorId, multiPolygon);
               if (logger.isDebugEnabled()) {
                  logger.debug("Coverage area missing for map:" + entry.getValue().getName() + "(" + floorId + ")" +
                        " creating using map dimensions. coverageAreaId:" + coverageAreaId +
                        " polygon:" + mapMultiPolygon);
               }
               MapMultiPolygonRegion region =
                     new MapMultiPolygonRegion(coverageAreaId, coverageAreaUUID, mapMultiPolygon);
               // The generated area is recorded under its id just like real regions are, so the
               // queries do not tell generated areas from real ones.
               initCoverageAreaPolygon(region, floorId, coverageAreaUUID);
            }
         }
      }
      if (logger.isDebugEnabled()) {
         // Debug dump of each map that got areas, with its total area and its regions.
         for (Long mapId : coverageAreaTotalAreaPerMap.keySet()) {
            List<MapMultiPolygonRegion> polys = getCoverageAreaPolygonsForMap(mapId);
            double area = getTotalAreaForMapM2(mapId);
            logger.debug("Map id:" + mapId + " area:" + area + " m2");
            for (MapMultiPolygonRegion poly : polys) {
               logger.debug(poly);
            }
         }
         logger.debug("Processing coverage areas done.");
      }
   }

   /**
    * Translates a map id into a floor id through the manager; without a manager, the two ids are
    * treated as the same.
    */
   private long mapToFloorId(final Optional<CoordinateSystemManager> coordinateSystemManager, long mapId) {
      long floorId;
      if (coordinateSystemManager.isPresent()) {
         floorId = coordinateSystemManager.get().getFloorId(mapId);
      } else {
         // Note, if system support only one coordinate system, floorId has same value as mapID
         floorId = mapId;
      }
      return floorId;
   }

   /**
    * Records one region in all four lookups. Each region must be passed only once, or its area is
    * counted twice in the map total.
    */
   private void initCoverageAreaPolygon(final MapMultiPolygonRegion region, long mapId, UUID contextID) {

      coverageAreaContextID2PolygonMap.put(contextID, region.getMapPolygon());

      MultiPolygon2D geomPolygon = region.getMapPolygon().getPolygon();
      double area = geomPolygon.getArea();
      // getArea can yield NaN for complex polygons; the bounding-box area then stands in as an
      // estimate.
      if (Double.isNaN(area)) {
         area = geomPolygon.getBounds2D().getArea();
         logger.warn("Could not get area of complex polygon, using estimation. Bounding box area:" + area);
      }
      if (logger.isDebugEnabled()) {
         logger.debug("Coverage area, id:" + contextID +
               " area is " + area + " m2");
      }

      coverageAreaAreaM2.put(contextID, area);

      // Adds to the map's running total; for example, regions of 120 and 30 on map 5 leave 150 for
      // map 5.
      Double oldArea = coverageAreaTotalAreaPerMap.get(mapId);
      if (oldArea == null) {
         coverageAreaTotalAreaPerMap.put(mapId, area);
      } else {
         coverageAreaTotalAreaPerMap.put(mapId, oldArea + area);
      }

      // Creates the map's list when its first region arrives.
      List<MapMultiPolygonRegion> mapPolyList = mapPolygons.get(mapId);
      if (mapPolyList == null) {
         mapPolyList = new ArrayList<>();
         mapPolygons.put(mapId, mapPolyList);
      }
      mapPolyList.add(region);
   }

   /**
    * Returns true as soon as one region of the map contains the point, checked in list order; a
    * map with no regions always gives false. The point must be in the same coordinates as the
    * stored polygons.
    */
   @Override
   public boolean isInsideCoverageArea(final long mapId, double x, double y) {
      List<MapMultiPolygonRegion> polygons = getCoverageAreaPolygonsForMap(mapId);
      for (MapMultiPolygonRegion poly : polygons) {
         if (poly.getMapPolygon().getPolygon().contains(x, y)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public Map<Long, List<MapMultiPolygonRegion>> getCoverageAreaPolygonsForMaps() {
      // Returns the internal map itself rather than a copy, so a caller that changes it changes
      // this object's state.
      return mapPolygons;
   }

   @Override
   public List<MapMultiPolygonRegion> getCoverageAreaPolygonsForMap(final long mapId) {
      // A map without regions yields the immutable empty list rather than null.
      List<MapMultiPolygonRegion> areas = mapPolygons.get(mapId);
      if (areas != null) {
         return areas;
      }
      return Collections.emptyList();
   }

   @Override
   public double getTotalAreaForMapM2(long mapId) {
      // A map without regions reports 0.
      Double area = coverageAreaTotalAreaPerMap.get(mapId);
      if (area != null) {
         return area;
      }
      return 0d;
   }

   @Override
   public String toString() {
      // Lists each map id followed by its regions, with each region followed by two line
      // separators.
      StringBuffer buffer = new StringBuffer();
      mapPolygons.forEach((floorId, reqionList) -> {
         buffer.append("map floorId:" + floorId + " areas:" + EOL);
         reqionList.forEach(reqion -> {
            buffer.append("Area contextId:" + reqion.getContextId() +
                  " polygon:" + reqion.getMapPolygon());
            buffer.append(EOL);
            buffer.append(EOL);
         });
      });
      return buffer.toString();
   }
}
