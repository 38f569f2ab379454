package com.sellenia.positioning.analysis;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.util.collections.ExpandingCloneMap;
import com.sellenia.util.collections.ExpandingMap;
import com.sellenia.util.collections.ObjectTrio;
import com.sellenia.tracking.MapIndexEntry;
import com.sellenia.tracking.ContextSlot;
import com.sellenia.tracking.PolygonArea;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * The collection of map, context and various survey cross-reference data
 * built from a model service.
 */
public class DefaultModelServiceInfo implements ModelServiceInfo {

  	/**
  	 * These tables are filled once by the constructor. No method in this class writes to them
  	 * afterwards.
  	 */
  	private HashMap mapsById = new HashMap();
  	private HashMap mapsByName = new HashMap();
  	private HashMap contextsById = new HashMap();
  	private HashMap contextsByName = new HashMap();
  	private HashMap surveysByName = new HashMap();
  	private HashMap surveysById = new HashMap();
  	/**
  	 * Values are per-map lists of PolygonArea. They are read and added to with no null check, so
  	 * the code relies on get supplying a LinkedList even for a map id never stored.
  	 */
  	private ExpandingMap contextRegionsByMapId = new ExpandingCloneMap(new LinkedList());
  	private ContextSlot[] contextArray;
  	private MapIndexEntry[] mapArray;
  	/**
  	 * Per-map sets of survey ids. A HashSet keeps each survey once per map, however many
  	 * measurements it has there.
  	 */
  	private ExpandingMap surveysOnMapById = new ExpandingCloneMap(new HashSet());
  	private HashMap logicalToPhysicalSignalSourceId = new HashMap();
  	private HashMap physicalIdByNetworkKey = new HashMap();
  	private TreeSet trainSurveyGroupIds = new TreeSet();
  	private TreeSet testSurveyGroupIds = new TreeSet();
  	/**
  	 * getTrainSurveys and getTestSurveys hand out these TreeSets themselves, so a caller's change
  	 * alters this object.
  	 */
  	private TreeSet trainSurveys = new TreeSet();
  	private TreeSet testSurveys = new TreeSet();
  	private HashMap wlanPropertiesByLogicalId = new HashMap();
  	private HashMap logicalIdByMacAddress = new HashMap();

  	// The constructor collects a couple of cross-reference tables using the map-service.
  	public DefaultModelServiceInfo(ModelService modelservice) {
	  // Fill in the mapsbyId and mapsByName
	  int count = 0;
	  // Indices follow the iteration order of allMaps, from 0 to count-1. mapArray, getNthMapId
	  // and getMapIndex all depend on that numbering.
	  for (Iterator iter = modelservice.allMaps(); iter.hasNext();) { 
			Map map = (Map) iter.next();
			MapIndexEntry entry = new MapIndexEntry(map, count++);
			mapsById.put(map.getId(), entry);
			mapsByName.put(map.getName(), entry);
	  }
	  
	  // Fill in the mapArray, ie. create association between internal map id and its index number
	  mapArray = new MapIndexEntry[count];
	  // Each entry lands at the index it was given above, so mapArray[i].index equals i for every
	  // filled slot.
	  for (Iterator iter = mapsById.values().iterator(); iter.hasNext();) {
			MapIndexEntry entry = (MapIndexEntry) iter.next();
			mapArray[entry.index] = entry;
	    }

	  // Fill in the context-id to context-name table 
	  count = 0;
	  // Contexts use the same numbering as maps: the index is the position in allContexts order.
	  for (Iterator iter = modelservice.allContexts(); iter.hasNext(); ) { 
		  Context context = (Context) iter.next();
		  ContextSlot slot = new ContextSlot(context, count++);
		  contextsById.put(context.getId(), slot);
		  contextsByName.put(context.getName(), slot);
	  }
	  contextArray = new ContextSlot[count];
	  for (Iterator iter = contextsById.values().iterator(); iter.hasNext(); ) { 
		  ContextSlot slot = (ContextSlot) iter.next();
		  contextArray[slot.index] = slot;
	  }
	  // Create ordered context regions
	  for (Iterator iter = modelservice.allMapPolygonRegions(); iter.hasNext();) {
	      // Regions are appended per map in allMapPolygonRegions order. findContext returns the
	      // first one that includes a point, so this order decides between overlapping regions.
	      MapPolygonRegion region = (MapPolygonRegion) iter.next();
	      MapPolygon polygon = region.getMapPolygon();
	      Polygon p = new Polygon();
	      for (int j = 0; j < polygon.getPolygon().length; j++) {
	          p.addPoint(new Point(polygon.getPolygon()[j].getX(), polygon.getPolygon()[j].getY()));
	      }
	      // The polygon is completed before it is stored, since findContext calls includes on it.
	      p.complete();
		  ((java.util.LinkedList) contextRegionsByMapId.get(polygon.getMapId())).
		  add(new PolygonArea(this, region.getContextId(), p));
	  }
	  // This table must be filled before the access point loop below, which looks up each logical
	  // id in it.
	  for (Iterator iter = modelservice.allSignalSourceAssociations(); iter.hasNext();) {
	      SignalSourceAssociation signalSourceAssociation = (SignalSourceAssociation) iter.next();
	      this.logicalToPhysicalSignalSourceId.put(new Long(signalSourceAssociation.getLogicalSignalSourceId()), new Long(signalSourceAssociation.getPhysicalSignalSourceId()));
	  }
	  // Create network key to physical id association table
	  for (Iterator iter = modelservice.allWlanAccessPointProperties(); iter.hasNext();) {
	      WlanAccessPointProperties ap = (WlanAccessPointProperties) iter.next();
          long logicalSignalSourceId = ap.getLogicalSignalSourceId();
          // This is recorded for every access point, even one without a physical association. A
          // later access point with the same MAC string replaces the earlier id.
          logicalIdByMacAddress.put(ap.getMacAddress(), new Long(logicalSignalSourceId));
          this.wlanPropertiesByLogicalId.put(new Long(logicalSignalSourceId), ap);
	      Long physicalId = (Long) this.logicalToPhysicalSignalSourceId.get(new Long(logicalSignalSourceId));
	      // Access points whose logical id has no association get no network keys, so the
	      // MAC/network/channel lookup returns -1 for them.
	      if (physicalId != null) {
	          // Besides the exact key, two fallback keys are stored for the all-lowercase and
	          // all-uppercase MAC, with network "" and channel 0. For MAC "aa:BB", network N and
	          // channel 6, the keys are ("aa:BB", N, 6), ("aa:bb", "", 0) and ("AA:BB", "", 0).
	          Object key1 = new ObjectTrio(ap.getMacAddress(), ap.getNetwork(), new Integer(ap.getAccessPointChannel()));
	          Object key2 = new ObjectTrio(ap.getMacAddress().toLowerCase(), "", 0);
              Object key3 = new ObjectTrio(ap.getMacAddress().toUpperCase(), "", 0);
	          this.physicalIdByNetworkKey.put(key1, physicalId);
	          this.physicalIdByNetworkKey.put(key2, physicalId);
	          this.physicalIdByNetworkKey.put(key3, physicalId);
	      }
	  }
	  // An UnsupportedOperationException from any iterator in this block ends the block at that
	  // point. Tables filled before it stay filled, and all later ones stay empty.
	  try {
		  // SurveyGroups
	      for (Iterator iter = modelservice.allSurveyGroups(); iter.hasNext();) {
	          // Group ids must be known before the associations are read, because the next loop
	          // keeps only surveys whose group is already in one of these sets. A group flagged as
	          // both train and test puts its surveys in both sets.
	          SurveyGroup surveyGroup = (SurveyGroup) iter.next();
	          if (surveyGroup.isTrainData()) this.trainSurveyGroupIds.add(surveyGroup.getId());
	          if (surveyGroup.isTestData()) this.testSurveyGroupIds.add(surveyGroup.getId());
	      }
	      // Survey-groups and surveys
	      for (Iterator iter = modelservice.allSurveyGroupAssociations(); iter.hasNext();) {
	          SurveyGroupAssociation association = (SurveyGroupAssociation) iter.next();
	          if (this.trainSurveyGroupIds.contains(association.getSurveyGroupId())) this.trainSurveys.add(association.getSurveyId());
	          if (this.testSurveyGroupIds.contains(association.getSurveyGroupId())) this.testSurveys.add(association.getSurveyId());
	      }
		  // Collect survey names
		  for (Iterator iter = modelservice.allSurveys(); iter.hasNext();) {
			  Survey survey = (Survey) iter.next();
			  this.surveysByName.put(survey.getName(), survey);
			  this.surveysById.put(survey.getId(), survey);
		  }
		  // Collect surveysonmap
		  for (Iterator iter = modelservice.allMapPositionMeasurements(); iter.hasNext();) {
			  // Each measurement is keyed by the map id of its map point.
			  MapPositionMeasurement measurement = (MapPositionMeasurement) iter.next();
			  ((HashSet) this.surveysOnMapById.get(measurement.getMapPoint().getMapId())).
	  				add(measurement.getSurveyId());
		  }
	  } catch (UnsupportedOperationException e) {
	      // The maps, contexts, regions and signal source tables built above stay usable after
	      // this.
	      System.err.println("This modelservice does not include surveys...");
	  }
  	}

  	/**
  	 * Returns the map name, null if not known
  	 * 
  	 * @param internalId of the map
  	 * @return the map name, null if not known
  	 */
  	@Override
  	public String getMapName(long id) {
      	MapIndexEntry mie = (MapIndexEntry) mapsById.get(id);
      	return mie != null ? mie.map.getName() : null;
  	}

  	/**
  	 * Returns the map 'pixels per meter' value, Double.NaN if not known
  	 * 
  	 * @param internalId of the map
  	 * @return pixels per meter, Double.NaN if not known
  	 */
  	@Override
  	public double getMapPixelsPerMeter(long id) {
      	MapIndexEntry mie = (MapIndexEntry) mapsById.get(id);
      	return mie != null ? mie.map.getPixelsPerMeter() : Double.NaN;
  	}

  	/**
  	 * Returns the map width, -1 if not known
  	 * 
  	 * @param internalId of the map
  	 * @return the map width, -1 if not known
  	 */
  	public int getMapWidth(long id) {
      	MapIndexEntry mie = (MapIndexEntry) mapsById.get(id);
      	return mie != null ? mie.map.getWidth() : -1;
  	}

  	/**
  	 * Returns the map height, -1 if not known
  	 * 
  	 * @param internalId of the map
  	 * @return the map height, -1 if not known
  	 */
  	public int getMapHeight(long id) {
      	MapIndexEntry mie = (MapIndexEntry) mapsById.get(id);
      	return mie != null ? mie.map.getHeight() : -1;
  	}

  	/**
  	 * Returns the context name, null if not known
  	 * 
  	 * @param internalId of the context
  	 * @return the context name, null if not known
  	 */
  	@Override
  	public String getContextName(long id) {
      	ContextSlot cs = (ContextSlot) contextsById.get(id);
      	return cs != null ? cs.context.getName() : null;
  	}

  	/**
  	 * Returns the survey name, null if not known
  	 * 
  	 * @param internalId of the survey
  	 * @return the survey name, null if not known
  	 */
  	public String getSurveyName(long id) {
      	Survey survey = (Survey) surveysById.get(id);
      	return survey != null ? survey.getName() : null;
  	}

  	/**
  	 * Returns the internal survey id, -1 if not known
  	 * 
  	 * @param name of the survey
  	 * @return the internal id, -1 if not known
  	 */
  	public long findSurvey(String name) {
      	Survey survey = (Survey) surveysByName.get(name);
      	// -1 is the not-found value, so a survey whose id is -1 cannot be told apart from a
      	// missing one.
      	return survey != null ? survey.getId() : -1L;
  	}
	
  	/**
  	 * Returns the context whose polygon region on the given map includes
  	 * the given position, -1 if no region includes it.
  	 * 
  	 * @param MapId
  	 * @param position, X-coordinate 
  	 * @param position, Y-coordinate 
  	 * @return the context, -1 if not known
  	 */
  	public long findContext(long mapId, double x, double y) {
	  Point point = new Point(x, y);
	  // Returns the context id stored in the first region, in insertion order, that includes the
	  // point. It returns -1 when none does or when the map has no regions.
	  for (Iterator iter = ((java.util.LinkedList) contextRegionsByMapId.get(mapId)).iterator(); iter.hasNext();) {
		  PolygonArea area = (PolygonArea) iter.next();
		  if (area.polygon.includes(point)) return area.regionId; 
  	  }
      return -1L;
  	}

  	/**
  	 * Returns the internal context id, -1 if not known
  	 * 
  	 * @param name of the context
  	 * @return the internal id, -1 if not known
  	 */
  	public long getContextId(String name) {
      	ContextSlot slot = (ContextSlot) contextsByName.get(name);
      	return slot != null ? slot.context.getId() : -1L;
  	} 
  	
  	/**
  	 * Returns the surveys under given map
  	 * 
  	 * @param mapId
  	 * @return set of surveys
  	 */
  	public Set getSurveysOnMap(long mapId) {
		return (Set) this.surveysOnMapById.get(mapId);
  	}

  	/**
  	 * Returns the nth map id
  	 * 
  	 * @param array-index
  	 * @return internal map id
  	 */
  	@Override
  	public long getNthMapId(int i) {
		// i should be a value returned by getMapIndex; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return mapArray[i].map.getId();
  	}
  	
  	/**
  	 * Returns the internal map index, -1 if not known
  	 * 
  	 * @param internal map id
     * @return internal array-index id or -1 if not known
  	 */
  	@Override
  	public int getMapIndex(long mapId) {
      	MapIndexEntry mie = (MapIndexEntry) mapsById.get(mapId);
      	return mie != null ? mie.index : -1;
  	}

  	/**
  	 * Returns the internal map id, -1 if not known
  	 * 
  	 * @param name of the map
     * @return internal id or -1 if not known
  	 */
  	public long getMapId(String name) {
      	MapIndexEntry mie = (MapIndexEntry) mapsByName.get(name);
      	return mie != null ? mie.map.getId() : -1L;
  	}

  	
  	
  	/**
  	 * Returns the context count
  	 * 
     * @return count of contexts
  	 */
  	public int getContextCount() {
		return this.contextArray.length;
  	}
  	
  	/**
  	 * Returns the map count
  	 * 
     * @return count of maps
  	 */
  	public int getMapCount() {
		return this.mapsById.size();
  	}
  	
  	/**
  	 * Returns the nth context id
  	 * 
  	 * @param i
     * @return context id
  	 */
  	@Override
  	public long getNthContextId(int i) {
		// i should be a value returned by getContextIndex; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return this.contextArray[i].context.getId();
  	}
  	
  	/**
  	 * Returns the context index, -1 if not known
     * 
     * @param The context id
     * @return The index
     */
  	@Override
  	public int getContextIndex(long contextId) {
      	ContextSlot slot = (ContextSlot) contextsById.get(contextId);
      	return slot != null ? slot.index : -1;
  	}

  	
  	/**
  	 * Returns the physical signal source id from network related information.
  	 * If it cannot be found, return -1 
  	 * 
  	 * @param macAddress
  	 * @param network
  	 * @param channel 
  	 * @return The physical id
  	 */
  	public long getPhysicalSignalSourceID(String macaddress, String network, int channel) {
  	    Object key = new ObjectTrio(macaddress, network, new Integer(channel));
  	    // Only trios stored by the constructor match. That means the exact MAC, network and
  	    // channel, or an all-lowercase or all-uppercase MAC with network "" and channel 0.
  	    Long physicalId = (Long) this.physicalIdByNetworkKey.get(key);
        return physicalId != null ? physicalId.longValue() : -1L;
  	}

  	/**
  	 * Returns the physical signal source id from logical signal source id.
  	 * If it cannot be found, return -1 
  	 * 
  	 * @param logicalSignalSourceId
  	 * @return The physical id
  	 */
  	public long getPhysicalSignalSourceID(long logicalId) {
  	    Long physicalId = (Long) this.logicalToPhysicalSignalSourceId.get(new Long(logicalId));
        return physicalId != null ? physicalId.longValue() : -1L;
  	}
  	
  	/**
  	 * Returns the sorted test-surveys
  	 * 
  	 * @return The test-survey ids as Long objects
  	 */
  	public TreeSet getTestSurveys() {
  	    // Returns the internal set itself. The ids are Long values in ascending order.
  	    return this.testSurveys;
  	}
  	
  	/**
  	 * Returns the sorted train-surveys
  	 * 
  	 * @return The train-survey ids as Long objects
  	 */
  	public TreeSet getTrainSurveys() {
  	    return this.trainSurveys;
  	}
  	
  	/**
  	 * Returns the wlan access point properties from given logical id
  	 * 
  	 * @param logicalId
  	 * @return WlanAccessPointProperties
  	 */
  	public WlanAccessPointProperties getWlanAccessPointProperties(long logicalId) {
  	    // Returns null when no properties were stored for this id, including when the survey block
  	    // in the constructor stopped early.
  	    return (WlanAccessPointProperties) wlanPropertiesByLogicalId.get(new Long(logicalId));
  	}

  	/**
  	 * Returns the logical signal-source-id based on macaddress
  	 * 
  	 * @param macaddress 
  	 * @return The logical id
  	 */
  	public long getLogicalSignalSourceID(String macaddress) {
  	    // The MAC is matched exactly as stored, with no case folding, unlike the network-key
  	    // fallbacks.
  	    Long logicalId = (Long) logicalIdByMacAddress.get(macaddress);
        return logicalId != null ? logicalId.longValue() : -1L;
  	}
}
