/*
 * Loads buildings and floors from a ModelService for planning and builds the initial deployment
 * plan. initializeWorld must run first. It records each floor's real pixels per metre and map ids,
 * and the map names. It keeps the floors that pass the active building or floor filter together
 * with their buildings, sorts each building's floors, and then builds the plan from all floors.
 * Map ids become floor ids through the coordinate system manager only when the model service is
 * floor based. The getters read these tables: lookups by floor or building see only filtered
 * floors, while getFloorCount and getNthFloor cover every floor.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.planning.api.AutoplannerRequiredModules;
import com.sellenia.planning.api.environment.FloorLoader;
import com.sellenia.planning.api.model.APIdManager;
import com.sellenia.planning.api.model.DeploymentPlan;
import com.sellenia.planning.api.model.DeploymentPlanBuilder;
import com.sellenia.planning.api.model.DeploymentPlanManager;
import com.sellenia.planning.api.requirements.RequirementsManager;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.projection.MapFloorID;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.apache.log4j.Logger;

public class DefaultWorldLoader implements FloorLoader {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    /**
     * Keyed by each map's own getId value, which mapToFloorId does not convert.
     */
    private Hashtable<Long,String> mapNameWithFloorIdHash;
    /**
     * Holds only floors that pass the active building/floor filter.
     */
    private HashMap<Long, Floor> floorHash;
    /**
     * Every floor from the model service, with no filter applied.
     */
    private List<Floor> allFloorsList;
    private HashMap<Long, Building> buildingSet;
    /**
     * Building id to its filtered floors, sorted by Floor's natural order.
     */
    private HashMap<Long, ArrayList<Floor>> floorsForBuildings;
    private DeploymentPlan deploymentPlan;
    private ModelService modelService;
    /**
     * Held as a floor id, converted from the map id passed in.
     */
    private Optional<Long> activeFloorId;
    private DefaultModelServiceInfo modelServiceInfo;
    private APIdManager idManager;
    private Map<Long, Double> floorId2RealPpmMap;
    private Map<Long, MapFloorID> floorId2BothMap = new HashMap<>();

    public DefaultWorldLoader() {
        this.allFloorsList = new ArrayList();
    }

    public void initializeWorld(PlanningOperation operation, AutoplannerRequiredModules requiredModules, ModelService modelService, Optional<Long> optionalActiveBuildingId, Optional<Long> optionalActiveFloorId, DeploymentPlanManager deploymentPlanManager, RequirementsManager requirementsManager, AccessPointType defaultAccessPointType, Map<UUID, RadioType> defaultRadioTypes) {
        this.idManager = deploymentPlanManager.createFrom(requiredModules);
        DeploymentPlanBuilder builder = deploymentPlanManager.createBuilder();
        // Must be set before the map loop, because mapToFloorId reads it.
        this.modelService = modelService;
        this.modelServiceInfo = new DefaultModelServiceInfo(modelService);
        this.floorId2RealPpmMap = new HashMap<>();
        // When two original maps resolve to the same floor id, the later map's entries overwrite
        // the earlier ones.
        Iterator mapsIterator = this.modelService.allOriginalMaps();

        while (mapsIterator.hasNext()) {
            com.sellenia.modelservice.Map map = (com.sellenia.modelservice.Map) mapsIterator.next();
            double realPixelsPerMeter = ((com.sellenia.modelservice.Map)map).getPixelsPerMeter();
            long floorId = mapToFloorId(((com.sellenia.modelservice.Map)map).getId());
            this.floorId2RealPpmMap.put(floorId, realPixelsPerMeter);
            this.floorId2BothMap.put(floorId, new MapFloorID(((com.sellenia.modelservice.Map)map).getUUID(), ((com.sellenia.modelservice.Map)map).getId(), floorId));
        }

        // A null Optional is treated like an empty one.
        if (optionalActiveFloorId != null && optionalActiveFloorId.isPresent()) {
            this.activeFloorId = Optional.of(this.mapToFloorId((Long)optionalActiveFloorId.get()));
        } else {
            this.activeFloorId = Optional.empty();
        }

        this.mapNameWithFloorIdHash = new Hashtable<>();
        // Names come from allMaps, not only the original maps read above.
        Iterator mapsWithNamesIt = modelService.allMaps();

        while (mapsWithNamesIt.hasNext()) {
            com.sellenia.modelservice.Map map = (com.sellenia.modelservice.Map) mapsWithNamesIt.next();
            this.mapNameWithFloorIdHash.put(((com.sellenia.modelservice.Map) map).getId(), ((com.sellenia.modelservice.Map) map).getName());
        }

        this.buildingSet = new HashMap<>();
        this.floorsForBuildings = new HashMap<>();
        this.floorHash = new HashMap<>();
        Set<Long> buildingIdsForFloors = new HashSet<>();
        Iterator floorsIt = modelService.allFloors();

        while (floorsIt.hasNext()) {
            Floor floor = (Floor) floorsIt.next();
            // Added before the filter, so the plan built below sees every floor.
            this.allFloorsList.add(floor);
            long buildingId = floor.getBuildingId();
            // With active building 7, floors of other buildings are skipped whatever the active
            // floor is. With no active building and active floor 12, only floor 12 stays. With
            // neither, every floor is kept.
            if ((optionalActiveBuildingId.isPresent() && optionalActiveBuildingId.get() != buildingId ||
                    !optionalActiveBuildingId.isPresent() && this.activeFloorId.isPresent() &&
                            floor.getFloorId() != this.activeFloorId.get())) {
                continue;    // Floor is outside the active building or, with no active building, not the active floor
            }
            this.floorHash.put(floor.getFloorId(), floor);
            ArrayList<Floor> allFloors = this.floorsForBuildings.get(buildingId);
            if (allFloors == null) {
                allFloors = new ArrayList();
                this.floorsForBuildings.put(buildingId, allFloors);
            }

            allFloors.add(floor);
            buildingIdsForFloors.add(buildingId);
        }

        Iterator buildingsIt = modelService.allBuildings();

        while (buildingsIt.hasNext()) {
            Building building = (Building) buildingsIt.next();
            // Without a building filter only buildings with included floors are added.
            // Add building if it is relevant to current building filter.
            if ((!optionalActiveBuildingId.isPresent() && buildingIdsForFloors.contains(building.getBuildingId())) ||
                    (optionalActiveBuildingId.isPresent() && optionalActiveBuildingId.get() == building.getBuildingId())) {
                this.buildingSet.put(building.getBuildingId(), building);
            }
        }

        // Collections.sort uses Floor's natural ordering, which getFloorsInOrder and
        // forEachFloorInOrder rely on.
        Iterator<ArrayList<Floor>> arrayListIterator = this.floorsForBuildings.values().iterator();

        while (arrayListIterator.hasNext()) {
            Collections.sort(arrayListIterator.next());
        }

        // The plan is built from the unfiltered floor list, not from the filtered floorHash.
        builder.initialize(operation, modelService, requiredModules, this.idManager, this.allFloorsList, requirementsManager.getRadioIdsIncludedInPlanning(), defaultAccessPointType, defaultRadioTypes);
        this.deploymentPlan = builder.build();
    }

    public Map<Long, Double> getFloorId2RealPpmMap() {
        return Collections.unmodifiableMap(this.floorId2RealPpmMap);
    }

    public ModelServiceInfo getModelServiceInfo() {
        return this.modelServiceInfo;
    }

    public DeploymentPlan getInitialPlan() {
        return this.deploymentPlan;
    }

    private long mapToFloorId(long mapId) {
        // Floor-based model services translate through their coordinate system manager; otherwise
        // a map id is already treated as the floor id.
        return this.modelService instanceof FloorBasedModelService ? ((FloorBasedModelService)this.modelService).getCoordinateSystemManager().getFloorId(mapId) : mapId;
    }

    public CoordinateSystemManager getCoordinateSystemManager() {
        // Null when the model service is not floor based.
        return this.modelService instanceof FloorBasedModelService ? ((FloorBasedModelService)this.modelService).getCoordinateSystemManager() : null;
    }

    @Override
    public List<Floor> getFloorsInOrder(long buildingId) {
        // Returns the internal sorted list, or an empty list for a building with no filtered
        // floors.
        ArrayList<Floor> floors = (ArrayList)this.floorsForBuildings.get(buildingId);
        return floors != null ? floors : Collections.emptyList();
    }

    /**
     * Null for unknown floors and for floors removed by the filter.
     */
    public Floor getFloorById(long floorId) {
        return (Floor)this.floorHash.get(floorId);
    }

    /**
     * False when either floor is unknown, and also when both altitudes are equal.
     */
    public boolean isAbove(long floor1, long floor2) {
        Floor f1 = this.getFloorById(floor1);
        Floor f2 = this.getFloorById(floor2);
        if (f1 == null) {
            logger.warn("No floor found with ID:" + floor1);
            return false;
        } else if (f2 == null) {
            logger.warn("No floor found with ID:" + floor2);
            return false;
        } else {
            return f1.getAltitude() > f2.getAltitude();
        }
    }

    public boolean isBelow(long floor1, long floor2) {
        Floor f1 = this.getFloorById(floor1);
        Floor f2 = this.getFloorById(floor2);
        if (f1 == null) {
            logger.warn("No floor found with ID:" + floor1);
            return false;
        } else if (f2 == null) {
            logger.warn("No floor found with ID:" + floor2);
            return false;
        } else {
            return f1.getAltitude() < f2.getAltitude();
        }
    }

    @Override
    public String getMapNameForFloor(long modelId) {
        return (String)this.mapNameWithFloorIdHash.get(modelId);
    }

    public Map<Long, String> getFloorNamesMap() {
        return Collections.unmodifiableMap(this.mapNameWithFloorIdHash);
    }

    @Override
    public Set<Long> getBuildingIDs() {
        // Key-set view of the internal map, not a copy.
        return this.buildingSet.keySet();
    }

    public Set<Building> getBuildings() {
        // A copy, so changes to it do not reach the loader.
        return new HashSet(this.buildingSet.values());
    }

    @Override
    public int getFloorCount() {
        // Counts all floors, including filtered ones; valid indexes for getNthFloor run from 0 to
        // this count minus one.
        return this.allFloorsList.size();
    }

    @Override
    public Floor getNthFloor(int index) {
        return (Floor)this.allFloorsList.get(index);
    }

    public EnvironmentStructureService getEnvironmentStructureService() {
        return this.modelService;
    }

    /**
     * Visits the building's floors in sorted order and stops early as soon as the consumer returns
     * false.
     */
    public void forEachFloorInOrder(long buildingId, Function<Floor, Boolean> floorConsumer) {
        Iterator floorIt = this.getFloorsInOrder(buildingId).iterator();

        Floor floor;
        do {
            if (!floorIt.hasNext()) {
                return;
            }

            floor = (Floor)floorIt.next();
        } while((Boolean)floorConsumer.apply(floor));

    }

    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return this.modelService.getDomainToModelIdMapper();
    }
}
