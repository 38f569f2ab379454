/*
 * Declares the configuration surface of the planner. It covers the site survey model and its
 * binary store, the planning operation, the regulatory domain, capacity and coverage requirements,
 * the WLAN adapter, and the access point type with its transmit powers. It also covers the 5G
 * channel bandwidth, frequency blocks with their channel patterns, the included radios, and
 * several tuning switches such as fine-tuning AP locations and disabling wall effect estimation.
 * configure takes no arguments and returns a boolean.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collection;
import java.util.Set;

public interface PlannerConfigurationService {

    /**
     * If none other is set this will be used
     */
    public final static PlanningOperation DEFAULT_PLANNING_OPERATION =
        PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_COVERAGE;

    public void setPlanningOperation(PlanningOperation operation);

    /**
     * Loads a survey domain and its binary store for the given map; pUseExistingPM is passed as a
     * plain flag, and a failure surfaces as InitializationException.
     */
    public void setModel(
        SiteSurveyDomain pDomainModel,
        BinaryStore pBinaryStore,
        boolean pUseExistingPM,
        Map pDesiredMap,
        DomainToModelIdMapper pDomainToModelIdMapper
    ) throws InitializationException;

    /**
     * Same inputs as setModel except the map, so it is not tied to one desired map.
     */
    public void setModelForChannelPlanning(
        SiteSurveyDomain pDomainModel,
        BinaryStore pBinaryStore,
        boolean pUseExistingPM,
        DomainToModelIdMapper pDomainToModelIdMapper
    ) throws InitializationException;

    public void setRegulatoryDomain(
        final RegulatoryDomain pRegulatoryDomain);


    public void resetCapacityRequirements();


    /**
     * Capacity requirements and the per-radio association limits are given together in one call.
     */
    public void setActiveCapacityRequirementsContainer(
        final ActiveCapacityRequirementsConfiguration pRequirementsContainer,
        final MaximumAccessPointRadioAssociationLimits pMaximumAssociationLimits);


    public void setCoverageRequirements(
        final CoverageRequirementsCollection<Requirements> pCoverageRequirements);


    public void setSelectedWlanAdapter(
        final WlanAdapterInfo pSelectedWlanAdapter);


    /**
     * The AP type, three separate transmit power values and the prioritization flag are set in one
     * call, so they are always supplied together.
     */
    public void setSelectedAccessPointType(
        final AccessPointType pSelectedAccessPointType,
        double pTransmitPower,
        double pTransmitPower5,
        double pTransmitPower6,
        boolean pPrioritize5GOverLower);

    
    /**
     * The same flag also has a setter of its own on PlanDeploymentService,
     * setShortGuardIntervalEnabled.
     */
    public void setShortGuardInterval(
        final boolean pShortGuardInterval);

    public void configure5GChannelBandwidth(
            final ChannelBandwidth pChannelBandwidth);


    public void setFrequencyBlocks(
        final Set<FrequencyBlock> pFrequencyBlocks);


    /**
     * Sets the channel pattern for a single frequency block, so each block needs its own call.
     */
    public void setChannelPatternInFrequencyBlock(
        final FrequencyBlock pFrequencyBlock,
        final ChannelSet pChannelSetPattern);


    public void setFinetuneAPLocations(
        final boolean pFinetune);


    public void setPlanPatternDistanceAdjustmentFactor(
        final double pDistanceAdjustmentFactor);


    public SiteSurveyDomain getDomain();

    /**
     * Like setModel, but takes only the domain and the id mapper.
     */
    public void resetModel(
        SiteSurveyDomain pDomainModel,
        DomainToModelIdMapper pDomainToModelIdMapper
    ) throws InitializationException;
    
    void setIncludedRadios(
        final Set<WifiRadio> pIncludedRadios);

    public void disableWallEffectEstimation();
    
    public void setFrequencyBandsWhereDisablingRadiosIsAllowed(
        final Collection<FrequencyBand> pFrequencyBands);

    public boolean configure();

    public void setAlgorithmVersion(
        final String pAlgorithmVersion);

    void setChannelPlanningMode(
        final ChannelPlanningMode pChannelPlanningMode);

    MaximumAccessPointRadioAssociationLimits getMaximumAccessPointRadioAssociationLimits();
    
}
