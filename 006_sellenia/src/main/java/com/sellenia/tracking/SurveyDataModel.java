/*
 * Holds the survey data behind a positioning problem in arrays addressed by index. Access points,
 * rail views, transmitters and link-point results are each placed at the index their own getter
 * reports, and access points are also kept in a map keyed by their id. The constructor does all
 * the indexing once; after that the getters return array iterators, array lengths and direct array
 * lookups. The zone locator, solver and path index are not built here and stay null until their
 * setters are called, so callers must set them before using getNetwork, getSolver or getPathIndex.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.ArrayIterator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SurveyDataModel implements PositioningDataStore
{
    private Transmitter[] transmitters;
    private RailView[] floors;
    private AccessPoint[] accessPoints;
    private LinkPointResult[] zones;
    private MapPointLookup zoneLocator = null;

    private HashMap accessPointsById = new HashMap();
    
    private ContextLocator signalModel;
    private PointEstimateProvider surveyDescriptor;
    
    /**
     * Constructor which collects and indexes the essential information from the
     * collections.
     */
    public SurveyDataModel(Collection accessPoints, Collection railModels,
    		Collection transmitters, Collection zones)
    {
       	// Each array is sized by its collection, so the indexes the elements report must fall
       	// within 0 to size minus one, or an ArrayIndexOutOfBoundsException is thrown. Two elements
       	// with the same index leave only the later one in place, and a slot no element claims
       	// stays null.
       	this.accessPoints = new AccessPoint[accessPoints.size()];
       	this.floors = new RailView[railModels.size()];
       	this.transmitters = new Transmitter[transmitters.size()];
       	this.zones = new LinkPointResult[zones.size()];

    	for (Iterator iter = accessPoints.iterator(); iter.hasNext(); ) 
    	{
    		// The cast requires every element to be an AccessPointEntry; any other type raises
    		// ClassCastException.
    		AccessPoint accessPoint = (AccessPointEntry) iter.next();
    		this.accessPoints[accessPoint.getIndex()] = accessPoint;
    		// Keeps a second view of the access points, keyed by id; if an id repeats, only the
    		// last access point with it is kept.
    		accessPointsById.put(accessPoint.getId(), accessPoint);
    	}

    	for (Iterator iter = railModels.iterator(); iter.hasNext(); ) 
    	{
    		RailView floor = (RailModel) iter.next();
    		// Rail views are placed by rail type, not by a separate index.
    		this.floors[floor.getRailType()] = floor;
    	}

    	for (Iterator iter = transmitters.iterator(); iter.hasNext(); ) 
    	{
    		Transmitter map = (TransmitterEntry) iter.next();
    		this.transmitters[map.getIndex()] = map;
    	}

    	for (Iterator iter = zones.iterator(); iter.hasNext(); ) 
    	{
    		LinkPointResult zone = (RailSnapshot) iter.next();
    		// Link-point results are placed by floor index.
    		this.zones[zone.getFloorIndex()] = zone;
    	}
    	
    }
    
    public void setZoneLocator(MapPointLookup locator) {
    	this.zoneLocator = locator;
    }
    
    @Override
    public MapPointLookup getNetwork() {
    	return zoneLocator;
    }
    
    @Override
    public Iterator iterateSegments()
    {
        return new ArrayIterator(transmitters);
    }
    
    @Override
    public Iterator iterateNodes()
    {
        return new ArrayIterator(floors);
    }

    @Override
    public Iterator iterateMaps()
    {
        return new ArrayIterator(accessPoints);
    }
    
    @Override
    public short getMapCount()
    {
        // The cast to short wraps lengths above 32767 to negative values.
        return (short) transmitters.length;
    }
    
    @Override
    public short getSegmentCount()
    {
        return (short) floors.length;
    }
    
    @Override
    public short getNodeCount()
    {
        return (short) accessPoints.length;
    }

    /**
     * @param signalModel The signalModel to set.
     */
    public void setSignalModel(ContextLocator signalModel)
    {
        this.signalModel = signalModel;
    }

    /**
     * @param surveyDescriptor The surveyDescriptor to set.
     */
    public void setSurveyDescriptor(PointEstimateProvider surveyDescriptor)
    {
        this.surveyDescriptor = surveyDescriptor;
    }

    @Override
    public ContextLocator getSolver()
    {
        return signalModel;
    }

    @Override
    public PointEstimateProvider getPathIndex()
    {
        return surveyDescriptor;
    }

    @Override
    public AccessPoint getNodeById(short index)
    {
        // Direct array access: an index outside the array throws, and a slot no element claimed
        // returns null.
        return accessPoints[index];
    }

    @Override
    public RailView getSegmentById(short index)
    {
        return floors[index];
    }

    @Override
    public Transmitter getMapById(short index)
    {
        return transmitters[index];
    }

    @Override
    public AccessPoint getNodeByGlobalId(long id)
    {
        // The long argument is boxed to Long for the lookup; an unknown id returns null.
        return (AccessPoint) accessPointsById.get(id);
    }

}
