package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.PolygonPlotHelper;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.util.Counter;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Contains different planning area definitions. each definition has a
 * {@link com.sellenia.modelservice.MapPolygonAreas} instance.
 * <p>
 * When the planning mode supports multiple planning areas per floor each one may have an ID for use by a planning mode.
 * 
 *
 */
public class PlanningAreas {
  
  private final Map<Long, List<PlanningAreaComposite>> areasPerMapHash;
  private final Map<Integer, PlanningAreaComposite> areaIdMap;
  private final ApDeploymentAreas apDeploymentAreas;
  private final ClientAreas clientAreas;
  private final TargetPlanningAreas targetPlanningAreas;
  private final PlanningCoverageAreas planningCoverageAreas;
  private final Map<Integer, Long> planningAreaId2ContextIdMap;

  /**
   * Each planning area id is mapped to itself as its context id.
   */
  public static PlanningAreas forTesting(
      Map<Long, List<PlanningAreaComposite>> areasPerMapHash) {
    Map<Integer, Long> localPlanningAreaId2ContextIdMap = new HashMap<>();
    areasPerMapHash.values().forEach(list -> list.forEach(
        planningArea -> localPlanningAreaId2ContextIdMap
            .put(planningArea.getPlanningAreaId(),
                (long) planningArea.getPlanningAreaId())));
    return new PlanningAreas(areasPerMapHash,
        localPlanningAreaId2ContextIdMap);
  }

  public PlanningAreas(
      Map<Long, List<PlanningAreaComposite>> areasPerMapHash,
      Map<Integer, Long> planningAreaId2ContextIdMap) {
    // Both maps are copied and wrapped, but the lists inside areasPerMapHash are still the
    // caller's own.
    this.areasPerMapHash = Collections
        .unmodifiableMap(new HashMap<>(areasPerMapHash));
    this.planningAreaId2ContextIdMap = Collections
        .unmodifiableMap(new HashMap<>(planningAreaId2ContextIdMap));
    // areasPerMapHash must be assigned before these calls, because every create method reads it.
    this.areaIdMap = Collections.unmodifiableMap(createAreaIdMap());
    this.apDeploymentAreas = createApDeploymentAreas();
    this.clientAreas = createClientAreas();
    this.targetPlanningAreas = createTargetPlanningAreas();
    this.planningCoverageAreas = createPlanningCoverageAreas();
  }

  /**
   * Returns the set of model floor IDs that the planning areas is defined on.
   * 
   * @return the model floor Ids.
   */
  public Set<Long> getMapIds() {
    return Collections.unmodifiableSet(this.areasPerMapHash.keySet());
  }

  private Map<Integer, PlanningAreaComposite> createAreaIdMap() {
    Map<Integer, PlanningAreaComposite> map = new HashMap<>();
    this.areasPerMapHash.values().forEach(
        areaList -> areaList.forEach(area -> map.put(area.getPlanningAreaId(), area)));
    return map;
  }

  /**
   * Gets the list of planning areas composites defined for a floor.
   * 
   * @param mapId
   *          the map id.
   * @return the list of planning areas for map, empty if none.
   */
  public List<PlanningAreaComposite> getAreas(long mapId) {
    List<PlanningAreaComposite> areas = this.areasPerMapHash.get(mapId);
    if (areas != null) {
      // Returns the stored list directly; for unknown maps a shared immutable empty list is
      // returned.
      return areas;
    }

    return Collections.emptyList();
  }

  public PlanningAreaComposite getArea(int planningAreaId) {
    // Returns null for an id that no composite carries.
    return this.areaIdMap.get(Integer.valueOf(planningAreaId));
  }

  /**
   * Returns the set of defined planning area Ids in all the maps.
   * 
   * @return the set of defined area Ids is any. Empty immutable set is returned if no area Ids have been defined.
   */
  public Set<Integer> getPlanningAreaIds() {
    // A key set of an unmodifiable map, so it cannot be changed through this set.
    return this.areaIdMap.keySet();
  }

  /**
   * Gets the combined {@link ApDeploymentAreas}.
   * 
   * @return the {@link ApDeploymentAreas} instance.
   */
  public ApDeploymentAreas getApDeploymentAreas() {
    return apDeploymentAreas;
  }

  private ApDeploymentAreas createApDeploymentAreas() {
    Map<Long, List<MultiPolygon2D>> result = new HashMap<>();
    areasPerMapHash.forEach((mapId, areaList) -> {
      List<MultiPolygon2D> list = new ArrayList<>();
      areaList.forEach(planningAreaComposite -> {
        // One polygon per composite, so index i here matches index i in getAreas(mapId).
        list.add(planningAreaComposite.getApDeploymentArea());
      });
      result.put(mapId, list);
    });
    return new ApDeploymentAreasImpl(result);
  }

  /**
   * Gets the combined {@link ClientAreas}.
   * 
   * @return the {@link ClientAreas} instance.
   */
  public ClientAreas getClientAreas() {
    return clientAreas;
  }

  private ClientAreas createClientAreas() {
    Map<Long, List<MultiPolygon2D>> result = new HashMap<>();
    areasPerMapHash.forEach((mapId, areaList) -> {
      List<MultiPolygon2D> list = new ArrayList<>();
      areaList.forEach(planningAreaComposite -> {
        // One polygon per composite, keeping the same index alignment as the AP deployment areas.
        list.add(planningAreaComposite.getClientArea());
      });
      result.put(mapId, list);
    });
    return new ClientAreasImpl(result);
  }

  /**
   * Gets the {@link TargetPlanningAreas} instance combining all the target planning areas
   * 
   * @return the target planning areas.
   */
  public TargetPlanningAreas getTargetPlanningAreas() {
    return targetPlanningAreas;
  }

  private TargetPlanningAreas createTargetPlanningAreas() {
    Map<Long, List<MultiPolygon2D>> result = new HashMap<>();
    areasPerMapHash.forEach((mapId, areaList) -> {
      List<MultiPolygon2D> list = new ArrayList<>();
      // Flattened: a composite may add zero or several polygons, so indices here do not line up
      // with getAreas(mapId).
      areaList.forEach(planningAreaComposite -> list.addAll(planningAreaComposite.getTargetPlanningArea()));
      result.put(mapId, list);
    });
    return new TargetPlanningAreasImpl(result);
  }
  
  public PlanningCoverageAreas getPlanningCoverageAreas() {
    return planningCoverageAreas;
  }

  /**
   * Gets the bounding box of the defined target planning area.
   * 
   * @param floorId
   *          floor id.
   * @return the bounding box rectangle. null if there's no planning areas for the given floor.
   */
  public Rectangle2D getAreaBoundingBox(long floorId) {
    // Based on the target planning areas only, not on the AP deployment or client areas.
    return targetPlanningAreas.getAreaBoundingBox(floorId);
  }

  /**
   * Tests if the given floor has many areas.
   * 
   * @param floorId
   *          the domain floor id
   * @return true if many areas defined.
   */
  public boolean hasMultipleAreaInFloor(long floorId) {
    List<PlanningAreaComposite> areas = this.areasPerMapHash.get(floorId);
    if (areas != null) {
      // True only for more than one composite; a floor with no entry gives false.
      return areas.size() > 1;
    }
    return false;
  }

  /**
   * Writes the areas data to the given log.
   * 
   * @param log
   *          log to write to.
   */
  public void writeToLog(Logger log) {
    // Coverage areas are not written here; plotDebugTo covers them.
    apDeploymentAreas.writeToLog(log);
    clientAreas.writeToLog(log);
    targetPlanningAreas.writeToLog(log);
  }

  private PlanningCoverageAreas createPlanningCoverageAreas() {
    Map<Long, List<MapMultiPolygonRegion>> result = new HashMap<>();
    areasPerMapHash.forEach((mapId, areaList) -> {
      List<MapMultiPolygonRegion> list = new ArrayList<>();
      areaList.forEach(planningAreaComposite -> {
        list.add(planningAreaComposite.getPlanningCoverageArea());
      });
      result.put(mapId, list);
    });
    return new PlanningCoverageAreasImpl(result);
  }

  public Map<Integer, Long> getPlanningAreaId2ContextIdMap() {
    // The unmodifiable copy made in the constructor, not the map passed in.
    return planningAreaId2ContextIdMap;
  }

  /**
   * Creates debug output for the planning areas.
   * @param pool the pool to write to.
   */
  public void plotDebugTo(PrintStreamPool pool) {
    Map<Long, List<MultiPolygon2D>> apDeploymentAreasForMaps = apDeploymentAreas.getAreaPolygonsForMaps();
    for (Map.Entry<Long, List<MultiPolygon2D>> entry : apDeploymentAreasForMaps.entrySet()) {
      long mapId = entry.getKey();
      PrintStream out = pool.getOutput("ap-deployment-areas-mapid-" + mapId);
      List<MultiPolygon2D> areas = entry.getValue();
      // A fresh counter per map, so each output file counts its polygons from its own start.
      Counter areaCounter = new Counter();
      areas.forEach(area -> {
        PolygonPlotHelper.toDebugOut(area, out, areaCounter.update(1));
      });
    }
    Map<Long, List<MultiPolygon2D>> clientAreasForMaps = clientAreas.getAreaPolygonsForMaps();
    for (Map.Entry<Long, List<MultiPolygon2D>> entry : clientAreasForMaps.entrySet()) {
      long mapId = entry.getKey();
      PrintStream out = pool.getOutput("client-areas-mapid-" + mapId);
      List<MultiPolygon2D> areas = entry.getValue();
      Counter areaCounter = new Counter();
      areas.forEach(area -> {
        PolygonPlotHelper.toDebugOut(area, out, areaCounter.update(1));
      });
    }
    Map<Long, List<MultiPolygon2D>> targetPlanningAreasForMaps = targetPlanningAreas.getAreaPolygonsForMaps();
    for (Map.Entry<Long, List<MultiPolygon2D>> entry : targetPlanningAreasForMaps.entrySet()) {
      long mapId = entry.getKey();
      PrintStream out = pool.getOutput("target-planning-areas-mapid-" + mapId);
      List<MultiPolygon2D> areas = entry.getValue();
      Counter areaCounter = new Counter();
      areas.forEach(area -> {
        PolygonPlotHelper.toDebugOut(area, out, areaCounter.update(1));
      });
    }
    Map<Long, List<MapMultiPolygonRegion>> coverageAreaPolygonsForMaps = planningCoverageAreas.getCoverageAreaPolygonsForMaps();
    for (Map.Entry<Long, List<MapMultiPolygonRegion>> entry : coverageAreaPolygonsForMaps.entrySet()) {
      long mapId = entry.getKey();
      PrintStream out = pool.getOutput("coverage-areas-mapid-" + mapId);
      List<MapMultiPolygonRegion> areas = entry.getValue();
      Counter areaCounter = new Counter();
      areas.forEach(area -> {
        // Coverage regions are plotted through their underlying polygon.
        PolygonPlotHelper.toDebugOut(area.getMapPolygon().getPolygon(), out, areaCounter.update(1));
      });
    }
    
  }
}
