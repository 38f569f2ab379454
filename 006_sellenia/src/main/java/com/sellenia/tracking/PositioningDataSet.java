/*
 * Holds six HashMaps, stored under beacon, antenna, zone, floor, signal and range names, plus a
 * MapPointLookup model; all are set once in the constructor and read back through getters.
 */
package com.sellenia.tracking;

import java.util.HashMap;

public class PositioningDataSet 
{
    
    private HashMap beaconMap;
    
    private HashMap antennaMap;
    
    private HashMap zoneMap;
    
    private HashMap floorMap;
    
    
    private HashMap signalMap;
    
    private HashMap rangeMap;
    
    
    private MapPointLookup model;

    
    /**
     * @param beaconMap
     * @param antennaMap
     * @param zoneMap
     * @param floorMap
     * @param signalMap
     * @param rangeMap
     * @param model
     */
    public PositioningDataSet( 
        HashMap beaconMap, HashMap antennaMap, HashMap zoneMap, 
        HashMap floorMap, HashMap signalMap, HashMap rangeMap, 
        MapPointLookup model) 
    {   
        
        // The maps are stored by reference, so later changes the caller makes to them show through
        // the getters.
        super();
        this.beaconMap = beaconMap;
        this.antennaMap = antennaMap;
        this.zoneMap = zoneMap;
        this.floorMap = floorMap;
        this.signalMap = signalMap;
        this.rangeMap = rangeMap;
        this.model = model;
    }
    
    
    
    /**
     * Returns the same map object passed to the constructor, possibly null; nothing here checks or
     * copies it.
     */
    public HashMap getSignalMap() 
    {
        return signalMap;
    }

    
    public HashMap getRangeMap() {
        return rangeMap;
    }
    
    public HashMap getBeaconMap() 
    {
        return beaconMap;
    }
    
    public HashMap getAntennaMap() 
    {
        return antennaMap;
    }
    
    public HashMap getZoneMap() 
    {
        return zoneMap;
    }
    
    public HashMap getFloorMap() 
    {
        return floorMap;
    }
    
    public MapPointLookup getModel() 
    {
        return model;
    }
}
