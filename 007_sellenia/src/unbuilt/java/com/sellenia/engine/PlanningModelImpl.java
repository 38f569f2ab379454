/*
 * Builds in-memory lookup tables of access points, maps, buildings and floors from a ModelService
 * and answers planning queries from them. load must run first, because every other method reads
 * tables that it creates, and calling it again replaces them all. Access points are built from
 * physical source positions, then enriched in turn by associations (logical to physical ids), WLAN
 * properties, radio properties and antenna properties, each record resolved back to a physical id.
 * Floors are kept only when a map has the same id, grouped per building and sorted. Queries then
 * pick sources by map, by floor proximity or by the enabled flag set through markActive.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PlanningModelImpl implements PlanningModel {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    
    /**
     * Physical source id to its AccessPoint; this is the full set that markActive and
     * getAllSources walk.
     */
    private Hashtable sourcesById;
    /**
     * Map id to a nested Hashtable of physical source id to AccessPoint; a later position for the
     * same source on the same map replaces the earlier entry.
     */
    private Hashtable sourcesByMap;
    /**
     * Logical source id to physical source id; a later association for the same logical id
     * overwrites the earlier one.
     */
    private Hashtable logicalToPhysicalIds;
    private Hashtable mapsById;
    private HashMap floorsById;
    /**
     * Bands of the access points that received WLAN properties; read by hasBand2_4GHz and
     * hasBand5GHz.
     */
    private HashSet wlanBands;
    private HashMap buildingsById;
    /**
     * Building id to an ArrayList of its mapped floors, sorted at the end of load.
     */
    private HashMap floorsByBuilding;
    
    @Override
    public void load(PlanningContext context, ModelService model) {
        // The service is looked up once but dereferenced for every source position, so load fails
        // inside the first loop if the context supplies no QuantityService and the model has any
        // positions.
        QuantityService qtyService  = (QuantityService) context.getService("QuantityService");
        sourcesById = new Hashtable();
        sourcesByMap = new Hashtable();
        logicalToPhysicalIds = new Hashtable();
        wlanBands = new HashSet();
        
        Iterator it = model.allPhysicalSignalSourcePositions();
        while(it.hasNext()) {
            PhysicalSignalSourcePosition pos = (PhysicalSignalSourcePosition) it.next();
            AccessPoint source = new AccessPoint(pos.getPhysicalSignalSourceId(), pos.getHeight());
            // The source height becomes the third coordinate and the map id travels with the
            // position, so each source knows which map it is on.
            source.setPosition(new Position(pos.getPosition().getX(),pos.getPosition().getY(), pos.getHeight(), pos.getPosition().getMapId()));
            sourcesById.put(pos.getPhysicalSignalSourceId(),source);
            // The per-map table is created lazily when the first source for that map is seen.
            Hashtable sources = (Hashtable) sourcesByMap.get(pos.getPosition().getMapId());
            if (sources == null) {
                sources = new Hashtable();
                sourcesByMap.put(pos.getPosition().getMapId(), sources);
            }
            sources.put(pos.getPhysicalSignalSourceId(), source);
            Long qtyId = qtyService.getWlanSupport().getQuantityByPhysicalSignalSourceId(pos.getPhysicalSignalSourceId());
            
            source.setQuantityId(qtyId);
        }
        
        Iterator itAssociations = model.allSignalSourceAssociations();
        while (itAssociations.hasNext()) {
            SignalSourceAssociation association = (SignalSourceAssociation) itAssociations.next();
            // Associations are read before the property passes because WLAN properties are keyed
            // by logical id and resolved through this table; an association whose physical source
            // is unknown is still recorded here but attached to no source.
            logicalToPhysicalIds.put(association.getLogicalSignalSourceId(), association.getPhysicalSignalSourceId());
            AccessPoint source = (AccessPoint) sourcesById.get(association.getPhysicalSignalSourceId());
            if (source != null) {
                source.addSourceId(association.getLogicalSignalSourceId());
            }
        }
        
        Iterator itWPS = model.allWlanAccessPointProperties();
        while (itWPS.hasNext()) {
            WlanAccessPointProperties wps = (WlanAccessPointProperties) itWPS.next();
            // Two-step lookup, logical id to physical id and then physical id to source; a miss at
            // either step skips the record.
            Long id = (Long) logicalToPhysicalIds.get(wps.getLogicalSignalSourceId());
            AccessPoint source = id == null ? null : (AccessPoint) sourcesById.get(id);
            if (source != null) {
                source.applyProperties(wps);
                // Only sources that got WLAN properties contribute a band, so both band checks
                // reflect just these sources.
                wlanBands.add(source.getChannelInfo().getBand());
            }
        }
        
        Iterator itRadioProperties = model.allRadioProperties();
        while (itRadioProperties.hasNext()) {
            RadioProperties rp = (RadioProperties) itRadioProperties.next();
            // Radio and antenna properties are keyed by physical id directly; records for unknown
            // sources are dropped.
            AccessPoint source = (AccessPoint) sourcesById.get(rp.getPhysicalSignalSourceId());
            if (source != null) {
                source.setRadioProperties(rp);
            }
        }
      
        Iterator itAntennaTypes = model.allAntennaTypes();
        while (itAntennaTypes.hasNext()) {
            AntennaType type = (AntennaType) itAntennaTypes.next();
        }
        
        Iterator itAntennaProperties = model.allPhysicalSignalSourceAntennaProperties();
        while (itAntennaProperties.hasNext()) {
            PhysicalSignalSourceAntennaProperties ant = (PhysicalSignalSourceAntennaProperties) itAntennaProperties.next();
            AccessPoint source = (AccessPoint) sourcesById.get(ant.getPhysicalSignalSourceId());
            if (source != null) {
                source.setAntennaProperties(ant);
            }
        }
      
        // Maps are indexed before floors because a floor is kept only if a map shares its id.
        mapsById = new Hashtable();
        Iterator itMaps = model.allMaps();
        while (itMaps.hasNext()) {
            Map map = (Map) itMaps.next();
            mapsById.put(map.getId(),map);
        }

        buildingsById = new HashMap();
        Iterator itBuildings = model.allBuildings();
        while (itBuildings.hasNext()) {
            Building building = (Building) itBuildings.next();
            buildingsById.put(building.getBuildingId(), building);
        }
      
        floorsByBuilding = new HashMap();
        floorsById = new HashMap();
        Iterator itFloors = model.allFloors();
        while (itFloors.hasNext()) {
            Floor floor = (Floor) itFloors.next();
            // The floor id is looked up as a map id; floors with no matching map stay out of
            // floorsById and floorsByBuilding, so getFloor returns null for them.
            if (mapsById.containsKey(floor.getFloorId())) {
                floorsById.put(floor.getFloorId(),floor);
                long building = floor.getBuildingId();
                ArrayList floors = (ArrayList) floorsByBuilding.get(building); 
                if (floors == null) {
                    floors = new ArrayList();
                    floorsByBuilding.put(building, floors);
                }
                floors.add(floor);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Skipped floor without map");
                }
            }
        }
        //Sort the floors
        Iterator floorsIt = floorsByBuilding.values().iterator();
        while(floorsIt.hasNext()) {
            ArrayList floors = (ArrayList) floorsIt.next();
            // Sorting uses the floors' natural ordering, so Floor must be Comparable or this
            // throws ClassCastException.
            Collections.sort(floors);
        }
        
    }
    
    
    @Override
    public List getSourcesByMap(long id) {
        Hashtable sources = (Hashtable) sourcesByMap.get(id);
        
        if (sources != null) {
            // A fresh list is returned, so callers may change it without touching the table; an
            // unknown map yields the immutable shared empty list.
            return new ArrayList(sources.values());
        }
       
        return Collections.EMPTY_LIST;
    }
    
    private List getActiveSourcesByMap(long id) {
        Hashtable sources = (Hashtable) sourcesByMap.get(id);
        if (sources != null) {
            ArrayList activeSources = new ArrayList();
            Iterator it = sources.values().iterator();
            AccessPoint ap;
            while (it.hasNext()) {
                ap = (AccessPoint) it.next();
                if (!ap.isEnabled()) {
                    activeSources.add(ap);
                }
            }
            return activeSources;
        }
        return Collections.EMPTY_LIST;
    }


    @Override
    public List getFloorList(long building) {
        ArrayList floors = (ArrayList) floorsByBuilding.get(building);
        if (floors != null) {
            // Returns the stored list itself, not a copy, so a caller that changes it alters the
            // floor order later seen by getSourcesNearFloor.
            return floors;
        }
        
        return Collections.EMPTY_LIST;
    }


    @Override
    public void markActive(Set activeSourceIds) {
        // A null or empty set leaves every source's enabled flag as it was rather than disabling
        // them all.
        if (activeSourceIds == null || activeSourceIds.isEmpty()) {
            return;
        }
        Iterator it = sourcesById.values().iterator();
        AccessPoint ap;
        while(it.hasNext()) {
            ap = (AccessPoint) it.next();
            // Each source is enabled exactly when its id is in the set; ids are looked up as Long,
            // so a set holding other number types never matches.
            ap.setEnabled(activeSourceIds.contains(Long.valueOf(ap.getId())));
        }
    }
    
    @Override
    public List getAllSources() {
        return new ArrayList(sourcesById.values());
    }


    /**
     * Retrieve the source cells that are "nearby" to a given Floor:
     * sources on floors at most two floor numbers away.
     */
    @Override
    public List getSourcesNearFloor(long buildingId, long floorId) {
        ArrayList nearSources = new ArrayList();
        // The value -1 marks the floor as not found; if floorId appears more than once in the
        // list, the last match wins.
        double floorHeight = -1;
        int number = -1;
        Iterator it = getFloorList(buildingId).iterator();
        Floor floor;
        while (it.hasNext()) {
            floor = (Floor) it.next();
            if (floor.getFloorId() == floorId) {
                floorHeight = floor.getAltitude();
                number = floor.getFloorNumber();
            }
        }
        
        // A floor that is not found, or whose altitude is negative, yields the empty list.
        if (floorHeight >= 0) {
            it = getFloorList(buildingId).iterator();
            while (it.hasNext()) {
                floor = (Floor) it.next();
                // Example: for target floor number 3, floors numbered 1 to 5 pass this test, the
                // target itself included.
                if (Math.abs(number - floor.getFloorNumber()) <= 2) {
                    // Floors at or below the target altitude contribute all their sources through
                    // getSourcesByMap, higher floors go through getActiveSourcesByMap, and in both
                    // cases the floor id serves as the map id.
                    if (floor.getAltitude() <= floorHeight) {
                        nearSources.addAll(getSourcesByMap(floor.getFloorId()));
                    } else {
                        nearSources.addAll(getActiveSourcesByMap(floor.getFloorId()));
                    }
                }
            }
            return nearSources;
        } else {
            return Collections.EMPTY_LIST;
        }
    }
    
    @Override
    public Floor getFloor(long key) {
        return (Floor) floorsById.get(key);
    }

    
    @Override
    public boolean isConnected(long floorFrom, long floorTo) {
        Floor from = getFloor(floorFrom);
        Floor to = getFloor(floorTo);
        
        if (from == null) {
            logger.warn("No floor found with ID:"+floorFrom);
            return false;
        }
        
        if (to == null) {
            logger.warn("No floor found with ID:"+floorTo);
            return false;
        }
        
        // True only when the first floor is strictly higher than the second; equal altitudes give
        // false.
        return from.getAltitude() > to.getAltitude();
    }

    @Override
    public Map getMap(long mapKey) {
        return (Map) this.mapsById.get(mapKey);
    }

    @Override
    public boolean hasBand2_4GHz() {
        // B or G counts as 2.4 GHz and A as 5 GHz; both checks stay false until load has seen a
        // source with WLAN properties.
        return wlanBands.contains(WLAN_BAND.B) || wlanBands.contains(WLAN_BAND.G);
    }


    @Override
    public boolean hasBand5GHz() {
        return wlanBands.contains(WLAN_BAND.A);
    }


    @Override
    public Set getFloorIds() {
        return buildingsById.keySet();
    }


    @Override
    public Set getMapIds() {
        return new HashSet(buildingsById.keySet());
    }


    @Override
    public int getFloorCount() {
        // Counts only the floors that had a matching map.
        return floorsById.size();
    }

}
