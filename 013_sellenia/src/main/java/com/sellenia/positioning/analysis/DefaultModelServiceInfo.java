/*
 * Walks a ModelService once, in its constructor, and keeps what it finds in tables keyed by id,
 * name and technology, so later lookups need no further traversal. Maps and contexts get a running
 * index in iteration order, plus arrays addressed by that index. Polygon regions are grouped by
 * map id. Signal-source associations, WLAN access point properties and MAC-based keys come next,
 * and survey groups, tracks, surveys and measurements come last. After construction the getters
 * only read these tables, except the survey lookups, whose computeIfAbsent may add an empty
 * per-technology table.
 */
package com.sellenia.positioning.analysis;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.geometry2d.util.Rectangle2DBuilder;
import com.sellenia.modelservice.Context;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapMultiPolygon;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.SurveyGroup;
import com.sellenia.modelservice.SurveyGroupAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.tracking.ContextSlot;
import com.sellenia.util.collections.ExpandingCloneMap;
import com.sellenia.util.collections.ExpandingMap;
import com.sellenia.util.collections.ObjectTrio;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.x.ContextRegion;
import com.sellenia.x.MapInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * This ModelServiceInfo implementation gathers up a bunch of auxillary
 * information about model service so that is can be easily extracted
 * without having to visit the whole modelservice again and again.
 *
 * Includes caching logic internally.
 */
public class DefaultModelServiceInfo implements ModelServiceInfo {

	private HashMap<Long,MapInfo> mapInfosById = new HashMap<>();
	private HashMap<String,MapInfo> mapInfosByName = new HashMap<>();
	
	private HashMap<Long,ContextSlot> contextInfosById = new HashMap<>();
	private HashMap<String,ContextSlot> contextInfosByName = new HashMap<>();
	
	private HashMap<RadioTechnology,HashMap<UUID,Survey>> surveysByTechnology = new HashMap<>();

	private ExpandingMap<Long,LinkedList<ContextRegion>> contextRegionsByMapId = 
			new ExpandingCloneMap<>(new LinkedList<ContextRegion>());

	private ContextSlot[] contextInfos;
	private MapInfo[] mapInfos;

	private ExpandingMap<Long,HashSet<UUID>> surveyTracksByMapId = 
			new ExpandingCloneMap<>(new HashSet<UUID>());
	
	private HashMap<RadioTechnology,HashMap<UUID,UUID>> physicalSignalSourceIdsByTechnology = 
			new HashMap<>();

	private HashMap<ObjectTrio,UUID> physicalSignalSourceIdsByTrio =
			new HashMap<>();
	
	private TreeSet<Long> trainSurveyGroupIds = new TreeSet<>();
	private TreeSet<Long> testSurveyGroupIds = new TreeSet<>();
	private TreeSet<UUID> trainSurveyTrackIds = new TreeSet<>();
	private TreeSet<UUID> testSurveyTrackIds = new TreeSet<>();

	private HashMap<UUID,WlanAccessPointProperties> wlanAccessPointPropertiesById = new HashMap<UUID,WlanAccessPointProperties>();
	private HashMap<String,UUID> logicalSignalSourceIdsByMac = new HashMap<String,UUID>();
	
	/**
	 * Floor-based services take the polygon in meters from their coordinate system manager, using
	 * the first map id it associates with this map. Other services fall back to a rectangle built
	 * from the map's width and height, or to null if either is not positive. Example: width 40 and
	 * height 25 give the rectangle with corners (0,0) and (40,25).
	 */
	private Polygon2D createBoundingPolygon(Map map, ModelService modelService) {
		if (modelService instanceof FloorBasedModelService) {
			// Ignore the Map.pixelsPerMeter info if modelservice
			// is floor-based... create the bounding real-world polygon
			// from CoordinateSystemManager
			FloorBasedModelService fModelService = (FloorBasedModelService)modelService;
			CoordinateSystemManager coordMan = fModelService.getCoordinateSystemManager();
			Polygon2D poly = coordMan.getMapBoundingPolygonMeters(coordMan.getFirstMapId(map.getId()));
			
			return poly;
		}

		// Hope map with is in meters :-) better than nothing
		if (map.getWidth() > 0 && map.getHeight() > 0) {
			return new Rectangle2DBuilder().add(0,0).add(map.getWidth(),map.getHeight()).build().toPolygon();
		}

		return null;
	}
	
	public DefaultModelServiceInfo(ModelService modelService) {

		Iterator<Map> mapIt = modelService.allMaps();
		int index = 0;
		while (mapIt.hasNext()) {
			Map map = mapIt.next();
			// The index is assigned in iteration order and later addresses mapInfos. A later map
			// with the same name replaces the earlier one in mapInfosByName.
			MapInfo mapInfo = new MapInfo(map, createBoundingPolygon(map, modelService), index++);
			mapInfosById.put(map.getId(), mapInfo);
			mapInfosByName.put(map.getName(), mapInfo);
		}
		// The array is sized by the number of maps iterated and filled from the id table using
		// each MapInfo's stored index, so slot n holds the map that was given index n.
		mapInfos = new MapInfo[index];
		for (MapInfo mapInfo : mapInfosById.values()) {
			mapInfos[mapInfo.index] = mapInfo;
		}

		index = 0;
		Iterator<Context> contextIt = modelService.allContexts();
		while (contextIt.hasNext()) {
			Context context = contextIt.next();
			ContextSlot contextInfo = new ContextSlot(context, index++);
			contextInfosById.put(context.getId(), contextInfo);
			contextInfosByName.put(context.getName(), contextInfo);
		}
		// Same scheme as the maps: indexes follow the iterator, and slot n holds the context that
		// was given index n.
		contextInfos = new ContextSlot[index];
		for (ContextSlot contextInfo : contextInfosById.values()) {
			contextInfos[contextInfo.index] = contextInfo;
		}

		Iterator<MapMultiPolygonRegion> polyIt = modelService.allMapPolygonRegions();
		while (polyIt.hasNext()) {
			MapMultiPolygonRegion mapPolyRegion = polyIt.next();
			MapMultiPolygon mapPoly = mapPolyRegion.getMapPolygon();
			// Regions are appended under their polygon's map id in iterator order, and findContext
			// tests them in that same order.
			contextRegionsByMapId.get(mapPoly.getMapId()).add(new ContextRegion(
					this, mapPolyRegion.getContextId(), mapPoly.getPolygon()));
		}

		for (RadioTechnology radioTech : RadioTechnology.values()) {
			Iterator<SignalSourceAssociation> logicalPhysicalIt = modelService.allSignalSourceAssociations(radioTech);
			while (logicalPhysicalIt.hasNext()) {
				SignalSourceAssociation association = logicalPhysicalIt.next();
						// One logical-to-physical table per technology. If two associations share
						// a logical id, the later one wins.
						physicalSignalSourceIdsByTechnology.computeIfAbsent(radioTech, k -> new HashMap<>())
			.put(association.getLogicalSignalSourceId(),
					 association.getPhysicalSignalSourceId());
			}
		}
		
		Iterator<WlanAccessPointProperties> wlanPropertyIt = modelService.allWlanAccessPointProperties();
		while (wlanPropertyIt.hasNext()) {
			WlanAccessPointProperties wlanProps = wlanPropertyIt.next();
			UUID logicalId = wlanProps.getLogicalSignalSourceId();
			
			logicalSignalSourceIdsByMac.put(wlanProps.getMacAddress(), logicalId);
			wlanAccessPointPropertiesById.put(logicalId, wlanProps);
			
			// Only IEEE 802.11 associations are consulted, so they must already have been loaded
			// by the loop above. If there are none, computeIfAbsent leaves an empty table, get
			// gives null, and no MAC keys are registered for this access point.
			UUID physicalId = physicalSignalSourceIdsByTechnology.computeIfAbsent(
						RadioTechnology.IEEE802_11, k -> new HashMap<>()).get(logicalId);
			if (physicalId != null) {
				// This full key holds the MAC as given, the network and the access point channel.
				// A lookup reaches it only with the same three values.
				ObjectTrio trio = new ObjectTrio(wlanProps.getMacAddress(), wlanProps.getNetwork(), wlanProps.getAccessPointChannel());
				// Also register the MAC address alone, in lower and upper case, without network and channel
				ObjectTrio trio2 = new ObjectTrio(wlanProps.getMacAddress().toLowerCase(), "", 0);
				// Together with trio2, this makes the MAC-only entry reachable with an all-lower
				// or all-upper MAC, an empty SSID and channel 0.
				ObjectTrio trio3 = new ObjectTrio(wlanProps.getMacAddress().toUpperCase(), "", 0);
				
				physicalSignalSourceIdsByTrio.put(trio,physicalId);
				physicalSignalSourceIdsByTrio.put(trio2,physicalId);
				physicalSignalSourceIdsByTrio.put(trio3,physicalId);
			}
		}

		// One try covers every survey-related section. An UnsupportedOperationException from any
		// of them skips the rest. The maps, contexts, signal-source and access point property
		// tables above are already filled.
		try {
			Iterator<SurveyGroup> surveyGroupIt = modelService.allSurveyGroups();
			// iterate through all groups
			while (surveyGroupIt.hasNext()) {
				SurveyGroup surveyGroup = surveyGroupIt.next();
				// A group can be both train and test, and then its id is added to both sets.
				if (surveyGroup.isTrainData()) {
					trainSurveyGroupIds.add(surveyGroup.getId());
				}
				if (surveyGroup.isTestData()) {
					testSurveyGroupIds.add(surveyGroup.getId());
				}
			}

			// add track Ids based on groupIds
			Iterator<SurveyGroupAssociation> surveyGroupAssociationIt = modelService.allSurveyGroupAssociations();
			// iterate through all survey-groupId + track pairs
			while (surveyGroupAssociationIt.hasNext()) {
				// Groups must be read before associations, because a track is classified only by
				// checking its group id against the two sets filled above. Tracks of groups that
				// are neither train nor test are left out.
				SurveyGroupAssociation assoc = surveyGroupAssociationIt.next();
				// add TrainTracks and TestTracks accordingly to groups
				if (trainSurveyGroupIds.contains(assoc.getSurveyGroupId())) {
					trainSurveyTrackIds.add(assoc.getSurveyTrackId());
				}
				if (testSurveyGroupIds.contains(assoc.getSurveyGroupId())) {
					testSurveyTrackIds.add(assoc.getSurveyTrackId());
				}
			}

			for (RadioTechnology radioTech : RadioTechnology.values()) {
				Iterator<Survey> surveyIt = modelService.allSurveys(radioTech);
				while (surveyIt.hasNext()) {
					Survey survey = surveyIt.next();
					// Keyed by survey track id. A later survey with the same track id and
					// technology replaces the earlier one.
					surveysByTechnology.computeIfAbsent(radioTech, k -> new HashMap<>())
						.put(survey.getSurveyTrackId(), survey);
				}
			}

			Iterator<MapPositionMeasurement> measurementIt = modelService.allMapPositionMeasurements();
			while (measurementIt.hasNext()) {
				MapPositionMeasurement mapPoint = measurementIt.next();
				// Records which survey tracks have a measurement on each map. The set holds each
				// track id once, however many measurements it has.
				surveyTracksByMapId.get(mapPoint.getMapPoint().getMapId()).add(
						mapPoint.getSurveyTrackId());
			}
		}
		catch (UnsupportedOperationException e) {
			// This model-service information set does not have survey information... ignore
			System.err.println("This modelservice does not include surveys...");
		}
	}

	@Override
	public String getMapName(long mapId) {
		MapInfo mapInfo = mapInfosById.get(mapId);
		return mapInfo != null ? mapInfo.map.getName() : null;
	}
	
	@Override
	public double getMapPixelsPerMeter(long mapId) {
		MapInfo mapInfo = mapInfosById.get(mapId);
		return mapInfo != null ? mapInfo.map.getPixelsPerMeter() : Double.NaN;
	}

	@Override
	public Polygon2D getMapBoundingPolygon(long mapId) {
		MapInfo mapInfo = mapInfosById.get(mapId);
		return mapInfo != null ? mapInfo.boundingPolygon : null;
	}

	@Override
	public String getContextName(long contextId) {
		ContextSlot ctxInfo = contextInfosById.get(contextId);
		return ctxInfo != null ? ctxInfo.context.getName() : null;
	}

	@Override
	public String getSurveyName(RadioTechnology radioTech, UUID surveyTrackId) {
		// computeIfAbsent adds an empty table for a technology without surveys, so an unknown
		// technology returns null instead of throwing.
		Survey survey = surveysByTechnology.computeIfAbsent(radioTech, k -> new HashMap<>()).get(surveyTrackId);
		return survey != null ? survey.getName() : null;
	}

	@Override
	public Survey getSurveyByTrackId(RadioTechnology radioTech, UUID trackId){
		return surveysByTechnology.computeIfAbsent(radioTech, k -> new HashMap<>()).get(trackId);
	}

	@Override
	public long findContext(long mapId, double xPos, double yPos) {
		// The first region of the map, in load order, whose polygon contains the point wins, so
		// overlapping regions resolve to the earlier one. The result -1 means no region contains
		// the point.
		Point2D point = new Point2D(xPos, yPos);
		for (ContextRegion contextRegion : contextRegionsByMapId.get(mapId)) {
			if (contextRegion.polygon.contains(point)) {
				return contextRegion.contextId;
			}
		}
		return -1;
	}

	@Override
	public long getContextId(String contextName) {
		ContextSlot ctxInfo = contextInfosByName.get(contextName);
		return ctxInfo != null ? ctxInfo.context.getId() : -1;
	}
	
	@Override
	public Set<UUID> getSurveyTracksOnMap(long mapId) {
		return surveyTracksByMapId.get(mapId);
	}

	@Override
	public long getNthMapId(int n) {
		// n must be from 0 to getContextCount-style bounds of the array, that is 0 to
		// mapInfos.length-1; any other value throws ArrayIndexOutOfBoundsException.
		return mapInfos[n].map.getId();
	}

	@Override
	public long getMapId(String mapName) {
		MapInfo mapInfo = mapInfosByName.get(mapName);
		return mapInfo != null ? mapInfo.map.getId() : -1;
	}

	@Override
	public int getContextCount() {
		return contextInfos.length;
	}

	@Override
	public int getMapCount() {
		return mapInfosById.size();
	}

	@Override
	public long getNthContextId(int n) {
		return contextInfos[n].context.getId();
	}

	@Override
	public int getContextIndex(long contextId) {
		ContextSlot info = contextInfosById.get(contextId);
		return info != null ? info.index : -1;
	}

	public UUID getPhysicalSignalSourceID(String macAddress, String ssid, int channel) {
		// The channel is boxed so the key is built like the constructor's keys. Example: an
		// all-lower MAC with "" and 0 reaches the entry stored as trio2.
		return physicalSignalSourceIdsByTrio.get(new ObjectTrio(macAddress, ssid, new Integer(channel)));
	}
	
	@Override
	public UUID getPhysicalSignalSourceID(RadioTechnology technology, UUID logicalId) {
		// Unlike getSurveyName, a technology without a table gives null here and nothing is added.
		HashMap<UUID,UUID> logicalToPhysical = physicalSignalSourceIdsByTechnology.get(technology);
		return logicalToPhysical != null ? logicalToPhysical.get(logicalId) : null;
	}

	/**
	 * Returns the internal set itself, so changes made by the caller alter this object's state.
	 * The same holds for getTrainSurveys.
	 */
	public TreeSet<UUID> getTestSurveys(){
		return testSurveyTrackIds;
	}
	
	public TreeSet<UUID> getTrainSurveys(){
		return trainSurveyTrackIds;
	}

	@Override
	public WlanAccessPointProperties getWlanAccessPointProperties(UUID apSignalSourceId) {
		return wlanAccessPointPropertiesById.get(apSignalSourceId);
	}
	
	public UUID getLogicalSignalSourceID(String macAddress) {
		return logicalSignalSourceIdsByMac.get(macAddress);
	}
}
