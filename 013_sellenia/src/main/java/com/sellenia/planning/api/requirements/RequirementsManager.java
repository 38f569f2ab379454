/*
 * Central access point for planning requirements, and the coverage requirement lookup it inherits.
 * It is configured with a planning operation and initialized with a coordinate system manager, a
 * frequency policy and device settings, whose policy and settings it returns again through
 * getters. It also carries coverage and capacity requirements, frequency blocks with user channel
 * sets, the radio ids included in planning, the channel planning mode and planning flags such as
 * 3D, positioning optimisation and AP fine-tuning.
 */
package com.sellenia.planning.api.requirements;

import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsProvider;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public interface RequirementsManager extends CoverageRequirementProvider {
	String NAME = "RequirementsManager";

	void configure(PlanningOperation planningOperation);
	
	/**
	 * The frequency policy and device settings passed here are the ones that getFrequencyPolicy
	 * and getDeviceSettings return.
	 */
	void initialize(
			CoordinateSystemManager coordinateSystemManager, 
			FrequencyPolicy frequencyPolicy,
			DeviceSettings deviceSettings);

	void setCapacityRequirements(ActiveCapacityRequirementsProvider provider,
			MaximumAccessPointRadioAssociationLimits associationLimits);
	
	FrequencyPolicy getFrequencyPolicy();
	
	DeviceSettings getDeviceSettings();
	
	/**
	 * Coverage requirements are given per requirementsType string, the same key that
	 * getRequirementsForCoverageAreaInBand takes along with an area id and a band.
	 */
	void setCoverageRequirements(String requirementsType,
			CoverageRequirementsCollection<PlanningRequirement> coverageRequirements);
	void setOptimizeForPositioning(boolean optimizeForPositioning);
	void setPlanPatternDistanceAdjustmentFactor(double distanceAdjustmentFactor);
	void setFinetuneAPLocations(boolean finetuneAPLocations);
	
	boolean isOptimizeForPositioning();
	boolean isDual5GHzOperationAllowed();
	boolean hasRequirementsForBand(FrequencyBand band);
	boolean hasCapacityRequirementsForMap(UUID mapId);
	
	/**
	 * Frequency blocks and per-block channel sets are set separately, and
	 * getUserDefinedChannelSets returns the latter as a map keyed by block.
	 */
	void setFrequencyBlocks(Set<FrequencyBlock> frequencyBlocks);
	void setChannelPatternInFrequencyBlock(FrequencyBlock freqBlock, ChannelSet channelSet);
	Set<FrequencyBlock> getFrequencyBlocks();
	Map<FrequencyBlock, ChannelSet> getUserDefinedChannelSets();
	
	void setPlanFor3D(boolean planFor3D);
	boolean isPlanFor3D();
	
	/**
	 * Empty when the given coverage area view has no capacity requirement.
	 */
	Optional<CapacityRequirementDivider> getCapacityRequirementForCoverageArea(UUID coverageAreaViewId);

	Optional<MaximumAccessPointRadioAssociationLimits> getMaximumAllowedApplications();

	ActiveNetworkCapacitySettings getNetworkCapacityConfiguration();

	boolean isFinetuneUsingAdjustAps();
	double getUserPlanAdjustmentFactor();
	boolean isAdjustingPlan();
	PlanningOperation getPlanningOperation();
	void cleanup();
	/**
	 * The set holds WLAN radio ids, and getRadioIdsIncludedInPlanning reads it back.
	 */
	void setRadioIdsIncludedInPlanning(Set<UUID> wlanRadioIds);
	
	Set<UUID> getRadioIdsIncludedInPlanning();

	/**
	 * The mode limits which bands and channels channel planning treats, as tested by
	 * ChannelPlanningMode.contains.
	 */
	ChannelPlanningMode getChannelPlanningMode();
	void setChannelPlanningMode(ChannelPlanningMode channelPlanningMode);

	boolean isIntelligentRadioPlacementEnabled();
	void setDual5GHzOperationAllowed(boolean dual5GHzOperationAllowed);
	
}
