/*
 * Builds the positioning model chain for tracking from a ModelService and publishes its parts in a
 * module map. initializePositioningModel wraps and filters the model service, then builds a
 * continuous topology, a discrete topology and a slot info model. From these it creates a
 * calibrated quantity model, an optional propagated and combined model, and relevant and smoothed
 * models that later models read. Each stage reports to a task listener created on one
 * ProgressNotifier, and addProgressListener attaches observers to it. Each initialization disposes
 * and replaces the previous modules and takes a new version number. The request-handling side of
 * PositioningSystem is left empty.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.math.weight.GaussianKernel;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.SurveyService;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.filter.FilteredModelService;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.quantity.InfraredMeasurementBuilder;
import com.sellenia.positioning.quantity.MotionMeasurementBuilder;
import com.sellenia.positioning.quantity.MutualMeasurementBuilder;
import com.sellenia.positioning.quantity.PhysicalSignalSourceSet;
import com.sellenia.positioning.quantity.PositionMeasurementBuilder;
import com.sellenia.positioning.quantity.SignalStrengthMeasurementBuilder;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.positioning.system.PositioningRequest;
import com.sellenia.positioning.system.PositioningState;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.positioning.system.PositioningWorkspace;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.tracking.ContinuousTopologyBuilder;
import com.sellenia.tracking.SurveyModelRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class TrackingPositioningSystem implements PositioningSystem {
    
    /**
     * Source of every task listener in this class; progress listeners added later observe all of
     * them.
     */
    private ProgressNotifier progress = new ProgressNotifier();
    private SingleTaskProgressListener modelPreprocessingProgress;
    private SingleTaskProgressListener topologyBuildingProgress;
    private SingleTaskProgressListener coverageAreasProgress;
    private SingleTaskProgressListener modelCompletionProgress;

    private static Logger logger = Logger.getLogger(
                "com.sellenia.possys");
    
    /**
     * Maps fixed string keys to the views and services from the last initialization; cleared and
     * refilled on each call to initializePositioningModel.
     */
    private HashMap modules = new HashMap();
    /**
     * Zero until the first initialization; afterwards a value drawn from the static counter.
     */
    private long version = 0L;
    /**
     * True only when the last initialization found rails or open spaces and at least one location
     * dependent quantity.
     */
    private boolean ready = false;
    /**
     * Shared by all instances, so version numbers from different instances do not repeat each
     * other.
     */
    private static long versionCounter = 0L;

    /**
     * Replaced by the constructor argument; this default is overwritten before any method can use
     * it.
     */
    private TrackingSettings settings = new TrackingSettings();


    /**
     * Set only for floor-based model services; when it is null, propagation is skipped.
     */
    private CoordinateSystemHolder coordinateSystem;
    private FloorBasedPositioningModel floorBasedModel;
    private DefaultModelServiceInfo modelServiceInfo;
    private ObjectFactoryService objectFactory;
    private ContinuousTopologyBuilder continuousTopologyBuilder;
    private DiscreteTopologyBuilder discreteTopologyBuilder;
    
    // service implementations
    private ModelContext topology;
    private SignalSourceIndex topologyCoverage;
    private QuantityServiceImpl quantityService;
    private SurveyModelRegistry surveyModelService;
    private RenderConfig discreteTopology;  
    private SlotInfoModelSource slotInfoModel;
    private TopologyInfo topologyInfo;
    private TopologyStatus topologyStatus;
    private GeometryModel railTopology;
    private MapModel secondaryAnalysis;
    private TopologyNavigatorImpl topologyNavigator;
    private SingleTaskProgressListener topologyNavigatorProgress;

    private SingleTaskProgressListener coverageSmoothingProgress;
    private SingleTaskProgressListener dataModelFillProgress;
    private SingleTaskProgressListener dataModelSmoothingProgress;
    private SingleTaskProgressListener propagatedModelProgress;
    private SingleTaskProgressListener combinedModelProgress;
    
    /**
     * Fixed at true here. Field initializers run before the constructor body, so
     * createTaskListeners sees it and creates the propagation listeners.
     */
    private boolean propagationEnabled = true;
    /**
     * Calibrated model built from survey measurements; the base for combining and smoothing.
     */
    private SlotQuantityModel slotQuantityModel;
    /**
     * Holds either the propagated slot model or, without propagation, a DirectQuantityDataModel.
     */
    private SlotQuantityModel propagatedQuantityModel;
    /**
     * Combined model when propagation is available, otherwise the slot info model.
     */
    private QuantityDataModel quantityDataModel;
    private QuantityDataModel relevantQuantityModel;
    private SlotQuantityModel smoothedQuantityModel;
    /**
     * Non-null only after a verbose-logging initialization with delta filling; it is then also
     * published as a module.
     */
    private SignalSourceFinder signalSourceFinder;
    
    /**
     * Must stay a DefaultDistanceModel, since initialization casts it to call reset.
     */
    private DistanceModel samplingStrategy;

    /**
     * Creates TrackingPosSys with given settings.
     *
     * @param settings settings object controlling this PosSys instance
     */
    public TrackingPositioningSystem(ObjectFactoryService objectFactory, TrackingSettings settings) {
        this.samplingStrategy = new DefaultDistanceModel();
        this.settings = settings;
        this.objectFactory = objectFactory;
        // Both builders come from the object factory under these names; the casts throw
        // ClassCastException if the factory returns another type.
        this.continuousTopologyBuilder = (ContinuousTopologyBuilder) objectFactory.createObject("ContinuousTopologyBuilder");
        this.discreteTopologyBuilder = (DiscreteTopologyBuilder) objectFactory.createObject("DiscreteTopologyBuilder");
        // Four stage listeners of weight 25 each; createTaskListeners adds weights 10, 5, 25, 25,
        // 10 and 5, for 180 in total.
        modelPreprocessingProgress = progress.createTaskListener("Model preprocessing", 25.);
        topologyBuildingProgress = progress.createTaskListener("Topology building", 25.);
        coverageAreasProgress = progress.createTaskListener("Initializing coverage areas", 25.);
        modelCompletionProgress = progress.createTaskListener("Completing positioning model", 25.);
        createTaskListeners(progress);
    }

    /**
     * Returns null for an unknown id or before the first initialization.
     */
    public Object getModule(String id) {
        return modules.get(id);
    }

    /**
     * Returns the live map, so callers see it cleared and refilled by the next initialization.
     */
    public Map getModules() {
        return modules;
    }
    
    /**
     * Disposes disposable modules but leaves them in the map; initializePositioningModel clears
     * the map right after.
     */
    public void refreshModules() {
        Iterator moduleValues = this.modules.values().iterator();
        while (moduleValues.hasNext()) {
            Object t = moduleValues.next();
            if (t instanceof DisposableModule) {
                ((DisposableModule) t).dispose();
            }
        }
    }
    
    /**
     * Creates listeners for the later model stages. The two propagation listeners exist only while
     * propagationEnabled is true, and stay null otherwise.
     */
    public void createTaskListeners(TaskListenerFactory progress) {
        topologyNavigatorProgress = progress.createTaskListener("Initializing topology navigator", 10.);
        coverageSmoothingProgress = progress.createTaskListener("Smoothing coverage areas", 5);
        dataModelFillProgress = progress.createTaskListener("Filling data model", 25);
        dataModelSmoothingProgress = progress.createTaskListener("Smoothing data model", 25);
        if (propagationEnabled) {
            propagatedModelProgress = progress.createTaskListener("Propagated data model", 10);
            combinedModelProgress = progress.createTaskListener("Combined data model", 5);
        }
    }

    /**
     * Initializes this <code>PositioningSystem</code> instance from the given
     * <code>ModelService</code>. The modules of the previous initialization
     * are disposed and replaced.
     *
     * @param ms the <code>ModelService</code> to initialize this
     * <code>PositioningSystem</code> instance from.
     *
     * @throws InterruptedException if this call was interrupted
     */
    public synchronized void initializePositioningModel(ModelService ms) throws InterruptedException {
        
        // Start time for the total initialization time logged at the end.
        long t1 = System.currentTimeMillis();
        // clear old state
        progress.beginProgress();
        // Old modules are disposed before the map is cleared, so none is dropped without dispose.
        refreshModules();
        modules.clear();
        // Cleared so a finder from an earlier run is not published again.
        signalSourceFinder = null;
        // Pre-increment, so the first initialization across all instances gets version 1.
        version = ++versionCounter;
        
        // Tuning applies only when the settings ask for it and the model has no physical signal
        // source positions.
        boolean tuneGranularity = settings.tuneGranularity && !ms.allPhysicalSignalSourcePositions().hasNext();
        modelPreprocessingProgress.taskStarted();
        ModelService modelService;
        // Services that are already filtered or floor-based are used as given. All others are
        // wrapped in a FilteredModelService that either rebuilds or reuses the signal statistics,
        // depending on the settings.
        if (ms instanceof com.sellenia.positioning.model.filter.FilteredModelService
                || ms instanceof com.sellenia.positioning.model.filter.FloorBasedModelService) {
            modelService = ms;
        } else {
            logger.debug("Filtering model service... " + (settings.recreateSignalStatistics ? "recreating" : "using cached") + " signal statistics");
            modelService = new com.sellenia.positioning.model.filter.FilteredModelService(
                ms,
                settings.recreateSignalStatistics);
        }
        // Only a floor-based service provides a coordinate system manager. Otherwise both fields
        // are reset to null, which later disables propagation.
        if (modelService instanceof FloorBasedModelService) {
          FloorBasedModelService fms = (FloorBasedModelService) modelService;
          coordinateSystem = new CoordinateSystemHolder(
                    fms.getCoordinateSystemManager());
          FloorBasedModelBuilder modelBuilder = new FloorBasedModelBuilder();
          floorBasedModel = modelBuilder.build(fms, coordinateSystem);
        } else {
          coordinateSystem = null;
          floorBasedModel = null;
        }
        // The wrapping happens before modelServiceInfo and all later stages are built, so they all
        // see the estimated locations.
        if (settings.estimateSignalSourceLocations) {
            modelService = new SignalSourceLocationModelService(modelService, settings.keepCalibrationData);
            
            // granularity tuning is skipped for estimated signal source locations
            tuneGranularity = false;
        }
        this.modelServiceInfo = new DefaultModelServiceInfo(modelService);
    
        modelPreprocessingProgress.taskCompleted();
        topologyBuildingProgress.taskStarted();
        logger.debug("Building positioning model...");
        long t2 = System.currentTimeMillis();
        long t3 = System.currentTimeMillis();
        // Every later model depends on this continuous topology.
        topology = continuousTopologyBuilder.build(modelService);
        topologyCoverage = new SignalSourceIndex(topology);
        quantityService = new QuantityServiceImpl();
        // The quantity service is frozen right after initialization, before any model reads from
        // it.
        quantityService.initialize(modelService);
        quantityService.freeze();
        surveyModelService = new SurveyModelRegistry();
        t3 = System.currentTimeMillis();
        surveyModelService.initialize(modelService);
        // The service is cast to SurveyService here and to TopologyService below; a service that
        // is not one throws ClassCastException.
        if (tuneGranularity) {
        logger.debug("Tuning topology granularity...");
            GranularityTuner tuner = (GranularityTuner) objectFactory.createObject(
                        "GranularityTuning");
            tuner.tune(topology, surveyModelService, (SurveyService) modelService);
        }
        long t4 = System.currentTimeMillis();
        logger.debug("ModelService READY! (" + (t4 - t2) + " ms)");

        logger.debug("Initializing topology...");
        t2 = System.currentTimeMillis();
        // Builds the discrete topology from the continuous one. The navigator, the slot models and
        // all quantity models rest on it.
        discreteTopology = discreteTopologyBuilder.build(topology, (TopologyService) modelService,
                    surveyModelService);
        t3 = System.currentTimeMillis();
        logger.debug("Topology READY! (" + (t3 - t2) + " ms)");
        topologyBuildingProgress.taskCompleted();

        coverageAreasProgress.taskStarted();
        // Needs the discrete topology, the continuous topology and the frozen quantity service, so
        // it must come after all three.
        this.slotInfoModel = new DefaultSlotInfoModel(
                discreteTopology, topology, quantityService, surveyModelService, modelService);
        coverageAreasProgress.taskCompleted();
        
        // For example, 0 rails and 0 open spaces with 3 quantities gives ready false and a message
        // naming only the missing topology.
        if (((topology.getRailCount() > 0 || topology.getOpenSpaceCount() > 0)
                && quantityService.getLocationDependentQuantityCount() > 0)) {
            this.ready = true;
        }
        else {
            String exceptionMsg = "";
            if (topology.getRailCount() == 0 && topology.getOpenSpaceCount() == 0)
                exceptionMsg += "\n\t* There is no topology (railcount = 0 and open space count = 0)\n";
            if (quantityService.getLocationDependentQuantityCount() == 0)
                exceptionMsg += "\t* There is no location dependent quantities";
            // The warning is only written when debug logging is on. Initialization then continues
            // as if ready, and only isReady reports the failure.
            if (logger.isDebugEnabled())
                logger.warn("Positioning system cannot be initialized since" + exceptionMsg);
            this.ready = false;
        }
        
        // The same (possibly wrapped) service is reused as the survey measurement source and is
        // cast to SurveyMeasurementService below.
        ModelService surveyMeasurementService = modelService;
        
        topologyInfo = new TopologyInfo(topology);
        topologyStatus = new TopologyStatus(topology);
        // When there is no topology holder, these two fields are not assigned and keep any value
        // from an earlier initialization.
        if (topology.getTopologyHolder() != null)
            railTopology = topology.getTopologyHolder().getGeometry();
        if (topology.getTopologyHolder() != null)
            secondaryAnalysis = topology.getTopologyHolder().getMapModel();
        
        // topology navigator
        logger.debug("Creating topology navigator...");
        t2 = System.currentTimeMillis();
        // Navigation uses the settings' light-weight distance and starts with an empty list.
        this.topologyNavigator = new TopologyNavigatorImpl(discreteTopology
                , settings.lightWeightNavigationDistance, topologyNavigatorProgress, Collections.EMPTY_LIST);

        t3 = System.currentTimeMillis();
        logger.debug("Topology navigator READY! (" + (t3 - t2) + " ms)");
        
        // quantity data model, create calibrated model
        
        t2 = t3;
        logger.debug("Creating calibrated quantity data model...");
        dataModelFillProgress.taskStarted();
        // The vector stream comes from the object factory under the name
        // "SurveySlotValueVectorStream".
        SlotValueVectorStream vectorStream = (SlotValueVectorStream) objectFactory.createObject(
                    "SurveySlotValueVectorStream");
        // Fills the calibrated model from survey measurements on the slots of the slot info model.
        slotQuantityModel = 
            new CalibratedQuantityDataModel(discreteTopology, topology, slotInfoModel
                , slotInfoModel.getSlotModel()
                , (SurveyMeasurementService) surveyMeasurementService, surveyModelService, vectorStream);
        dataModelFillProgress.taskCompleted();
        t3 = System.currentTimeMillis();
        logger.debug("Quantity Data Model READY! (" + (t3 - t2) + " ms)");
        
        this.modelCompletionProgress.taskStarted();
        
        t2 = t3;
        // Reset so a propagated model from an earlier run is not reused when propagation is
        // skipped.
        propagatedQuantityModel = null;
        SignalPropagationData signalPropagationData;
        boolean propagationAvailable = false;
        // Propagation needs the flag, at least one physical signal source position and a
        // coordinate system, which exists only for floor-based services.
        if (propagationEnabled && modelService.allPhysicalSignalSourcePositions().hasNext() && coordinateSystem != null) {
            t2 = t3;
            logger.debug("Creating propagated quantity data model...");
            signalPropagationData = new SignalPropagationData();
            signalPropagationData.load(modelService);
                ((DefaultDistanceModel) this.samplingStrategy).reset();
                // Builds the propagated model from the loaded propagation data, the floor model
                // and the sampling strategy, with air absorption taken from the settings.
                PropagatedSlotModel propSlotModel = new PropagatedSlotModel(discreteTopology, topology, slotInfoModel.getSlotModel()
                    , (SignalSourceService) modelService
                    , this.modelServiceInfo
                    , this.propagatedModelProgress
                    , floorBasedModel
                    , coordinateSystem
                    , signalPropagationData
                    , samplingStrategy
                    , settings.airAbsorption);
                propagatedQuantityModel = propSlotModel;
                propagationAvailable = true;
                t3 = System.currentTimeMillis();
                this.logger.debug("Propagated Data Model READY! (" + (t3 - t2) + " ms)");
        }
        // source of the smoothed model: the combined model when propagation is available
        Object smoothingSource;
        // With propagation, the calibrated and propagated models are combined, and the combination
        // feeds smoothing. Without it, the slot info model serves as the data model, the
        // calibrated model is smoothed directly, and the propagated slot is filled by a
        // DirectQuantityDataModel.
        if (propagationAvailable) {
            CombinedQuantityDataModel combinedQuantityModel = 
                new CombinedQuantityDataModel(slotInfoModel, slotQuantityModel
                    , propagatedQuantityModel, this.combinedModelProgress);
            this.quantityDataModel = combinedQuantityModel;
            smoothingSource = combinedQuantityModel;
        }
        else {
            this.propagatedQuantityModel = new DirectQuantityDataModel(discreteTopology, this.slotInfoModel.getSlotModel());
            quantityDataModel = slotInfoModel;
            smoothingSource = slotQuantityModel;
        }
        t3 = System.currentTimeMillis();
        logger.debug("Quantity Data Model READY! (" + (t3 - t2) + " ms)");

        // The relevant and smoothed models share one kernel, with its width taken from
        // settings.fillWeightKernel.
        GaussianKernel kernel = new GaussianKernel(0, settings.fillWeightKernel);
        // fill data model
        logger.debug("Creating relevant quantity model...");
        // Uses the coverage margin and fill distance over the chosen data model and navigator.
        this.relevantQuantityModel = 
            new RelevantQuantityModel(quantityDataModel, topologyNavigator
                , settings.coverageMargin
                , settings.fillDistance, kernel, coverageSmoothingProgress);
        t3 = System.currentTimeMillis();
        logger.debug("Relevant quantity model READY! (" + (t3 - t2) + " ms)");
                    
        t2 = t3;
        // Smooths the source chosen above within the fill distance, using the relevant model as
        // its third input.
        this.smoothedQuantityModel =
            new SmoothedQuantityModel((SlotQuantityModel) smoothingSource, this.slotInfoModel.getSlotModel()
                , relevantQuantityModel,
                topologyNavigator, settings.fillDistance,
                kernel, dataModelSmoothingProgress);
        // With zero delta-filling iterations the plain smoothed model stays. With verbose logging
        // a SignalSourceFinder replaces both the smoothed and the relevant model. Otherwise delta
        // filling wraps the smoothed model, but only when propagation is available.
        if (settings.deltaFillingIterations > 0) {
            if (settings.verboseLogging) {
                SignalSourceFinder signalSourceFinder = 
                    new SignalSourceFinder(
                        this.slotQuantityModel,
                        this.smoothedQuantityModel,
                        this.propagatedQuantityModel,
                        this.topology,
                        this.relevantQuantityModel.getSlotModel(),
                        this.relevantQuantityModel,
                        this.coordinateSystem,
                        settings.deltaFillingIterations, dataModelSmoothingProgress);
                // The finder takes the place of both models, so the module views built below show
                // the finder's data.
                this.smoothedQuantityModel = this.relevantQuantityModel = signalSourceFinder;
                this.signalSourceFinder = signalSourceFinder;
            }
            else if (propagationAvailable) {
            // Wraps the smoothed model so that delta filling runs for the configured number of
            // iterations.
            this.smoothedQuantityModel = new DeltaFillingQuantityModel(
                slotQuantityModel, smoothedQuantityModel,
                propagatedQuantityModel, this.slotInfoModel.getSlotModel(),
                quantityDataModel, settings.deltaFillingIterations, dataModelSmoothingProgress);
            }
        }
        // Applied last, so it overrides any finder or delta-filling result with the unsmoothed
        // calibrated model and the slot info model. signalSourceFinder is kept and still
        // published.
        if (settings.useAlternateMethod) {
            this.smoothedQuantityModel = slotQuantityModel;
            this.relevantQuantityModel = this.slotInfoModel;
        }


        // Measured from the t2 taken before smoothing, so this time covers the smoothing and
        // delta-filling stages.
        t3 = System.currentTimeMillis();
        logger.debug("Quantity Data Model READY! (" + (t3 - t2) + " ms)");

        long t5 = System.currentTimeMillis();
        logger.debug("Tracking algorithm ready, total initialize time: " + (t5 - t1) + " ms");
        long t6 = System.currentTimeMillis();
        
        // Progress ends before modules are published, so listeners can see completion while the
        // map is still being filled.
        this.modelCompletionProgress.taskCompleted();
        progress.endProgress();
        
        // Most entries are view wrappers around the models; the quantity service, survey registry,
        // model info and finder are stored directly.
        modules.put("PositioningModel", new PositioningModelView(topology));
        modules.put("DiscreteTopology", new DiscreteTopologyView(discreteTopology));
        modules.put("QuantityService", this.quantityService);
        modules.put("SurveyModelService", this.surveyModelService);

        modules.put("SlotInfoModel", new SlotInfoModelView(this.slotInfoModel));
        modules.put("ModelServiceInfo", this.modelServiceInfo);
        modules.put("SlotQuantityDataModel", new SlotQuantityDataModelView(slotQuantityModel));
        modules.put("SlotQuantityDataModel/Smoothed", new SlotQuantityDataModelView(this.smoothedQuantityModel));
        modules.put("SlotQuantityDataModel/Propagated", new SlotQuantityDataModelView(this.propagatedQuantityModel));
        // These three keys all wrap the relevant quantity model under different views.
        modules.put("SlotScanCountModel/Smoothed", new SlotScanCountModelView(this.relevantQuantityModel));
        modules.put("SlotRelevantQuantityModel/Propagated", new SlotRelevantQuantityModelView(this.relevantQuantityModel));
        modules.put("SlotInfoModel/Propagated", new SlotInfoModelView(this.relevantQuantityModel));
        modules.put("TopologyNavigator", new TopologyNavigatorModel(topologyNavigator));
        // The finder is published only when the verbose delta-filling path created it.
        if (signalSourceFinder != null) {
            modules.put("SignalSourceFinder", signalSourceFinder);
        }
        
        // Uses t6, taken just after t5, so it reports nearly the same total as the previous log
        // line.
        logger.debug("Positioning System ready! Initializing time: " + (t6 - t1) + " ms");
    }

    // Request handling is not supported by this implementation: the methods below do nothing or return null.
    public void reinitialize(ModelService modelService) throws InterruptedException {
    }

    public MotionMeasurementBuilder createMotionMeasurementBuilder() {
        return null;
    }

    public MutualMeasurementBuilder createMutualMeasurementBuilder() {
        return null;
    }

    public PhysicalSignalSourceSet createPhysicalSignalSourceSet() {
        return null;
    }

    public PositionMeasurementBuilder createPositionMeasurementBuilder() {
        return null;
    }

    public InfraredMeasurementBuilder createInfraredMeasurementBuilder() {
        return null;
    }

    public PositioningRequest createPositioningRequest() {
        return null;
    }

    public PositioningState createPositioningState(TargetObjectInfo info) {
        return null;
    }

    public void resetPositioningState(PositioningState state) {

    }

    public PositioningWorkspace createPositioningWorkspace() {
        return null;
    }

    public SignalStrengthMeasurementBuilder createSignalStrengthMeasurementBuilder() {
        return null;
    }

    public WlanMeasurementBuilder createWlanMeasurementBuilder() {
        return null;
    }

    public void destroyPositioningState(PositioningState state) {

    }

    /**
     * Returns a number that is incremented each time this positioning
     * system is initialized.
     *
     * @return version number of this positioning system
     */
    public long getVersion() {
        // Readers can compare this value with one saved earlier to detect that the models were
        // rebuilt.
        return this.version;
    }

    /**
     * Checks if the last initialization produced a usable topology and
     * location dependent quantities.
     *
     * @return true if ready, false otherwise
     */
    public boolean isReady() {
        return this.ready;
    }

    public void performRequest(PositioningRequest request,
            PositioningWorkspace workspace) {


    }

    /**
     * Adds a new <code>MultiTaskProgressListener</code> to this
     * <code>PositioningSystem</code> instance.
     *
     * @param listener progress listener to add
     *
     * @see #removeProgressListener
     */
    public void addProgressListener(MultiTaskProgressListener listener) {
        // The listener receives events from every task listener created on the shared notifier,
        // including those from createTaskListeners.
        this.progress.addProgressListener(listener);
    }

    /**
     * Removes a <code>MultiTaskProgressListener</code> from this
     * <code>PositioningSystem</code> instance.
     *
     * @param listener progress listener to remove
     *
     * @see #addProgressListener
     */
    public void removeProgressListener(MultiTaskProgressListener listener) {
        this.progress.removeProgressListener(listener);
    }
}
