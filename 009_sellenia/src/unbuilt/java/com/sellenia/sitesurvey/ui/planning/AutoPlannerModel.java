/*
 * Holds the auto planner's inputs and services for the UI, implementing PlannerModel over values
 * supplied by the caller. Every holder, property, map, set and service is stored and returned by
 * reference, so an edit made through a getter is seen by every other holder of the same object.
 * Only two values are owned here: the useDefaults and isDataChanged flags, which start true and
 * change only through their setters.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.planning.autoplanner.AccessPointTypeManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ValueHolder;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableSet;
import javafx.scene.input.MouseEvent;

public class AutoPlannerModel implements PlannerModel {

	private final LengthUnitSetting lengthUnitSelection;
	private final PowerUnitSetting txPowerUnitSelection;
	/**
	 * Read per band by getTransmitPowerValue; a band with no entry yields null.
	 */
	private final Map<FrequencyBand, ObjectProperty<Power>> txPowerValueMap;
	private final ValueHolder<Length> antennaHeight;
	/**
	 * getChannelBandwidthSelection returns null for a band not present in this map.
	 */
	private final Map<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> channelBandwidthSelectionMap;
	private final ValueHolder<RegulatoryDomain> regulatoryDomain;
	private final ValueHolder<Boolean> capacityRequirementIncluded;
	private final CapacityRelatedAreaService capacityRelatedAreaService;
	private final RequirementsService requirementsService;
	private final CapacitySettingsManager networkCapacitySettingService;
	/**
	 * Starts true and changes only through setUseDefaults; nothing in this class reads it besides
	 * isUseDefaults.
	 */
	private boolean useDefaults;
	private final AccessPointTypeManager accessPointTypeManager;
	private final ActiveMapSelection mapSelection;
	private final FloorManager buildingService;
	private final SystemSettings systemSettings;
	/**
	 * Kept as a ValueHolder rather than a boolean, so its current value is read at use time
	 * instead of being fixed at construction.
	 */
	private final ValueHolder<Boolean> dual5GHzOperationAllowed;
	private final VisualizationControl visualizationControl;
	private final ObservableSet<Channel> selectedChannels;
	private final ValueHolder<WlanAdapter> adapterSelection;
	/**
	 * Starts true, so a new model reports its data as changed until setIsDataChanged(false) is
	 * called.
	 */
	private boolean isDataChanged;
	private final ValueHolder<MouseEvent> lastCreatePlanMouseEvent;

	/**
	 * Takes nineteen collaborators; none is checked for null and each is kept exactly as given.
	 */
	public AutoPlannerModel(
			LengthUnitSetting lengthUnitSelection,
			PowerUnitSetting txPowerUnitSelection,
			Map<FrequencyBand, ObjectProperty<Power>> txPowerValueMap,
			ValueHolder<Length> antennaHeight,
			Map<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> channelBandwidthSelectionMap,
			ValueHolder<RegulatoryDomain> regulatoryDomain,
			ValueHolder<Boolean> capacityRequirementIncluded,
			CapacityRelatedAreaService capacityRelatedAreaService,
			RequirementsService requirementsService,
			CapacitySettingsManager networkCapacitySettingService,
			AccessPointTypeManager accessPointTypeManager,
			ActiveMapSelection mapSelection,
			FloorManager buildingService,
			SystemSettings systemSettings,
			ValueHolder<Boolean> dual5GHzOperationAllowed,
			VisualizationControl visualizationControl,
			ObservableSet<Channel> selectedChannels,
			ValueHolder<WlanAdapter> adapterSelection,
			ValueHolder<MouseEvent> lastCreatePlanMouseEvent
	) {
		useDefaults = true;
		isDataChanged = true;

		this.lengthUnitSelection = lengthUnitSelection;
		this.txPowerUnitSelection = txPowerUnitSelection;
		this.txPowerValueMap = txPowerValueMap;
		this.antennaHeight = antennaHeight;
		this.channelBandwidthSelectionMap = channelBandwidthSelectionMap;
		this.regulatoryDomain = regulatoryDomain;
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
		this.lastCreatePlanMouseEvent = lastCreatePlanMouseEvent;
	}

	public LengthUnitSetting getLengthUnitSelection() {
		return lengthUnitSelection;
	}

	public PowerUnitSetting getTxPowerUnitSelection() {
		return txPowerUnitSelection;
	}

	/**
	 * Returns the live property for the band, so setting a value on it changes the transmit power
	 * the model holds; returns null when the band has no entry.
	 */
	public ObjectProperty<Power> getTransmitPowerValue( FrequencyBand band ) {
		return txPowerValueMap.get( band );
	}

	public ValueHolder<Length> getAntennaHeight() {
		return antennaHeight;
	}

	@Override
	public BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection(FrequencyBand band) {
		return channelBandwidthSelectionMap.get( band );
	}

	@Override
	public ValueHolder<RegulatoryDomain> getRegulatoryDomain() {
		return regulatoryDomain;
	}

	public ValueHolder<Boolean> getCapacityRequirementIncluded() {
		return capacityRequirementIncluded;
	}

	public ValueHolder<MouseEvent> getLastCreatePlanMouseEvent() {
		return lastCreatePlanMouseEvent;
	}

	public CapacityRelatedAreaService getCapacityRelatedAreaService() {
		return capacityRelatedAreaService;
	}

	public RequirementsService getRequirementsService() {
		return requirementsService;
	}

	public CapacitySettingsManager getNetworkCapacitySettingService() {
		return networkCapacitySettingService;
	}

	public boolean isUseDefaults() {
		return useDefaults;
	}

	/**
	 * No listener is notified; the new value is seen only by later isUseDefaults calls.
	 */
	public void setUseDefaults(boolean useDefaults) {
		this.useDefaults = useDefaults;
	}

	public AccessPointTypeManager getAccessPointTypeManager() {
		return accessPointTypeManager;
	}

	public ActiveMapSelection getMapSelection() {
		return mapSelection;
	}

	public FloorManager getBuildingService() {
		return buildingService;
	}

	public SystemSettings getSystemSettings() {
		return this.systemSettings;
	}

	public ValueHolder<Boolean> getDual5GHzOperationAllowed() {
		return this.dual5GHzOperationAllowed;
	}

	public VisualizationControl getVisualizationControl() {
		return this.visualizationControl;
	}

	public ValueHolder<WlanAdapter> getAdapterSelection() {
		return this.adapterSelection;
	}

	@Override
	public ObservableSet<Channel> selectedChannels() {
		return this.selectedChannels;
	}

	/**
	 * Plain flag setter with no notification; callers must poll getIsDataChanged to observe the
	 * change.
	 */
	public void setIsDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	public boolean getIsDataChanged() {
		return this.isDataChanged;
	}
}
