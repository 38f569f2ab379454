/*
 * Copies buildings and their floors into the ESX model service, giving each floor an id derived
 * from its building id and floor index and linking it to its map. After the real buildings are
 * added, each map that no floor references gets its own "Anonymous Building". That building has
 * one floor numbered 1 at altitude 0.0 and id numbers above the highest real building id. The
 * building repository is iterated several times, so it must return the same buildings on each
 * findAll call.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.UnknownLength;

import java.util.Iterator;
import java.util.Set;

public class BuildingMapper {

    private final BuildingRepository buildingRepository;

    private final EsxModelService modelService;

    private final MapRepository mapRepository;

    public BuildingMapper(BuildingRepository buildingRepository, MapRepository mapRepository, EsxModelService modelService) {
        this.buildingRepository = buildingRepository;
        this.mapRepository = mapRepository;
        this.modelService = modelService;
    }

    /**
     * Each building is added before its floors, and the unused maps are handled only after every
     * real building.
     */
    public void mapBuildings() {
        Iterator<Building> allBuildings = this.buildingRepository.findAll();
        while (allBuildings.hasNext()) {
            Building building = allBuildings.next();
            modelService.addBuilding(createBuilding(building));
            mapFloors(building);
        }
        putMapsWithoutFloorsIntoDummyBuildings();
    }

    private void putMapsWithoutFloorsIntoDummyBuildings() {
        // Generated ids start one above the highest real id. With buildings 3 and 8, the first
        // unused map gets building 9 and the next gets 10.
        long buildingId = nextAvailableBuildingId();
        Iterator<Map> mapIter = mapsWithoutFloors();
        while (mapIter.hasNext()) {
            Map map = (Map)mapIter.next();
            this.modelService.addBuilding(new com.sellenia.modelservice.Building(buildingId, "Anonymous Building"));
            // Each generated building has one floor at index 0, so building 9 gets floor 90000.
            long floorId = constructFloorId(buildingId, 0);
            this.modelService.addFloor(new Floor(floorId, buildingId, 1, 0.0));
            this.modelService.addFloorMapAssociations(new FloorMapAssociation(floorId, map
                    .getId().toLong()));
            buildingId++;
        }
    }

    /**
     * Returns 0 when the repository holds no buildings.
     */
    private long nextAvailableBuildingId() {
        long id = 0L;
        for (Iterator<Building> iter = this.buildingRepository.findAll(); iter.hasNext();) {
            Building building = iter.next();
            if (building.getId().toLong() >= id){
                id = building.getId().toLong() + 1L;
            }
        }
        return id;
    }

    /**
     * Starts from every map and removes each map referenced by any floor. The remaining maps come
     * back in hash-set order, which decides which generated building id each map receives.
     */
    private Iterator<Map> mapsWithoutFloors() {
        Set<Map> maps = CollectionUtils.hashSetFrom(this.mapRepository.findAll());
        Iterator<Building> buildingIter = buildingRepository.findAll();
        while (buildingIter.hasNext()) {
            Building building = (Building)buildingIter.next();
            Iterator<com.sellenia.sitesurvey.model.building.Floor> floorIter = building.getFloors();
            while (floorIter.hasNext()) {
                com.sellenia.sitesurvey.model.building.Floor floor = (com.sellenia.sitesurvey.model.building.Floor)floorIter.next();
                maps.remove(floor.getMap());
            } 
        } 
        return maps.iterator();
    }

    private void mapFloors(Building building) {
        Iterator<com.sellenia.sitesurvey.model.building.Floor> floors = building.getFloors();
        // Floor indexes are zero-based in iteration order and drive both the floor id and the
        // one-based floor number.
        int floorIndex = 0;
        while (floors.hasNext()) {
            com.sellenia.sitesurvey.model.building.Floor floor = (com.sellenia.sitesurvey.model.building.Floor)floors.next();
            long floorId = constructFloorId(building.getId().toLong(), floorIndex);
            double altitude = building.getAltitudeForFloor(floor).toMetres();
            int floorNumber = floorIndex + 1;
            this.modelService.addFloor(createFloor(building, floor, floorId, altitude, floorNumber));
            
            Map map = floor.getMap();
            // A floor whose map is a NullMap is still added but gets no floor-map association.
            if (!(map instanceof NullMap)) {
                this.modelService.addFloorMapAssociations(new FloorMapAssociation(floorId, map.getId().toLong()));
            }
            floorIndex++;
        } 
    }

    private com.sellenia.modelservice.Building createBuilding(Building building) {
        return new com.sellenia.modelservice.Building(building.getId().toLong(), building.getName());
    }

    private Floor createFloor(Building building, com.sellenia.sitesurvey.model.building.Floor floor, long floorId, double altitude, int floorNumber) {
        return new Floor(floorId, building.getId().toLong(), floorNumber, altitude, getHeight(floor), floor
                .getFloorAttenuation().todBPerMeter(), floor.getFloorThickness().toMetres());
    }

    /**
     * An unknown floor height is passed on as NaN rather than a number of metres.
     */
    private double getHeight(com.sellenia.sitesurvey.model.building.Floor floor) {
        Length height = floor.getHeight();
        if (height instanceof UnknownLength) {
            return Double.NaN;
        }
        return height.toMetres();
    }

    /**
     * Building 12 with floor index 3 gives 120003. Ids from different buildings stay distinct
     * while the floor index is below 10000.
     */
    private long constructFloorId(long buildingId, int floorIndex) {
        return buildingId * 10000L + floorIndex;
    }
}
