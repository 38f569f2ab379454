/*
 * Copies the building, floor and map structure from the repositories into the model service.
 * mapBuildings walks every stored building and adds it. It then adds that building's floors in
 * iteration order and links each floor to its map unless the map is a NullMap. Afterwards, every
 * map that no floor references gets its own placeholder building with a single floor. All model
 * ids come from the shared DomainToModelIdMapper, and floor ids are derived from the building's
 * model id.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BuildingMapper {

    /**
     * Called with a building's UUID in createBuilding, mapFloors and createFloor; a floor points
     * at its building only if these calls return the same id.
     */
    private final DomainToModelIdMapper domainToModelIdMapper;
    private final BuildingRepository buildingRepository;
    private final EsxModelService modelService;
    private final MapRepository mapRepository;

    public BuildingMapper(
        DomainToModelIdMapper domainToModelIdMapper, BuildingRepository buildingRepository,
            MapRepository mapRepository, EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.buildingRepository = buildingRepository;
        this.mapRepository = mapRepository;
        this.modelService = modelService;
    }

    public void mapBuildings() {
        Iterator<Building> allBuildings = buildingRepository.findAll();
        while (allBuildings.hasNext()) {
            Building building = allBuildings.next();
            modelService.addBuilding(createBuilding(domainToModelIdMapper, building));
            mapFloors(building);
        }
        // Runs after the loop over buildings; each map left over here gets its own placeholder
        // building.
        putMapsWithoutFloorsIntoDummyBuildings();
    }

    private void putMapsWithoutFloorsIntoDummyBuildings() {
        Iterator<Map> mapIter = mapsWithoutFloors();
        while (mapIter.hasNext()) {
            Map map = mapIter.next();
            // A fresh random UUID for each map, so orphan maps never share a placeholder building.
            UUID dummyBuildingUUID = UUID.randomUUID();
            long buildingId = domainToModelIdMapper.getOrCreateModelId(dummyBuildingUUID);
            modelService.addBuilding(new com.sellenia.modelservice.Building(buildingId, "Anonymous Building"));
            // Index 0 gives buildingId * 10000, e.g. building model id 7 gives floor id 70000.
            long floorId = constructFloorId(buildingId, 0);
            // Floor number 1 at altitude 0.0, using the short constructor without height,
            // attenuation or thickness.
            modelService.addFloor(
                new Floor(floorId, buildingId, 1, 0.0));
            modelService.addFloorMapAssociations(
                new FloorMapAssociation(floorId, domainToModelIdMapper.getOrCreateModelId(map.getId().toUuid())));
        }
    }

    private Iterator<Map> mapsWithoutFloors() {
        // Starts from every stored map and removes each map that any floor points at, so what
        // remains has no floor; removal from the HashSet goes by the Map's equals and hashCode.
        Set<Map> maps = CollectionUtils.hashSetFrom(mapRepository.findAll());
        Iterator<Building> buildingIter = buildingRepository.findAll();
        while (buildingIter.hasNext()) {
            Building building = buildingIter.next();
            Iterator<com.sellenia.sitesurvey.model.building.Floor> floorIter = building.getFloors();
            while (floorIter.hasNext()) {
                com.sellenia.sitesurvey.model.building.Floor floor = floorIter.next();
                maps.remove(floor.getMap());
            }
        }
        return maps.iterator();
    }


    private void mapFloors(Building building) {
        Iterator<com.sellenia.sitesurvey.model.building.Floor> floors = building.getFloors();
        // Counts floors in the order getFloors returns them, so the first floor gets index 0,
        // floor id buildingId * 10000 and floor number 1.
        int floorIndex = 0;
        while (floors.hasNext()) {
            com.sellenia.sitesurvey.model.building.Floor floor = floors.next();
            long floorId = constructFloorId(domainToModelIdMapper.getOrCreateModelId(building.getId().toUuid()), floorIndex);

            // The building supplies the altitude for this floor, converted to metres.
            double altitude = building.getAltitudeForFloor(floor).toMetres();
            modelService.addFloor(createFloor(domainToModelIdMapper, building, floor, floorId, altitude, floorIndex + 1));
            Map map = floor.getMap();
            // Floors whose map is a NullMap are added without any floor-map association.
            if (!(map instanceof NullMap)) {
                modelService.addFloorMapAssociations(
                    new FloorMapAssociation(floorId, domainToModelIdMapper.getOrCreateModelId(map.getId().toUuid())));
            }
            floorIndex++;
        }
    }

    public static com.sellenia.modelservice.Building createBuilding(DomainToModelIdMapper domainToModelIdMapper, Building building) {
        return new com.sellenia.modelservice.Building(domainToModelIdMapper.getOrCreateModelId(building.getId().toUuid()), building.getName());
    }

    /**
     * Builds the model floor: the building id comes from the mapper, the height from getHeight,
     * the attenuation in dB per metre and the thickness in metres.
     */
    public static Floor createFloor(DomainToModelIdMapper domainToModelIdMapper, Building building, com.sellenia.sitesurvey.model.building.Floor floor, long floorId, double altitude, int floorNumber) {
        return new Floor(floorId, domainToModelIdMapper.getOrCreateModelId(building.getId().toUuid()), floorNumber, altitude, getHeight(floor), floor.getFloorAttenuation().todBPerMeter(), floor.getFloorThickness().toMetres());
    }

    private static double getHeight(com.sellenia.sitesurvey.model.building.Floor floor) {
        Length height = floor.getHeight();
        // An unknown height is passed on as NaN rather than a number.
        if (height instanceof UnknownLength)
            return Double.NaN;
        return height.toMetres();
    }

    private long constructFloorId(long buildingId, int floorIndex) {
        // Packs building id and floor index into one id, e.g. building 7 with index 2 gives 70002.
        return (buildingId * 10000) + floorIndex;
    }

}
