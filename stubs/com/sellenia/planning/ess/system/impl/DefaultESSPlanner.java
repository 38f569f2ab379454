/*
 * Stand-in for the automatic planning engine (the "ESSPlanner" that 013's planning controllers create from the
 * planning system's object factory; its DefaultESSPlanner, planning managers and environment manager are in no part).
 * It takes the planner's configuration and makes no plans: a planning run ends with a PlanningException saying that
 * the planning engine is not available, which the planner views show, and there is no plan to deploy.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.commons.specification.Specification;
import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.model.DeploymentPlan.RadioChannelOperation;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.PlanningPerformanceStatistics;
import com.sellenia.planning.ess.system.ESSPlanner;
import com.sellenia.planning.ess.system.PlanDeploymentInfo;
import com.sellenia.planning.ess.system.PlanDeploymentService;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.ess.system.PlannerInitializationService;
import com.sellenia.planning.ess.system.PlannerPerformanceService;
import com.sellenia.planning.ess.system.PlanningService;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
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

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class DefaultESSPlanner implements ESSPlanner, PlannerConfigurationService, PlannerInitializationService,
        PlanningService, PlanDeploymentService, PlannerPerformanceService {

    /**
     * Registers the stand-in as ESSPlanner with the planning system's object factory.
     */
    public static class Factory implements ObjectFactory {

        public Factory(ObjectFactoryService factoryService) {
            factoryService.register(ESSPlanner.NAME, "default", this);
        }

        @Override
        public Object createObject(String objectType) {
            return new DefaultESSPlanner();
        }
    }

    private SiteSurveyDomain domain;
    private MaximumAccessPointRadioAssociationLimits maximumAssociationLimits;
    private boolean initialized;

    // ESSPlanner

    @Override
    public void enableDebug(File pDebugDir) {
    }

    @Override
    public void addProgressListener(MultiTaskProgressListener progressListener) {
    }

    @Override
    public void removeProgressListener(MultiTaskProgressListener progressListener) {
    }

    @Override
    public void enableComponentMetrics(ComponentMetrics pComponentMetrics) {
    }

    @Override
    public PlannerConfigurationService getPlannerConfigurationService() {
        return this;
    }

    @Override
    public PlannerInitializationService getPlannerInitializationService() {
        return this;
    }

    @Override
    public PlanningService getPlanningService() {
        return this;
    }

    @Override
    public PlanDeploymentService getPlanDeploymentService() {
        return this;
    }

    @Override
    public PlannerPerformanceService getPerformanceService() {
        return this;
    }

    @Override
    public void cleanup() {
        initialized = false;
    }

    // PlannerConfigurationService: the settings are taken and not used

    @Override
    public void setPlanningOperation(PlanningOperation operation) {
    }

    @Override
    public void setModel(SiteSurveyDomain pDomainModel, BinaryStore pBinaryStore, boolean pUseExistingPM,
            Map pDesiredMap, DomainToModelIdMapper pDomainToModelIdMapper) {
        this.domain = pDomainModel;
    }

    @Override
    public void setModelForChannelPlanning(SiteSurveyDomain pDomainModel, BinaryStore pBinaryStore,
            boolean pUseExistingPM, DomainToModelIdMapper pDomainToModelIdMapper) {
        this.domain = pDomainModel;
    }

    @Override
    public void resetModel(SiteSurveyDomain pDomainModel, DomainToModelIdMapper pDomainToModelIdMapper) {
        this.domain = pDomainModel;
    }

    @Override
    public SiteSurveyDomain getDomain() {
        return domain;
    }

    @Override
    public void setRegulatoryDomain(RegulatoryDomain pRegulatoryDomain) {
    }

    @Override
    public void resetCapacityRequirements() {
    }

    @Override
    public void setActiveCapacityRequirementsContainer(ActiveCapacityRequirementsConfiguration pRequirementsContainer,
            MaximumAccessPointRadioAssociationLimits pMaximumAssociationLimits) {
        this.maximumAssociationLimits = pMaximumAssociationLimits;
    }

    @Override
    public MaximumAccessPointRadioAssociationLimits getMaximumAccessPointRadioAssociationLimits() {
        return maximumAssociationLimits;
    }

    @Override
    public void setCoverageRequirements(CoverageRequirementsCollection<Requirements> pCoverageRequirements) {
    }

    @Override
    public void setSelectedWlanAdapter(WlanAdapterInfo pSelectedWlanAdapter) {
    }

    @Override
    public void setSelectedAccessPointType(AccessPointType pSelectedAccessPointType, double pTransmitPower,
            double pTransmitPower5, double pTransmitPower6, boolean pPrioritize5GOverLower) {
    }

    @Override
    public void setShortGuardInterval(boolean pShortGuardInterval) {
    }

    @Override
    public void configure5GChannelBandwidth(ChannelBandwidth pChannelBandwidth) {
    }

    @Override
    public void setFrequencyBlocks(Set<FrequencyBlock> pFrequencyBlocks) {
    }

    @Override
    public void setChannelPatternInFrequencyBlock(FrequencyBlock pFrequencyBlock, ChannelSet pChannelSetPattern) {
    }

    @Override
    public void setFinetuneAPLocations(boolean pFinetune) {
    }

    @Override
    public void setPlanPatternDistanceAdjustmentFactor(double pDistanceAdjustmentFactor) {
    }

    @Override
    public void setIncludedRadios(Set<WifiRadio> pIncludedRadios) {
    }

    @Override
    public void disableWallEffectEstimation() {
    }

    @Override
    public void setFrequencyBandsWhereDisablingRadiosIsAllowed(Collection<FrequencyBand> pFrequencyBands) {
    }

    @Override
    public boolean configure() {
        return true;
    }

    @Override
    public void setAlgorithmVersion(String pAlgorithmVersion) {
    }

    @Override
    public void setChannelPlanningMode(ChannelPlanningMode pChannelPlanningMode) {
    }

    // PlannerInitializationService

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    // PlanningService

    @Override
    public void abortPlanningOperation() {
    }

    @Override
    public void suggestNewPlan() throws PlanningException {
        throw new PlanningException(1, "The automatic planning engine is not available in this build.");
    }

    // PlanDeploymentService: there is never a plan, so nothing is deployed

    @Override
    public PlanDeploymentInfo deployTo(SiteSurveyDomain pDomainModel) {
        return new PlanDeploymentInfo() {
            @Override
            public RadioType getTypeForRadio(UUID radioId) {
                return null;
            }

            @Override
            public java.util.Map<UUID, RadioType> toMap() {
                return Collections.emptyMap();
            }
        };
    }

    @Override
    public void deployDisableRadiosTo(SiteSurveyDomain pDomainModel) {
    }

    @Override
    public void deployChannelsTo(SiteSurveyDomain pDomainModel) {
    }

    @Override
    public void forEachRadio(RadioChannelOperation pOperation) {
    }

    @Override
    public void setEvaluationSpecification(Specification<AccessPoint> pEvaluationSpecification) {
    }

    @Override
    public void setShortGuardIntervalEnabled(boolean pEnabled) {
    }

    // PlannerPerformanceService

    @Override
    public PlanningPerformanceStatistics getPerformanceStatistics() {
        return new PlanningPerformanceStatistics() {
        };
    }

    @Override
    public PlanSummary getGeneratedPlanSummary() {
        return null;
    }
}
