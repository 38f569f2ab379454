/*
 * Defines read access to maps, segments and nodes: counts as shorts, an iterator over each kind,
 * lookups by local or global id, and accessors for the network, the solver and the path index
 * built over them.
 */
package com.sellenia.tracking;

import java.util.Iterator;

/**
 * General interface for access to the underlying maps, segments and nodes.
 * 
 */
public interface PositioningDataStore {
    public static final DelegatingSource EMPTY = new DelegatingSource(null);

	short getMapCount();
    short getSegmentCount();
	short getNodeCount();
	
	Iterator iterateSegments();
	Iterator iterateNodes();
	Iterator iterateMaps();

	Transmitter getMapById(short localMapId);
	RailView getSegmentById(short globalSegmentId);
	AccessPoint getNodeById(short localNodeId);
    AccessPoint getNodeByGlobalId(long globalNodeId);
	
	MapPointLookup getNetwork();
    ContextLocator getSolver();
    
    PointEstimateProvider getPathIndex();

}
