/*
 * Holds the heatmap options for one report run and turns them into layer-type configuration and
 * model-service inputs. configure resets the per-run state, sets the map and copies the caller's
 * properties into manuallyConfiguredVariables. From those values it derives the prediction mode,
 * receiver height, floor propagation level, extrapolation and granularity, falling back to each
 * layer type's end-user defaults. The two processing hooks push the stored options into a
 * HeatmapType and rebuild its range limits and colour levels. createModelService combines the
 * derived state with the adapter held in the updater configuration, and cleanupOptions clears the
 * stored options.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.AnalysisModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProviderSelector;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem.ReportingAnalysisMode;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemInitializationAdvisor;
import com.sellenia.sitesurvey.heatmap.ReportingHeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.RequirementLimitsFactory;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType.CoverageRequirementTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.GranularityModeEnumType.GranularityModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType.RangeColorTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType.RangeOpenEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.SelectedWlanAdapterValue;
import com.sellenia.sitesurvey.heatmap.options.type.SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType.TargetRadioSetTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType.VisualizationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.wlanAdapter.FixedWlanAdapterBasedConversionFunctionProvider;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.visualization.options.ReceiverHeightType.ReceiverHeightTypeValue;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableBooleanType.BooleanTypeValue;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.options.WlanAdapterType.WlanAdapterValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as input provider, options manager and options processor over one shared option map and
 * one set of derived fields, so createModelService and the processing hooks see only what the last
 * configure call stored.
 */
public class ReportingVisualizationOptionsManager extends AbstractVisualizationOptionsManager implements ReportingHeatmapInputProvider, VisualizationOptionsManager,
        VisualizationOptionsProcessor {

    // Services
    private final AnalysisModelServiceFactory analysisModelServiceFactory;
    /**
     * Shared by reference with posSysInitializationState and passed to the model service; its
     * factor is rewritten by every configure call through prepareForSiteSurvey.
     */
    private final AdjustableGranularityPolicy granularityPolicy = new AdjustableGranularityPolicy();

    // Controllers
    private final ThreeDeeController threeDeeMode;
    /**
     * Wraps threeDeeMode, which prepareForSiteSurvey updates, so this mode follows each new floor
     * propagation level.
     */
    private final VisualizationInitializationMode visualizationInitializationMode;
    /**
     * Built over the same granularity policy and extrapolation selection this class mutates, and
     * told the chosen layer type in prepareReporting.
     */
    private final PosSysInitializationState posSysInitializationState;

    // Selections
    private final ObjectSelection<ExtrapolationModeEnumTypeValue> extrapolationModeSelection =
            new BaseObjectSelection<>(Arrays.asList(new ExtrapolationModeEnumType().values()));

    private final RequirementsService requirementsService;
    private final WlanAdapterService wlanAdapterService;
    private final VisualizationUpdaterConfiguration visualizationUpdaterConfig;

    // Models
    private ReportingAnalysisMode reportingAnalysisMode;
    private com.sellenia.survey.model.map.Map activeMap;
    private SignalPredictionMode signalPredictionMode;
    private ReceiverHeightTypeValue receiverHeight;
    private boolean predictionEnabled;
    private CapacityRelatedAreaService capacityRelatedAreaService;
    private SiteSurveyDomain domain;
    /**
     * Only values the caller supplied explicitly; defaults are never stored here and are looked up
     * on demand by getConfiguration.
     */
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> manuallyConfiguredVariables =
            new HashMap<VisualizationVariableDefinition, VisualizationVariableValue>();
    private HeatmapType heatmapType;
    /**
     * Used to resolve an adapter by name when a selected-adapter option carries no adapter object.
     */
    private HeatmapInputProviderSelector heatmapInputProviderProxy;

    public ReportingVisualizationOptionsManager(AnalysisModelServiceFactory factory, SiteSurveyDomain domain, FloorManager floorManager,
            WlanAdapterService wlanAdapterService, RequirementsService requirementsService, HeatmapInputProviderSelector heatmapInputProviderProxy,
            final VisualizationDataCache cache, VisualizationUpdaterConfiguration visualizationUpdaterConfig) {
        this.analysisModelServiceFactory = factory;
        this.domain = domain;
        this.wlanAdapterService = wlanAdapterService;
        this.requirementsService = requirementsService;
        this.heatmapInputProviderProxy = heatmapInputProviderProxy;
        this.visualizationUpdaterConfig = visualizationUpdaterConfig;

        // The floor manager is only handed to this controller and is not kept as a field.
        threeDeeMode = new ThreeDeeController(false, floorManager);

        visualizationInitializationMode = new VisualizationInitializationMode(threeDeeMode);
        posSysInitializationState = new PosSysInitializationState(domain, visualizationInitializationMode, granularityPolicy, extrapolationModeSelection);
        // Any positioning-system invalidation drops cached visualization data, so stale results
        // are not reused after the model inputs change.
        posSysInitializationState.addPosSysInvalidationListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                cache.invalidateCachedData();
            }
        });
    }

    @Override
    public Map<VisualizationVariableDefinition, VisualizationVariableValue> getCurrentOptions(HeatmapType type) {
        // Returns a read-only view of the explicit values only, whatever the type; defaults for
        // unset options are not included.
        return Collections.unmodifiableMap(manuallyConfiguredVariables);
    }

    /**
     * Resolution order is explicit value first, then the layer type's supported default; for
     * example, an unset GRANULARITY_MODE yields the default for that type, while a variable the
     * type does not support yields null and a warning.
     */
    public VisualizationVariableValue getConfiguration(HeatmapType type, VisualizationVariableDefinition varDef) {
        if (manuallyConfiguredVariables.containsKey(varDef)) {
            return manuallyConfiguredVariables.get(varDef);
        }

        final SupportedVisualizationOptions supportedOptions = getEndUserConfigurableOptionsFor(type);
        if (supportedOptions.isSupported(varDef)) {
            return supportedOptions.getDefault(varDef);
        } else {
            logger.warn("Requested configuration for unsupported variable:" + varDef);
            // Callers that accept null, such as the grey-out lookup, treat this as an absent
            // option.
            return null;
        }
    }

    public void startReporting(ReportingAnalysisMode reportingAnalysisMode) {
        this.reportingAnalysisMode = reportingAnalysisMode;
    }

    public void endReporting() {
        // Leaves the mode at SITE_SURVEY rather than null after a report finishes.
        reportingAnalysisMode = ReportingAnalysisMode.SITE_SURVEY;
    }

    public void configure(HeatmapType layerType, com.sellenia.survey.model.map.Map m, HeatmapProperties options) {
        // reset runs first so prediction mode, receiver height and heatmap type from an earlier
        // run cannot leak into this one.
        reset();
        setActiveMap(m);
        // Explicit values must be stored before prepareReporting, because every getConfiguration
        // call that follows reads them first.
        configureManually(options);
        prepareReporting(layerType, (VisualizationModeEnumTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.VISUALIZATION_MODE));
    }

    private void configureManually(HeatmapProperties options) {
        // Only HeatmapPropertiesImp is accepted; any other HeatmapProperties implementation fails
        // this cast.
        final HeatmapPropertiesImp hpi = (HeatmapPropertiesImp) options;
        // Replaces rather than merges; a key whose parsed value is null is skipped, so that option
        // falls back to its default.
        manuallyConfiguredVariables.clear();
        for (VisualizationVariableDefinition key : hpi.propertySet()) {
            final VisualizationVariableValue value = hpi.get(key);
            if (value == null) {
                logger.warn("Failed to parse value for visualization option, ignoring. name:" + key.getName());
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Configured " + key + " value:" + value);
                }
                manuallyConfiguredVariables.put(key, value);
            }
        }
    }

    private void prepareReporting(HeatmapType layerType, VisualizationModeEnumTypeValue activeMode) {
        // Set before prepareForSiteSurvey, because getReceiverHeight reads this field rather than
        // the parameter.
        this.heatmapType = layerType;
        prepareForSiteSurvey(layerType, activeMode);
        // Runs after prepareForSiteSurvey, so the granularity policy and extrapolation selection
        // shared with posSysInitializationState already hold this layer's settings when it is
        // notified.
        posSysInitializationState.heatmapTypeSelected(layerType);
    }

    private void reset() {
        signalPredictionMode = null;
        receiverHeight = null;
        predictionEnabled = false;
        // A map placeholder is used instead of null until setActiveMap runs, so getActiveMap never
        // returns null.
        activeMap = NullMap.INSTANCE;
        heatmapType = null;
    }

    private void prepareForSiteSurvey(HeatmapType heatmapType, VisualizationModeEnumTypeValue activeMode) {
        final SignalPredictionModeEnumTypeValue signalPredictionModeEnumTypeValue =
                (SignalPredictionModeEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.PREDICTION_MODE);
        // The prediction mode drives both the floor propagation level and the extrapolation
        // selection below.
        signalPredictionMode = signalPredictionModeEnumTypeValue.get();
        receiverHeight = getReceiverHeight();
        threeDeeMode.setLevel(signalPredictionMode.getPropagationBetweenFloorsMode());
        extrapolationModeSelection.select(signalPredictionModeEnumTypeValue.get().getExtrapolationMode());
        final GranularityModeEnumTypeValue granularityModeEnumType =
                (GranularityModeEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.GRANULARITY_MODE);
        // The granularity factor depends on the active visualization mode as well as the fill
        // distance of the chosen granularity setting.
        granularityPolicy.setGranularityFactor(activeMode.get(), granularityModeEnumType.get().getFillDistanceSetting());
    }

    /**
     * An explicit height in feet wins; otherwise the height in meters comes from an explicit value
     * or the type default. If neither exists the result is null, which createModelService replaces
     * with 1.
     */
    private ReceiverHeightTypeValue getReceiverHeight() {
        if (manuallyConfiguredVariables.containsKey(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET)) {
            ReceiverHeightTypeValue receiverHeightTypeValue =
                    (ReceiverHeightTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET);
            if (receiverHeightTypeValue != null) {
                return receiverHeightTypeValue;
            }
        }
        final ReceiverHeightTypeValue receiverHeightTypeValueInMeters =
                (ReceiverHeightTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_METERS);
        if (receiverHeightTypeValueInMeters != null) {
            return receiverHeightTypeValueInMeters;
        }
        return null;
    }

    @Override
    public void processSelectedOptionsBeforeModelInitialization(HeatmapType layerType) {
        // The layer type gets its pre-processing step before any adapter is pushed into it.
        layerType.preProcessConfigure();

        final SupportedVisualizationOptions supportedOptions = getEndUserConfigurableOptionsFor(layerType);

        // Only one branch runs: a type supporting adapter selection uses the explicit or default
        // adapter, otherwise a supported global coverage requirement supplies the adapter.
        if (supportedOptions.isSupported(ApplicationVisualizationVariables.SELECTED_ADAPTER)) {
            VisualizationVariableValue visualizationAdapter = manuallyConfiguredVariables.get(ApplicationVisualizationVariables.SELECTED_ADAPTER);
            if (visualizationAdapter == null) {
                visualizationAdapter = supportedOptions.getDefault(ApplicationVisualizationVariables.SELECTED_ADAPTER);
            }

            logger.info("Active visualization adapter in report is " + visualizationAdapter);

            layerType.configure(ApplicationVisualizationVariables.SELECTED_ADAPTER, visualizationAdapter);
        } else if (supportedOptions.isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)) {
            CoverageRequirementTypeValue globalCoverageReq =
                    (CoverageRequirementTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
            if (globalCoverageReq == null) {
                // Without an explicit global requirement nothing is configured and the layer type
                // keeps its current internal adapter.
                return;
            }
            // The requirement is looked up by the name held in the option; an unknown name leaves
            // the adapter unchanged.
            final Requirement globalRequirement = domain.getRequirementsRepository().getRequirementByName(globalCoverageReq.get());
            if (globalRequirement != null) {
                final WlanAdapter activeAdapter = globalRequirement.getAdapter();
                layerType.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterValue(activeAdapter));
            }
        }
    }

    @Override
    public final void processOptionsFor(HeatmapType layerType) {
        // All explicit values are pushed before post-processing, and the range handling below then
        // overrides the layer's levels.
        layerType.configure(manuallyConfiguredVariables);
        layerType.postProcessConfigure();

        final SupportedVisualizationOptions supportedOptions = getEndUserConfigurableOptionsFor(layerType);

        // Range limits are rebuilt only when all six range options are supported; RANGE_OPEN is
        // read but not part of this check.
        if (supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN)
                && supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX)
                && supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN)
                && supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX)
                && supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_SPACING)
                && supportedOptions.isSupported(ApplicationVisualizationVariables.RANGE_COLORS)) {

            FloatTypeValue absoluteMin =
                    (FloatTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN);
            FloatTypeValue absoluteMax =
                    (FloatTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX);
            FloatTypeValue cutOutMin =
                    (FloatTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_CUTOUT_MIN);
            FloatTypeValue cutOutMax =
                    (FloatTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_CUTOUT_MAX);
            FloatTypeValue spacing =
                    (FloatTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_SPACING);
            RangeColorTypeValue colors = (RangeColorTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_COLORS);
            RangeOpenEnumTypeValue rangeOpen = (RangeOpenEnumTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.RANGE_OPEN);

            // An explicit RANGE_MIN replaces both minimums; for example, RANGE_MIN = -80 with a
            // low-open range gives cut-out min negative infinity and absolute min -80, and with a
            // closed range both become -80.
            FloatTypeValue rangeMinValue = (FloatTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RANGE_MIN);
            if (rangeMinValue != null) {
                cutOutMin =
                        rangeOpen.isLowOpen() ? new FloatTypeValue(Float.NEGATIVE_INFINITY) : new FloatTypeValue(rangeMinValue.get());
                absoluteMin = new FloatTypeValue(rangeMinValue.get());
            }
            // Mirrors the minimum case: an up-open range puts the cut-out max at positive infinity
            // while the absolute max takes the explicit value.
            FloatTypeValue rangeMaxValue = (FloatTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RANGE_MAX);
            if (rangeMaxValue != null) {
                cutOutMax =
                        rangeOpen.isUpOpen() ? new FloatTypeValue(Float.POSITIVE_INFINITY) : new FloatTypeValue(rangeMaxValue.get());
                absoluteMax = new FloatTypeValue(rangeMaxValue.get());
            }

            // Difference heatmaps are passed to getRangeLimits as non-signal types.
            final boolean isSignalHeatmapType = !layerType.isDifferenceHeatmapType();
            final String relatedCriterionTypeName = layerType.getRelatedCriterionTypeName();
            final BooleanTypeValue b = (BooleanTypeValue) getConfiguration(layerType, ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT);
            // Grey-out is on unless an explicit or default value turns it off, including when no
            // value resolves at all.
            final boolean isGreyOut = b == null || b.get();

            final SelectedWlanAdapterValue visualizationAdapter =
                    (SelectedWlanAdapterValue) getConfiguration(layerType, ApplicationVisualizationVariables.SELECTED_ADAPTER);

            // An attached adapter object is used directly, a bare name is resolved through the
            // selector, and without any selection the raw adapter is used.
            WlanAdapter selectedAdapter;
            if (visualizationAdapter != null) {
                selectedAdapter =
                        visualizationAdapter.getAdapter().isPresent() ? visualizationAdapter.getAdapter()
                                .get() : heatmapInputProviderProxy.findWlanAdapterWithName(visualizationAdapter.get());
            } else {
                selectedAdapter = WlanAdapter.RAW_ADAPTER;
            }

            // Limits are computed only for these bands, which default to every known band.
            Set<FrequencyBand> activeFrequencyBands = getActiveFrequencyBands();

            logger.info("Reporting using adapter:" + selectedAdapter + " activeFrequencyBands:"
                    + Arrays.toString(activeFrequencyBands.toArray()));

            List<RequirementLimit> areaSpecificLimits =
                    makeRequirementLimits(layerType, supportedOptions, relatedCriterionTypeName, isGreyOut, selectedAdapter, activeFrequencyBands);

            // Combines absolute and cut-out bounds, spacing and the area limits into the range
            // limits for this layer.
            RangeLimits limits =
                    layerType.getRangeLimits(absoluteMin.get(), absoluteMax.get(), cutOutMin.get(), cutOutMax.get(), areaSpecificLimits,
                            spacing.get(), isSignalHeatmapType);
            Levels initialLevels = layerType.getLevels();
            // Keeps the unit format and interpolation of the current levels and swaps in only the
            // limits and the configured colours.
            layerType.setLevels(new DefaultLevels(limits, colors.toColorRange(), initialLevels
                    .getUnitFormat(), initialLevels.isInterpolating()));
        }
        // Runs whether or not the range block above replaced the levels, using the limits of the
        // initial levels.
        layerType.updateLevels(layerType.getInitialLevels().getLimits());
    }

    /**
     * Without an explicit TARGET_RADIOS value all known frequency bands are active.
     */
    private Set<FrequencyBand> getActiveFrequencyBands() {
        TargetRadioSetTypeValue targetBands =
                (TargetRadioSetTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.TARGET_RADIOS);

        if (targetBands == null) {
            return FrequencyBand.KNOWN_VALUES;
        } else {
            return targetBands.getActiveFrequencyBands();
        }
    }

    /**
     * Builds per-area limits through the factory only when grey-out is on, a global coverage
     * requirement is supported and the layer names a related criterion; otherwise it returns one
     * limit of type NONE for the default area with a NaN value.
     */
    private List<RequirementLimit> makeRequirementLimits(HeatmapType layerType, final SupportedVisualizationOptions supportedOptions,
            final String relatedCriterionTypeName, final boolean isGreyOut, final WlanAdapter selectedAdapter,
            final Collection<FrequencyBand> activeFrequencyBands) {

        // Built before the branch, so the active requirement and capacity areas are read on every
        // call.
        final RequirementLimitsFactory requirementLimitsFactory = makeRequirementLimitsFactory();

        final List<RequirementLimit> areaSpecificLimits;
        if (isGreyOut && supportedOptions.isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                && relatedCriterionTypeName != null) {

            areaSpecificLimits = requirementLimitsFactory.makeLimits(layerType, isGreyOut, activeFrequencyBands, selectedAdapter);
        } else {
            final RequirementLimit requirementLimit =
                    new RequirementLimit(Levels.DEFAULT_AREA_ID, RequirementLimitType.NONE, Double.NaN, null);

            areaSpecificLimits = new ArrayList<RequirementLimit>();
            areaSpecificLimits.add(requirementLimit);
        }
        return areaSpecificLimits;
    }

    /**
     * The capacity area service is optional and set after construction; while it is unset, no
     * capacity areas are passed to the factory.
     */
    private RequirementLimitsFactory makeRequirementLimitsFactory() {
        final List capacityRelatedAreas;
        if (capacityRelatedAreaService == null) {
            capacityRelatedAreas = Collections.emptyList();
        } else {
            // Areas are listed for the map set by the last configure call.
            capacityRelatedAreas = capacityRelatedAreaService.listUserDefinedAreas(getActiveMap());
        }
        // Uses the repository's currently active requirement, not the GLOBAL_COVERAGE_REQUIREMENT
        // option stored here.
        final Requirement globalRequirement = domain.getRequirementsRepository().getRequirementSelection().getActiveRequirement();
        return new RequirementLimitsFactory(capacityRelatedAreas, globalRequirement, requirementsService.getRequirementExtraGrayoutCriteriaProvider());
    }

    @Override
    public com.sellenia.survey.model.map.Map getActiveMap() {
        return activeMap;
    }

    @Override
    public ModelService createModelService() throws InitializationException {
        // Marks the model service as created on the shared state before the factory call, so the
        // mark is set even if creation then throws.
        posSysInitializationState.markModelServiceAsCreated();
        boolean threedeeGranularity = threeDeeMode.isActive();

        // Relies on heatmapType, signalPredictionMode and activeMap from the last configure call;
        // a missing receiver height is passed as 1.
        return analysisModelServiceFactory.createSiteSurveyModelService(heatmapType, signalPredictionMode, threedeeGranularity, activeMap,
                granularityPolicy, getSiteSurveyConversionFunctionProvider(), receiverHeight != null ? receiverHeight.getValue() : 1, getPredictionNormalization());
    }

    private RssiConversionFunctionSet getPredictionNormalization() {
        // Reads the internal adapter from the updater configuration rather than from this class's
        // option map.
        final WlanAdapterValue selectedAdapter = (WlanAdapterValue) visualizationUpdaterConfig.getConfiguredValue(VisualizationVariables.SELECTED_ADAPTER_INTERNAL);
        final WlanAdapter adapter = selectedAdapter.get();

        return PropagationService.getPredictionNormalization(adapter);
    }

    /**
     * Combines the adapter service's conversion functions with the single internal adapter from
     * the updater configuration.
     */
    private ConversionFunctionProvider getSiteSurveyConversionFunctionProvider() {
        final WlanAdapterValue selectedAdapter = (WlanAdapterValue) visualizationUpdaterConfig.getConfiguredValue(VisualizationVariables.SELECTED_ADAPTER_INTERNAL);
        return new FixedWlanAdapterBasedConversionFunctionProvider(wlanAdapterService.getConversionFunctionProvider(), selectedAdapter.get());
    }

    @Override
    public PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        return posSysInitializationState.getPositioningSystemInitializationAdvisor();
    }

    private void setActiveMap(com.sellenia.survey.model.map.Map activeMap) {
        this.activeMap = activeMap;
    }

    /**
     * Optional; until it is set, requirement limits are built without capacity-related areas.
     */
    public void setCapacityAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    @Override
    public void cleanupOptions(HeatmapType type) {
        // Cleans up the layer type first, then drops every explicit value, so later
        // getConfiguration calls return defaults only.
        type.cleanupConfigure();
        manuallyConfiguredVariables.clear();
    }
}
