/*
 * Describes a deployment plan as an interface that looks up radios by RadioID and composite access
 * points by AccessPointID, with a per-floor view from getPlanForFloor. Callers walk radios with
 * the forEachRadio methods. Each one passes every visited radio's id, floor, band and channel to a
 * RadioChannelOperation. Access points are walked the same way through CompositeApOperation. EMPTY
 * is a plan with no data: its sets, maps and counts are empty or zero, and its walks do nothing.
 * Lookups of radio details such as power, band, channel, MIMO or antenna properties throw
 * UnsupportedOperationException.
 */
package com.sellenia.planning.api.model;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Interface for deployment plan. Deployment plan tells what radios APs have,
 * where they are located and what channels and powers they use
 */
public interface DeploymentPlan {

    /**
     * Called once per radio that a walk visits, with that radio's floor, band and channel.
     */
    interface RadioChannelOperation {
        public void oper(RadioID radioInfo, long floorID, FrequencyBand band, NextGenerationRadioBandChannel channel);
    }

    /**
     * z may be absent, so implementations must handle an empty Optional.
     */
    interface CompositeApOperation {
        public void oper(AccessPointID apUUID, long floorID, Optional<Integer> z, MapPoint location);
    }

    /**
     * Since getRadioIDs and getFloorIds are empty and every walk does nothing, a caller that only
     * reaches radios through these never hits the getters that throw.
     */
    DeploymentPlan EMPTY = new DeploymentPlan() {

	@Override
	public boolean isMyAp(RadioID radioID) {
	    return false;
	}

	@Override
	public boolean isIncludedInPlanning(RadioID radioID) {
	    return false;
	}

	@Override
	public Power getTransmitPower(RadioID radioID) {
	    // EMPTY has no radios, so any radio-specific lookup has nothing to answer with and throws.
	    throw new UnsupportedOperationException();
	}

	@Override
	public WlanBand getTechnology(RadioID radioID) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public DeploymentPlan getPlanForFloor(long floorId) {
	    // Throws even though getFloorIds is empty, so callers should take floor ids from
	    // getFloorIds first.
	    throw new UnsupportedOperationException();
	}

	@Override
	public APIdManager getIdManager() {
	    throw new UnsupportedOperationException();
	}

	@Override
	public Set<Long> getFloorIds() {
	    return Collections.emptySet();
	}

	@Override
	public MapPoint getCompositeAPLocation(AccessPointID apID) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public int getCompositeAPCount(boolean original, boolean added) {
	    return 0;
	}

	@Override
	public NextGenerationRadioBandChannel getChannelNumber(RadioID radioID) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public FrequencyBand getBand(RadioID radioID) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public int getApRadioCount(boolean original, boolean added) {
	    return 0;
	}

	@Override
	public AntennaProperties getAntennaProperties(RadioID radioID) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public void forEachCompositeAp(CompositeApOperation oper) {
	}

	@Override
	public void forEachCompositeApInFloor(CompositeApOperation oper, long floorId) {
	}

	@Override
	public void forEachRadioInBand(RadioChannelOperation oper, boolean limitToApsIncludedInPlanning,
		boolean limitToMyAps, FrequencyBand frequencyBand) {
	}

	@Override
	public void forEachRadio(RadioChannelOperation oper, boolean limitToApsIncludedInPlanning, boolean limitToMyAps) {
	}

	@Override
	public void forEachRadioOf(AccessPointID apID, RadioChannelOperation oper) {
	}

	@Override
	public double getAntennaHeight(RadioID radioID) {
	    // Answers NaN instead of throwing, so a caller must check the value before using it in
	    // arithmetic.
	    return Double.NaN;
	}

	@Override
	public MimoDefinition getMimo(RadioID radioId) {
	    throw new UnsupportedOperationException();
	}

	@Override
	public int getTotalRadioCount(FrequencyBand frequencyBand) {
	    return 0;
	}

	@Override
	public boolean isRadioEnabled(RadioID radioID) {
	    return false;
	}

	@Override
	public Map<DiverseObjectPair<Integer, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> getFailedRequirementsInAreas() {
	    return Collections.emptyMap();
	}

	// Returns false, which agrees with the empty map from getFailedRequirementsInAreas.
	@Override
	public boolean isRequirementsFailed() {
	    return false;
	}

	@Override
	public Optional<RadioType> getSourceRadioTypeFor(RadioID radioID) {
	    return Optional.empty();
	}

	@Override
	public Set<RadioID> getRadioIDs() {
	    return Collections.emptySet();
	}
	
	@Override
	public Optional<AccessPointType> getSourceAccessPointTypeFor(AccessPointID ap){
		return Optional.empty();
	}

	// Does nothing, so isRadioEnabled keeps returning false after any call.
	@Override
	public void setRadioEnabledState(RadioID radioID, boolean enabled) {
	}
    };

    DeploymentPlan getPlanForFloor(long floorId);

    APIdManager getIdManager();

    void forEachRadio(RadioChannelOperation oper, boolean limitToApsIncludedInPlanning, boolean limitToMyAps);

    void forEachRadioInBand(RadioChannelOperation oper, boolean limitToApsIncludedInPlanning, boolean limitToMyAps,
	    FrequencyBand frequencyBand);

    void forEachCompositeAp(CompositeApOperation oper);

    void forEachCompositeApInFloor(CompositeApOperation oper, long floorId);

    void forEachRadioOf(AccessPointID apID, RadioChannelOperation oper);

    MapPoint getCompositeAPLocation(AccessPointID apID);

    Power getTransmitPower(RadioID radioID);

    MimoDefinition getMimo(RadioID radioId);

    AntennaProperties getAntennaProperties(RadioID radioID);

    NextGenerationRadioBandChannel getChannelNumber(RadioID radioID);

    WlanBand getTechnology(RadioID radioID);

    FrequencyBand getBand(RadioID radioID);

    boolean isIncludedInPlanning(RadioID radioID);

    boolean isMyAp(RadioID radioID);

    boolean isRadioEnabled(RadioID radioID);

    void setRadioEnabledState(RadioID radioID, boolean enabled);
    
    int getCompositeAPCount(boolean original, boolean added);

    int getApRadioCount(boolean original, boolean added);

    Set<Long> getFloorIds();

    double getAntennaHeight(RadioID radioID);

    int getTotalRadioCount(FrequencyBand frequencyBand);

    /*
     * Returns the planningAreaId, frequencyBand combos that failed the
     * requirements, with their fulfillment info.
     */
    Map<DiverseObjectPair<Integer, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> getFailedRequirementsInAreas();

    boolean isRequirementsFailed();

    Set<RadioID> getRadioIDs();

    Optional<RadioType> getSourceRadioTypeFor(RadioID radio);
    
    public Optional<AccessPointType> getSourceAccessPointTypeFor(AccessPointID ap);

}
