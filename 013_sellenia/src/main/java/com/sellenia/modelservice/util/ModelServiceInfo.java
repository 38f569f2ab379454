package com.sellenia.modelservice.util;

import com.sellenia.modelservice.Survey;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.visualization.RadioTechnology;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Interface for a set of methods for introspecting the floor plan model
 * (just subset of what the model service functionality?)
 *
 */
public interface ModelServiceInfo extends MapModelInfo {
	
	public static String NAME = "ModelServiceInfo";
	
	/**
	 * Context IDs are longs, separate from the sequential indexes used by getNthContextId and
	 * getContextIndex.
	 */
	String getContextName(long id);

	long getContextId(String name);

	/**
	 * Return set of survey tracks (by ID) on the given map.
	 * @param id	map ID
	 * @return	set of survey track IDs
	 */
	Set<UUID> getSurveyTracksOnMap(long id);

	/**
	 * Contexts are identified either by IDs or by simple sequential indexing 0, 1, 2, ... N-1
	 * @return number of contexts in the model
	 */
	int getContextCount();

	/**
	 * i ranges from 0 to getContextCount() - 1.
	 */
	long getNthContextId(int i);

	/**
	 * Gives a context's position in the 0 to N-1 sequence described on getContextCount.
	 */
	int getContextIndex(long contextId);

	String getSurveyName(RadioTechnology radioTechnology, UUID surveyTrackId);

	/**
	 * Map and coordinate to context ID
	 * @param mapId
	 * @param x
	 * @param y
	 */
	long findContext(long mapId, double x, double y);	
	
	Survey getSurveyByTrackId(RadioTechnology radioTechnology, UUID surveyTrackId);

	
	/**
	 * Find measurement sets that have train and test surveys
	 * @return set of survey track IDs
	 */
	TreeSet<UUID> getTrainSurveys();
	/**
	 * Both train and test sets are TreeSets, so track IDs iterate in UUID order.
	 */
	TreeSet<UUID> getTestSurveys();
		
	/**
	 * Check out Physical SSID for a lSSID.
	 * LSSID can exist without pSSid, but not vice versa.
	 * (Is this actually realistic assumption or just for the test?)
	 * 
	 * The same pSSID can be shared by multiple lSSIDs, but each lSSID can refer to only one pSSID
	 * @param radioTechnology
	 * @param lSSID
	 * @return pSSID or null, if lSSID not known or known but does not map to pSSID
	 */
	UUID getPhysicalSignalSourceID(RadioTechnology radioTechnology, UUID lSSID);

	
	// TODO: Add function for pSSID to list of lSSIDs

	// TODO: handle  those MAC's that have multiple logical sources, so that the MAC is mapped to multiple lSSID
	// TODO: then, we could get all those (MAC, SSID, channel) combinations that are known for each logical device
	
	
	
	/**
	 * Get the IDs corresponding to a given (unique) AP tuple
	 * @param mac AP MAC address
	 * @param ssid SSID 
	 * @param channel channel or 0 for any
	 * @return <i>pSSID</i> or <i>null</i>, if the searched tuple does not exist
	 */
	UUID getPhysicalSignalSourceID(String mac, String ssid, int channel);

	
	/**
	 * TODO: lSSID does not make much sense for client, the model could be defined in terms of pSSID.
	 * @param lSSID
	 */	
	WlanAccessPointProperties getWlanAccessPointProperties(UUID lSSID);
	
	/**
	 * TODO: if there are multiple lSSIDs with the given MAC, things will suffer...
	 * (implementation picks, which mapping is picked).
	 * Now, that hits when multiple SSIDs in one AP, just merge such?!?
	 * @param mac
	 */
	UUID getLogicalSignalSourceID(String mac);
}
