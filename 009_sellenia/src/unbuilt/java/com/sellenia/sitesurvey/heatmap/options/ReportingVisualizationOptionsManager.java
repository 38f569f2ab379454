/*
 * Holds the visualization options for one heatmap report and turns them into the state that the
 * heatmap type and the model service need. configure clears the per-report state and loads the
 * parsed options into a map of manual values. It then derives the prediction mode, receiver
 * height, 3D mode, extrapolation mode and granularity from those values. The two option-processing
 * methods push the options into the HeatmapType; processOptionsFor also builds range limits,
 * requirement grey-out limits and colour levels. createModelService builds the model service from
 * the derived state and from the adapter held in the updater configuration. Option lookups prefer
 * manual values and otherwise fall back to the defaults the heatmap type supports.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.AnalysisModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProviderSelector;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.ReportingHeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.RequirementLimitsFactory;
import com.sellenia.sitesurvey.heatmap.VisualizationDataModelInitializationState;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.options.type.CoverageRequirementType;
import com.sellenia.sitesurvey.heatmap.options.type.GranularityModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.options.type.SignalPredictionModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.options.type.VisualizationModeEnumType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationDataCache;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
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
import com.sellenia.visualization.options.ReceiverHeightType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableBooleanType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.options.WlanAdapterType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.FloorManager;
import com.sellenia.commons.event.UpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One object fills the input-provider, options-manager and options-processor roles, so state
 * written by configure is read back directly by createModelService and by the option-processing
 * callbacks.
 */
public class ReportingVisualizationOptionsManager extends AbstractVisualizationOptionsManager implements ReportingHeatmapInputProvider, VisualizationOptionsManager, VisualizationOptionsProcessor {
    /**
     * Starts with 3D off; its mode is replaced from the prediction mode on each configure, and
     * createModelService reads whether 3D is active.
     */
    private final ThreeDeeModeController threeDeeMode;

    private final AnalysisModelServiceFactory analysisModelServiceFactory;
    /**
     * Shared with the data model initialization state; its factor is reset on each configure from
     * the visualization mode and the granularity option.
     */
    private final AdjustableGranularityPolicy granularityPolicy = new AdjustableGranularityPolicy();

    private final VisualizationInitializationMode visualizationInitializationMode;

    /**
     * Offers every ExtrapolationModeEnumType value and is shared with the initialization state;
     * the selected entry comes from the prediction mode.
     */
    private final ObjectSelection<ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue> extrapolationModeSelection;

    private final WlanAdapterService wlanAdapterService;
    private final VisualizationUpdaterConfiguration visualizationUpdaterConfig;

    /**
     * Option values parsed from the report, keyed by definition; never holds null values, is
     * replaced on each configure, is cleared by cleanupOptions, and overrides template defaults in
     * getConfiguration.
     */
    private final Map<VisualizationVariableDefinition, VisualizationVariableValue> manuallyConfiguredVariables = new HashMap<>();
    private com.sellenia.survey.model.map.Map activeMap;
    private HeatmapReportingSystem.ReportingAnalysisMode reportingAnalysisMode;
    private SignalPredictionMode signalPredictionMode;
    /**
     * Stays null when neither a feet nor a meters height is available; createModelService then
     * uses 1.0.
     */
    private ReceiverHeightType.ReceiverHeightTypeValue receiverHeight;
    private boolean predictionEnabled;
    private HeatmapType heatmapType;
    private SiteSurveyDomain domain;
    private CapacityRelatedAreaService capacityRelatedAreaService;
    private HeatmapInputProviderSelector heatmapInputProviderProxy;
    private final RequirementsService requirementsService;
    /**
     * Begins as match-all; useNetworkFilter replaces it with the current measurement selection and
     * endReporting restores match-all; it is handed to each model service created.
     */
    private ResetDataSourcePredicates resetDataSourcePredicates = ResetDataSourcePredicates.matchAll();
    private final Supplier<MeasurementSelection> measurementSelectionSupplier;
    private final VisualizationDataModelInitializationState visualizationDataModelInitializationState;

    /**
     * The 3D controller, initialization mode and extrapolation selection are built before the
     * initialization state because its constructor takes them, and the same instances are then
     * updated by configure.
     */
    public ReportingVisualizationOptionsManager(
            AnalysisModelServiceFactory analysisModelServiceFactory,
            final SiteSurveyDomain domain,
            FloorManager floorManager,
            WlanAdapterService wlanAdapterService, RequirementsService requirementsService,
            HeatmapInputProviderSelector heatmapInputProviderProxy, final VisualizationDataCache cache, VisualizationUpdaterConfiguration visualizationUpdaterConfig, Supplier<MeasurementSelection> measurementSelectionSupplier) {
        this.analysisModelServiceFactory = analysisModelServiceFactory;
        this.domain = domain;
        this.wlanAdapterService = wlanAdapterService;
        this.requirementsService = requirementsService;
        this.heatmapInputProviderProxy = heatmapInputProviderProxy;
        this.visualizationUpdaterConfig = visualizationUpdaterConfig;
        threeDeeMode = new ThreeDeeModeController(false, floorManager);
        visualizationInitializationMode = new VisualizationInitializationMode(threeDeeMode);
        // Raw BaseObjectSelection over the full value list of a fresh ExtrapolationModeEnumType.
        extrapolationModeSelection = new BaseObjectSelection(Arrays.asList(new ExtrapolationModeEnumType().values()));
        visualizationDataModelInitializationState = new VisualizationDataModelInitializationState(domain, visualizationInitializationMode, granularityPolicy, extrapolationModeSelection);
        // Any invalidation of the data model also drops cached visualization data, so values
        // computed under the old model state are not reused.
        visualizationDataModelInitializationState.addDataModelInvalidationListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                cache.invalidateCachedData();
            }
        });

        this.measurementSelectionSupplier = measurementSelectionSupplier;
    }

    /**
     * Wraps the live map rather than a copy, so callers see later changes but cannot modify it.
     */
    @Override
    public Map<VisualizationVariableDefinition, VisualizationVariableValue> getCurrentOptions(HeatmapType heatmapType) {
        //the heatmap type is not used here
        return Collections.unmodifiableMap(manuallyConfiguredVariables);
    }

    /**
     * Lookup order is manual value first, then the template default when the heatmap type supports
     * the option, otherwise a warning and null; for example, an unset but supported RANGE_SPACING
     * yields the template's default spacing. containsKey is enough here because configureManually
     * never stores null values.
     */
    public VisualizationVariableValue getConfiguration(HeatmapType heatmapType, VisualizationVariableDefinition option) {
        /**
         * Return the manually configured item when found, otherwise take default from
         * relevant variable definitions
         */

        if (manuallyConfiguredVariables.containsKey(option)) {
            return manuallyConfiguredVariables.get(option);
        }

        SupportedVisualizationOptions supportedVisualizationOptions = getEndUserConfigurableOptionsFor(
                heatmapType);

        if (supportedVisualizationOptions.isSupported(option)) {
            return supportedVisualizationOptions.getDefault(option);
        }

        logger.warn("Requested configuration for unsupported variable:" + option);
        return null;
    }

    /**
     * Records the analysis mode for the report in progress.
     */
    public void startReporting(HeatmapReportingSystem.ReportingAnalysisMode reportingAnalysisMode) {
        this.reportingAnalysisMode = reportingAnalysisMode;
    }

    /**
     * Restores the site-survey mode and drops any network filter set by useNetworkFilter, so the
     * next report starts unfiltered.
     */
    public void endReporting() {
        reportingAnalysisMode = HeatmapReportingSystem.ReportingAnalysisMode.SITE_SURVEY;
        resetDataSourcePredicates = ResetDataSourcePredicates.matchAll();
    }

    /**
     * The order matters: reset clears the previous report's derived state first, and the manual
     * options must be loaded before prepareReporting, because getConfiguration reads them to pick
     * the visualization, prediction and granularity modes.
     */
    public void configure(HeatmapType heatmapType, com.sellenia.survey.model.map.Map activeMap, HeatmapProperties parsedHeatmapOptions) {

        reset();
        setActiveMap(activeMap);
        configureManually(parsedHeatmapOptions);

        // The visualization mode comes from the manual value or the template default and is cast
        // to its enum-value type.
        prepareReporting(heatmapType, (VisualizationModeEnumType.VisualizationModeEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.VISUALIZATION_MODE));
    }

    /**
     * Expects a HeatmapPropertiesImp; any other HeatmapProperties implementation fails the cast.
     */
    private void configureManually(HeatmapProperties parsedHeatmapOptions) {

        HeatmapPropertiesImp heatmapProperties = (HeatmapPropertiesImp) parsedHeatmapOptions;

        // The new options replace the old ones entirely instead of being merged with them.
        manuallyConfiguredVariables.clear();

        for (VisualizationVariableDefinition variable : heatmapProperties.propertySet()) {
            VisualizationVariableValue value = heatmapProperties.get(variable);

            // Unparseable options are skipped, so the option behaves as unset and later falls back
            // to its template default.
            if (value == null) {
                logger.warn("Failed to parse value for visualization option, ignoring. name:"
                        + variable.getName());
                continue;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Configured " + variable + " value:" + value);
            }

            manuallyConfiguredVariables.put(variable, value);
        }
    }

    /**
     * heatmapType must be stored before prepareForSiteSurvey runs, because getReceiverHeight looks
     * up defaults through the field and not through the parameter. The initialization state is
     * told last, once the 3D mode, extrapolation and granularity are in place.
     */
    private void prepareReporting(HeatmapType heatmapType, VisualizationModeEnumType.VisualizationModeEnumTypeValue visualizationMode) {

        this.heatmapType = heatmapType;
        prepareForSiteSurvey(heatmapType, visualizationMode);
        visualizationDataModelInitializationState.heatmapTypeSelected(heatmapType);
    }

    /**
     * Clears only the derived per-report fields; the manual option map is replaced separately by
     * configureManually.
     */
    private void reset() {
        signalPredictionMode = null;
        receiverHeight = null;
        predictionEnabled = false;
        activeMap = NullMap.INSTANCE;
        heatmapType = null;
    }

    /**
     * The prediction mode value wraps a SignalPredictionMode, which fixes both the between-floors
     * propagation used for 3D and the extrapolation mode to select.
     */
    private void prepareForSiteSurvey(HeatmapType heatmapType, VisualizationModeEnumType.VisualizationModeEnumTypeValue visualizationMode) {

        SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue mode = (SignalPredictionModeEnumType.SignalPredictionModeEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.PREDICTION_MODE);

        signalPredictionMode = (SignalPredictionMode) mode.get();
        receiverHeight = getReceiverHeight();

        threeDeeMode.setMode(signalPredictionMode.getPropagationBetweenFloorsMode());
        extrapolationModeSelection.select(((SignalPredictionMode) mode.get()).getExtrapolationMode());

        GranularityModeEnumType.GranularityModeEnumTypeValue granularityMode = (GranularityModeEnumType.GranularityModeEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.GRANULARITY_MODE);
        // The granularity factor depends on the visualization mode and on the fill distance of the
        // SpeedVsAccuracy setting chosen for granularity.
        granularityPolicy.setGranularityFactor((VisualizationModeEnum) visualizationMode.get(),
                ((SpeedVsAccuracy) granularityMode.get()).getFillDistanceSetting());
    }

    /**
     * A manual feet value wins; otherwise the meters value is used, taken from a manual entry or
     * the template default. A report that sets only feet gets that value; one that sets neither
     * gets the meters default, or null if the type does not support it.
     */
    private ReceiverHeightType.ReceiverHeightTypeValue getReceiverHeight() {

        if (manuallyConfiguredVariables.containsKey(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET)) {
            ReceiverHeightType.ReceiverHeightTypeValue receiverHeightInFeet = (ReceiverHeightType.ReceiverHeightTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_FEET);

            if (receiverHeightInFeet != null) {
                return receiverHeightInFeet;
            }
        }

        ReceiverHeightType.ReceiverHeightTypeValue receiverHeightInMeters = (ReceiverHeightType.ReceiverHeightTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RECEIVER_HEIGHT_IN_METERS);
        if (receiverHeightInMeters != null) {
            return receiverHeightInMeters;
        }

        //no receiver height
        return null;
    }

    /**
     * Called before model initialization and begins with preProcessConfigure. When the type
     * supports SELECTED_ADAPTER, the manual or default adapter is configured and the method
     * returns without looking at coverage requirements.
     */
    @Override
    public void processSelectedOptionsBeforeModelInitialization(HeatmapType heatmapType) {

        heatmapType.preProcessConfigure();

        SupportedVisualizationOptions supportedVisualizationOptions = getEndUserConfigurableOptionsFor(
                heatmapType);

        //decides adapter from the requirement in absence of an adapter spec
        if (supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.SELECTED_ADAPTER)) {
            VisualizationVariableValue adapterValue = manuallyConfiguredVariables.get(
                    ApplicationVisualizationVariables.SELECTED_ADAPTER);

            if (adapterValue == null) {
                adapterValue = supportedVisualizationOptions.getDefault(ApplicationVisualizationVariables.SELECTED_ADAPTER);
            }

            logger.info("Active visualization adapter in report is " + adapterValue);

            heatmapType.configure(ApplicationVisualizationVariables.SELECTED_ADAPTER, adapterValue);
            return;
        }

        // Without an adapter option, the internal adapter is taken from the named global coverage
        // requirement; if no requirement has that name, no adapter is configured here.
        if (supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)) {
            CoverageRequirementType.CoverageRequirementTypeValue coverageRequirement = (CoverageRequirementType.CoverageRequirementTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);

            if (coverageRequirement == null) {
                //deal with bad configuration
                return;
            }

            Requirement matchingRequirement = domain.getRequirementsRepository().getRequirementByName(coverageRequirement.get());
            if (matchingRequirement != null) {
                WlanAdapter adapter = matchingRequirement.getAdapter();


                heatmapType.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterType.WlanAdapterValue(adapter));
            }
        }
    }

    /**
     * Every manual value is pushed into the type before postProcessConfigure, and the range
     * handling below reads options through getConfiguration.
     */
    @Override
    public final void processOptionsFor(HeatmapType heatmapType) {
        heatmapType.configure(manuallyConfiguredVariables);

        heatmapType.postProcessConfigure();

        SupportedVisualizationOptions supportedVisualizationOptions = getEndUserConfigurableOptionsFor(
                heatmapType);

        // Custom levels are built only when the template supports all six range options;
        // RANGE_OPEN is looked up below but is not part of this check.
        boolean rangeInfoFoundInTemplate = supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN)
                && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX)
                && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN)
                && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX)
                && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_SPACING)
                && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.RANGE_COLORS);

        if (rangeInfoFoundInTemplate) {

            VisualizationVariableFloatType.FloatTypeValue absoluteMin = (VisualizationVariableFloatType.FloatTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN);
            VisualizationVariableFloatType.FloatTypeValue absoluteMax = (VisualizationVariableFloatType.FloatTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX);
            VisualizationVariableFloatType.FloatTypeValue cutOutMin = (VisualizationVariableFloatType.FloatTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_CUTOUT_MIN);
            VisualizationVariableFloatType.FloatTypeValue cutOutMax = (VisualizationVariableFloatType.FloatTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_CUTOUT_MAX);
            VisualizationVariableFloatType.FloatTypeValue spacing = (VisualizationVariableFloatType.FloatTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_SPACING);
            RangeColorType.RangeColorTypeValue rangeColors = (RangeColorType.RangeColorTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_COLORS);
            RangeOpenEnumType.RangeOpenEnumTypeValue rangeOpen = (RangeOpenEnumType.RangeOpenEnumTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.RANGE_OPEN);

            // A manual RANGE_MIN fixes the absolute minimum and also the cut-out unless the low
            // end is open. With RANGE_MIN = -80, a low-open range gives cutOutMin = -infinity and
            // absoluteMin = -80, while a closed range sets both to -80. RANGE_MAX works the same
            // way at the upper end.
            VisualizationVariableFloatType.FloatTypeValue fixedMin = (VisualizationVariableFloatType.FloatTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RANGE_MIN);

            //min is fixed - check for open end
            if (fixedMin != null) {
                if (rangeOpen.isLowOpen()) {
                    cutOutMin = new VisualizationVariableFloatType.FloatTypeValue(Float.NEGATIVE_INFINITY);
                } else {
                    cutOutMin = new VisualizationVariableFloatType.FloatTypeValue(fixedMin.get());
                }
                absoluteMin = new VisualizationVariableFloatType.FloatTypeValue(fixedMin.get());
            }

            VisualizationVariableFloatType.FloatTypeValue fixedMax = (VisualizationVariableFloatType.FloatTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.RANGE_MAX);

            //max is fixed - check for open end
            if (fixedMax != null) {
                if (rangeOpen.isUpOpen()) {
                    cutOutMax = new VisualizationVariableFloatType.FloatTypeValue(Float.POSITIVE_INFINITY);
                } else {
                    cutOutMax = new VisualizationVariableFloatType.FloatTypeValue(fixedMax.get());
                }
                absoluteMax = new VisualizationVariableFloatType.FloatTypeValue(fixedMax.get());
            }

            // Difference heatmaps turn off use of the absolute range for the cut-off; every other
            // type keeps it on.
            boolean useAbsoluteForCutOff = true;

            if (heatmapType.isDifferenceHeatmapType()) {
                useAbsoluteForCutOff = false;
            }

            // The type's related criterion name; a null name makes makeRequirementLimits return a
            // single no-requirement limit.
            String setRequirement = heatmapType.getRelatedCriterionTypeName();

            //attempt to enable greyout - according to requirements and template
            VisualizationVariableBooleanType.BooleanTypeValue greyOutRequested = (VisualizationVariableBooleanType.BooleanTypeValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT);

            // Grey-out defaults to on when the option has no value.
            boolean performGreyOut = true;
            if (greyOutRequested != null) {
                performGreyOut = greyOutRequested.get();
            }

            SelectedWlanAdapterType.SelectedWlanAdapterValue useAdapterTypeValue = (SelectedWlanAdapterType.SelectedWlanAdapterValue) getConfiguration(heatmapType, ApplicationVisualizationVariables.SELECTED_ADAPTER);

            // The raw adapter is used when no adapter option resolves; an adapter object carried
            // in the value takes precedence, otherwise the adapter is looked up by name through
            // the input provider selector.
            WlanAdapter useAdapterForRequirements = WlanAdapter.RAW_ADAPTER;

            if (useAdapterTypeValue != null) {
                if (useAdapterTypeValue.getAdapter().isPresent()) {
                    useAdapterForRequirements = (WlanAdapter) useAdapterTypeValue.getAdapter().get();
                } else {
                    useAdapterForRequirements = heatmapInputProviderProxy.findWlanAdapterWithName(useAdapterTypeValue.get());
                }
            }

            //see which bands are selected
            Set<FrequencyBand> activeFrequencyBands = getActiveFrequencyBands();

            logger.info("Reporting using adapter:" + useAdapterForRequirements + " activeFrequencyBands:" + Arrays.toString(activeFrequencyBands.toArray()));

            // The requirement limits depend on the adapter and bands chosen above, so they are
            // built only after both are resolved.
            List<RequirementLimit> requirementLimits = makeRequirementLimits(heatmapType, supportedVisualizationOptions, setRequirement, performGreyOut, useAdapterForRequirements, activeFrequencyBands);

            RangeLimits rangeLimits = heatmapType.getRangeLimits(absoluteMin.get(), absoluteMax.get(), cutOutMin.get(), cutOutMax.get(),
                    requirementLimits,
                    spacing.get(), useAbsoluteForCutOff);

            Levels levels = heatmapType.getLevels();

            // Keeps the type's unit format and interpolation setting but replaces its limits and
            // colour range.
            Levels newLevels = new DefaultLevels(rangeLimits, rangeColors.toColorRange(), levels.getUnitFormat(), levels.isInterpolating());
            heatmapType.setLevels(newLevels);
        }

        //make initial levels from limits
        Levels initialLevelsWithRangeLimits = heatmapType.getInitialLevels();
        RangeLimits limitsForLevel = initialLevelsWithRangeLimits.getLimits();
        heatmapType.updateLevels(limitsForLevel);
    }

    /**
     * Only a manual TARGET_RADIOS value narrows the bands; otherwise every known band is used.
     */
    private Set<FrequencyBand> getActiveFrequencyBands() {
        TargetRadioSetType.TargetRadioSetTypeValue targetRadioSetTypeValue = (TargetRadioSetType.TargetRadioSetTypeValue) manuallyConfiguredVariables.get(ApplicationVisualizationVariables.TARGET_RADIOS);

        if (targetRadioSetTypeValue == null) {
            return FrequencyBand.KNOWN_VALUES;
        }

        return targetRadioSetTypeValue.getActiveFrequencyBands();
    }

    /**
     * Real limits come from the factory only when grey-out is on, the type supports a global
     * coverage requirement and the criterion name is non-null, and the name is only checked for
     * null. Otherwise the list holds a single NONE limit for the default area with a NaN
     * threshold, so the result is never empty.
     */
    private List<RequirementLimit> makeRequirementLimits(HeatmapType heatmapType, SupportedVisualizationOptions supportedVisualizationOptions, String setRequirement, boolean performGreyOut, WlanAdapter useAdapterForRequirements, Collection<FrequencyBand> activeFrequencyBands) {

        RequirementLimitsFactory requirementLimitsFactory = makeRequirementLimitsFactory();

        List<RequirementLimit> requirementLimits;
        if (performGreyOut && supportedVisualizationOptions.isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT) && setRequirement != null) {
            requirementLimits = requirementLimitsFactory.makeLimits(heatmapType, performGreyOut, activeFrequencyBands, useAdapterForRequirements);
        } else {
            RequirementLimit nullRequirementLimit = new RequirementLimit(Levels.DEFAULT_AREA_ID, RangeLimits.RequirementLimitType.NONE, Double.NaN, null);
            requirementLimits = new ArrayList<>();
            requirementLimits.add(nullRequirementLimit);
        }
        return requirementLimits;
    }

    /**
     * With no capacity area service the factory gets an empty area list; otherwise it gets the
     * user-defined areas on the active map. The requirement is the repository's active selection,
     * not the report's GLOBAL_COVERAGE_REQUIREMENT option.
     */
    private RequirementLimitsFactory makeRequirementLimitsFactory() {
        List coverageAreas;
        if (capacityRelatedAreaService == null) {
            coverageAreas = Collections.emptyList();
        } else {
            coverageAreas = capacityRelatedAreaService.listUserDefinedAreasOnMap(getActiveMap());
        }

        Requirement activeRequirement = domain.getRequirementsRepository().getRequirementSelection().getActiveRequirement();
        return new RequirementLimitsFactory(coverageAreas, activeRequirement, requirementsService.getRequirementExtraGrayoutCriteriaProvider());
    }

    @Override
    public com.sellenia.survey.model.map.Map getActiveMap() {
        return activeMap;
    }

    /**
     * The model service is marked as created before it is built. The 3D flag, prediction mode,
     * granularity and map are those derived by configure. A null receiver height becomes 1.0, and
     * both conversion settings read the internal adapter from the updater configuration, so that
     * value must be configured before this call.
     */
    @Override
    public ModelService createModelService() throws InitializationException {
        visualizationDataModelInitializationState.markModelServiceAsCreated();

        boolean project3D = threeDeeMode.isThreeDeeActive();

        ModelService modelService = analysisModelServiceFactory.createSiteSurveyModelService(
                heatmapType, signalPredictionMode,
                project3D, activeMap, granularityPolicy,
                getSiteSurveyConversionFunctionProvider(), receiverHeight != null ? receiverHeight.getValue()
                        : 1.0, getPredictionNormalization(),
                new DomainToModelIdMapper(), resetDataSourcePredicates);

        return modelService;
    }

    /**
     * Prediction normalization is chosen by PropagationService for the configured internal
     * adapter.
     */
    private RssiConversionFunctionSet getPredictionNormalization() {
        WlanAdapterType.WlanAdapterValue selectedAdapter = (WlanAdapterType.WlanAdapterValue) visualizationUpdaterConfig.getConfiguredValue(VisualizationVariables.SELECTED_ADAPTER_INTERNAL);
        return PropagationService.getPredictionNormalization(selectedAdapter.get());
    }

    /**
     * Wraps the adapter service's conversion provider so that conversions always use the
     * configured internal adapter.
     */
    private ConversionFunctionProvider getSiteSurveyConversionFunctionProvider() {

        WlanAdapterType.WlanAdapterValue adapterValue = (WlanAdapterType.WlanAdapterValue) visualizationUpdaterConfig.getConfiguredValue(VisualizationVariables.SELECTED_ADAPTER_INTERNAL);

        return new FixedWlanAdapterBasedConversionFunctionProvider(wlanAdapterService.getConversionFunctionProvider(), adapterValue.get());
    }

    @Override
    public VisualizationDataModelInitializationState getVisualizationDataModelInitializationState() {
        return visualizationDataModelInitializationState;
    }

    private void setActiveMap(com.sellenia.survey.model.map.Map map) {
        activeMap = map;
    }

    /**
     * Optional; until it is called, requirement limits are built without coverage areas.
     */
    public void setCapacityAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * After cleanup, lookups fall back to template defaults until the next configure loads new
     * manual values.
     */
    @Override
    public void cleanupOptions(HeatmapType heatmapType) {
        heatmapType.cleanupConfigure();
        manuallyConfiguredVariables.clear();
    }

    /**
     * Filters the data sources of model services created afterwards by the current measurement
     * selection, until endReporting restores match-all.
     */
    public void useNetworkFilter() {
        resetDataSourcePredicates = measurementSelectionSupplier.get();
    }
}
