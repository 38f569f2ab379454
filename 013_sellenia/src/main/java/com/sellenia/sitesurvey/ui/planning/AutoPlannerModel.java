/*
 * Bundles the planner's settings and services into one object: the constructor stores every
 * selection, observable value and service it receives, and the getters hand back those same
 * references. Because nothing is copied or wrapped here, any state reached through a getter is
 * shared with the constructor's caller and with every other holder of the same objects. Two plain
 * booleans, useDefaults and isDataChanged, are the only state this class changes itself, and both
 * start as true.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.autoplanner.AccessPointTypeManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.ObservableValue2;

import java.util.Set;

public class AutoPlannerModel implements PlannerModel {

	/**
	 * Each final field below is assigned exactly once in the constructor and read back unchanged
	 * by its getter, so swapping out one of these objects means building a new model.
	 */
	private final LengthUnitSetting lengthUnitSelection;
	private final PowerUnitSetting txPowerUnitSelection;
	private final ObjectSelection<NamedChannelSet> twoPointFourGhzChannelSetSelection;
	private final GroupSelection<Channel> fiveGhzFrequencyGroupSelection;
	private final ObservableValue2<Power> transmit2GHzPowervalue;
	private final ObservableValue2<Power> transmit5GHzPowervalue;
	private final ObservableValue2<Length> antennaHeight;
	private final BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection;
	private final ObservableValue2<RegulatoryDomain> regulatoryDomain;
	private final ObservableValue2<Boolean> capacityRequirementIncluded;
	private final CapacityRelatedAreaService capacityRelatedAreaService;
	private final RequirementsService requirementsService;
	private final NetworkCapacityConfigurator networkCapacitySettingService;
	/**
	 * Starts true and changes only through setUseDefaults; besides its getter nothing in this
	 * class reads it, so its effect lies with whoever calls isUseDefaults.
	 */
	private boolean useDefaults = true;
	private final AccessPointTypeManager accessPointTypeManager;
	private final ActiveMapSelection mapSelection;
	private final FloorManager buildingService;
	private final SystemSettings systemSettings;
	private final ObservableValue2<Boolean> dual5GHzOperationAllowed;
	private final VisualizationControl visualizationControl;
	/**
	 * Kept by reference, not copied: the set the caller passed in is the one getSelectedChannels
	 * returns, so adding or removing channels through either side is seen by both.
	 */
	private final Set<Channel> selectedChannels;
	private final ObservableValue2<WlanAdapter> adapterSelection;
	/**
	 * Starts true, so the first getIsDataChanged reports a change before anyone has set it; it
	 * turns false only when setIsDataChanged(false) is called.
	 */
	private boolean isDataChanged = true;
	
	/**
	 * Takes twenty-one arguments and stores each without null checks, so a null argument is simply
	 * handed out later by its getter.
	 */
	public AutoPlannerModel(LengthUnitSetting lengthUnitSelection,
			PowerUnitSetting txPowerUnitSelection,
			ObjectSelection<NamedChannelSet> twoPointFourGhzChannelSetSelection,
			GroupSelection<Channel> fiveGhzFrequencyGroupSelection,
			ObservableValue2<Power> transmit2GHzPowervalue,
			ObservableValue2<Power> transmit5GHzPowervalue,
			ObservableValue2<Length> antennaHeight,
			BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection, 
			ObservableValue2<RegulatoryDomain>regulatoryDomain, 
			ObservableValue2<Boolean> capacityRequirementIncluded, 
			CapacityRelatedAreaService capacityRelatedAreaService, 
			RequirementsService requirementsService, 
			NetworkCapacityConfigurator networkCapacitySettingService, 
			AccessPointTypeManager accessPointTypeManager,
			ActiveMapSelection mapSelection, FloorManager buildingService,
			SystemSettings systemSettings, ObservableValue2<Boolean> dual5GHzOperationAllowed, VisualizationControl visualizationControl,
			Set<Channel> selectedChannels, ObservableValue2<WlanAdapter> adapterSelection) {
		this.lengthUnitSelection = lengthUnitSelection;
		this.txPowerUnitSelection = txPowerUnitSelection;
		this.twoPointFourGhzChannelSetSelection = twoPointFourGhzChannelSetSelection;
		this.fiveGhzFrequencyGroupSelection = fiveGhzFrequencyGroupSelection;
		// Both power observables have the type ObservableValue2<Power>, so swapping the fifth and
		// sixth arguments still compiles and silently crosses the two bands.
		this.transmit2GHzPowervalue = transmit2GHzPowervalue;
		this.transmit5GHzPowervalue = transmit5GHzPowervalue;
		this.antennaHeight = antennaHeight;
		this.channelBandwidthSelection = channelBandwidthSelection;
		this.regulatoryDomain = regulatoryDomain;
		// capacityRequirementIncluded and dual5GHzOperationAllowed are both
		// ObservableValue2<Boolean>, so the same care over argument order applies to them.
		this.capacityRequirementIncluded = capacityRequirementIncluded;
		this.capacityRelatedAreaService = capacityRelatedAreaService;
		this.requirementsService = requirementsService;
		this.networkCapacitySettingService = networkCapacitySettingService;
		this.accessPointTypeManager = accessPointTypeManager;
		this.mapSelection = mapSelection;
		this.buildingService = buildingService;
		this.systemSettings = systemSettings;
		this.dual5GHzOperationAllowed = dual5GHzOperationAllowed;
		this.visualizationControl = visualizationControl;
		this.selectedChannels = selectedChannels;
		this.adapterSelection = adapterSelection;
	}
	
	/**
	 * Like every getter here, returns the stored reference itself rather than a snapshot.
	 */
	public PowerUnitSetting getTxPowerUnitSelection() {
		return this.txPowerUnitSelection;
	}
	
	/**
	 * @return the lengthUnitSelection
	 */
	public LengthUnitSetting getLengthUnitSelection() {
		return this.lengthUnitSelection;
	}
	
	public ObjectSelection<NamedChannelSet> getTwoPointFourGhzChannelSetSelection() {
		return this.twoPointFourGhzChannelSetSelection;
	}
	
	@Override
	public GroupSelection<Channel> getFiveGhzFrequencyGroupSelection() {
		return this.fiveGhzFrequencyGroupSelection;
	}
	
	public ObservableValue2<Power> getTransmit2GHzPowervalue() {
		return this.transmit2GHzPowervalue;
	}
	
	public ObservableValue2<Power> getTransmit5GHzPowervalue() {
		return this.transmit5GHzPowervalue;
	}
	
	public ObservableValue2<Length> getAntennaHeight() {
		return this.antennaHeight;
	}

	@Override
	public BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection() {
		return this.channelBandwidthSelection;
	}
	
	public ObservableValue2<RegulatoryDomain> getRegulatoryDomain() {
		return this.regulatoryDomain;
	}
	
	public ObservableValue2<Boolean> getCapacityRequirementIncluded() {
		return this.capacityRequirementIncluded;
	}
	
	public CapacityRelatedAreaService getCapacityRelatedAreaService() {
		return this.capacityRelatedAreaService;
	}
	
	public RequirementsService getRequirementsService() {
		return this.requirementsService;
	}
	
	public NetworkCapacityConfigurator getNetworkCapacitySettingService() {
		return this.networkCapacitySettingService;
	}
	
	public boolean isUseDefaults() {
		return this.useDefaults;
	}
	
	/**
	 * Plain assignment with no notification; anything that must react has to read isUseDefaults
	 * again.
	 */
	public void setUseDefaults(boolean value) {
		this.useDefaults = value;
	}
	
	public AccessPointTypeManager getAccessPointTypeManager() {
		return this.accessPointTypeManager;
	}
	

	public ActiveMapSelection getMapSelection() {
		return this.mapSelection;
	}
	

	public FloorManager getBuildingService() {
		return this.buildingService;
	}
	

	public SystemSettings getSystemSettings() {
		return this.systemSettings;
	}

	public ObservableValue2<Boolean> getDual5GHzOperationAllowed() {
		return this.dual5GHzOperationAllowed;
	}
	
	public VisualizationControl getVisualizationControl() {
		return this.visualizationControl;
	}
	
	public ObservableValue2<WlanAdapter> getAdapterSelection() {
		return this.adapterSelection;
	}
	
	/**
	 * Returns the live set rather than a copy, so changes made by callers alter the model's
	 * selection too.
	 */
	@Override
	public Set<Channel> getSelectedChannels() {
		return this.selectedChannels;
	}

	/**
	 * Stores the flag without notifying anyone, unlike the observable fields; readers see the
	 * change only when they next call getIsDataChanged.
	 */
	public void setIsDataChanged(boolean state) {
		this.isDataChanged = state;
	}

	public boolean getIsDataChanged() {
		return this.isDataChanged;
	}
}
