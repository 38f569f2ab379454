/*
 * Shared base for the planning operations. It holds the collaborators that initialize injects, and
 * it offers helpers that subclasses call to register progress tasks, count floors and build a
 * frequency policy. These fields stay null until initialize runs, so a subclass must be
 * initialized before perform or before any helper that reads them. setAlgorithmVersion may be
 * called before planning to choose the version that subclasses pass to the planning manager's
 * configure.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.environment.EnvironmentManager;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.system.PlanningManager;
import com.sellenia.planning.api.util.PlanningPerformanceAnalyzer;
import com.sellenia.planning.api.util.PlanningTaskProgressReporter;
import com.sellenia.planning.ess.system.impl.DefaultESSPlannerConfigurationService;
import com.sellenia.planning.ess.system.impl.DefaultESSPlannerInitializer;
import com.sellenia.planning.ess.system.impl.DefaultPlanDeployer;
import com.sellenia.planning.ess.system.impl.PlanningOperationState;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.progress.MultiTaskManager;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractPlanningOperImpl {

    public static Logger logger = Logger.getLogger("com.sellenia.planning.system");

    protected DefaultESSPlannerConfigurationService configurator;
    protected DefaultESSPlannerInitializer initializer;
    protected EnvironmentManager environmentManager;
    protected PlanningManager planningManager;
    protected DefaultPlanDeployer planDeployer;
    protected PlanningPerformanceAnalyzer performance;
    protected PlanningOperationState operationState;
    protected MultiTaskManager progressProvider;
    /**
     * Empty means no version is requested; setAlgorithmVersion also turns a null argument into
     * empty.
     */
    protected Optional<String> planningAlgorithmVersion = Optional.empty();

    public AbstractPlanningOperImpl() {
    }

    /**
     * Counts every floor when activeBuildingId is empty, otherwise only the floors whose building
     * id equals it. For example, floors in buildings 1, 1 and 2 give 2 for building 1 and 3 for an
     * empty id.
     */
    protected static int countFloors(ModelService modelService, Optional<Long> activeBuildingId) {
        Iterator<Floor> floorIterator = modelService.allFloors();
        int count = 0;
        while (floorIterator.hasNext()) {
            Floor floor = floorIterator.next();
            // The building id is boxed to Long so that equals compares values with the Long held
            // by the Optional.
            if (!activeBuildingId.isPresent() || Long.valueOf(floor.getBuildingId()).equals(activeBuildingId.get())) {
                count++;
            }
        }
        return count;
    }

    public void initialize(DefaultESSPlannerConfigurationService configurator,
                           DefaultESSPlannerInitializer initializer,
                           EnvironmentManager environmentManager,
                           PlanningManager planningManager,
                           DefaultPlanDeployer planDeployer,
                           PlanningPerformanceAnalyzer performance,
                           PlanningOperationState operationState,
                           MultiTaskManager progressProvider) {

        this.configurator = configurator;
        this.initializer = initializer;
        this.environmentManager = environmentManager;
        this.planningManager = planningManager;
        this.planDeployer = planDeployer;
        this.performance = performance;
        this.operationState = operationState;
        this.progressProvider = progressProvider;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.planningAlgorithmVersion = Optional.ofNullable(algorithmVersion);
    }

    /**
     * Registers one task per component in list order, passing its class, description and estimated
     * complexity. The listener returned by the progress manager is attached to the component, so
     * that component's progress reports reach its own task.
     */
    protected void registerTasks(List<PlanningTaskProgressReporter> components) {
        for (PlanningTaskProgressReporter component : components) {
            component.addProgressListener(progressProvider.registerTaskInOrder(
                component.getTaskClass(), component.getTaskDescription(),
                component.getEstimatedComplexityForTask()));
        }
    }

    /**
     * Creates the policy by name through the object factory, then fills it with the
     * next-generation radio channel info provider, the configured frequency blocks, the regulatory
     * domain and the 5G channel bandwidth. It reads configurator and initializer, so initialize
     * must have run first.
     */
    protected FrequencyPolicy generateDefaultFrequencyPolicy() {
        Set frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        ChannelBandwidth channelBandwidthFor5G = configurator.getChannelBandwidthFor5G();
        FrequencyPolicy frequencyPolicy = (FrequencyPolicy) PlanningSystemFactory.getObjectFactoryService()
                .createObject("FrequencyPolicy");
        frequencyPolicy.initialize(initializer.getNextGenerationRadioChannelInfoProvider(),
                frequencyBlocks, configurator.getRegulatoryDomain(), channelBandwidthFor5G);
        return frequencyPolicy;
    }
}
