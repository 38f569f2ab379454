/*
 * Keeps a legend model and a heatmap system in step in both directions. heatmapSystemToModel
 * copies the selected heatmap type's ranges, colors, opacity and heatmap into the legend.
 * requirementToModel copies the matching requirement criterion's direction and limit into the
 * legend. modelToHeatmapSystem builds range limits from the legend's values and pushes them back.
 * Listeners wired in the constructor trigger these, and legend edits are deferred through
 * DefaultUiScheduler. A shared counter, blockControl, is raised whenever the linker itself writes
 * into the legend, so that listeners reacting to legend changes skip those writes instead of
 * echoing them back.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.RequirementLimitsFactory;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementExtraGrayoutCriteriaProvider;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendModel.LegendType;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.visualization.Range;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Used for linking the heatmap system to a {@link LegendModel}.
 */
public class LegendHeatmapSystemLinker {

    /**
     * Protected and static so LegendToActiveRequirementUpdater in the same package can write its
     * trace output to it.
     */
    protected static final Logger logger = Logger.getLogger(LegendHeatmapSystemLinker.class);

    private final LegendModel legendModel;
    private final HeatmapSystem heatmapSystem;
    /**
     * Nesting counter. Nonzero means the linker is writing into the legend, and
     * changeInLegendModel, the requirement-limit listener and the criterion listener then return
     * early. Every increment is paired with a decrement in a finally block, because a count left
     * above zero would make all later legend edits be ignored.
     */
    private final AtomicInteger blockControl = new AtomicInteger(0);
    private final RequirementsService requirementsService;
    /**
     * A single task instance handed to the scheduler on each legend change.
     */
    private final Runnable updateActiveHeatmapTask;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final WlanAdapterSelection adapterSelection;
    /**
     * The requirement whose criterion-updated event currently holds the criterion listener. It is
     * kept so the listener can be detached before another requirement replaces it.
     */
    private Requirement currentRequirement;
    /**
     * Passed as the delay argument of every DefaultUiScheduler.schedule call in this class.
     */
    private int sliderDelay = 5;
    private final UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider;

    public LegendHeatmapSystemLinker(LegendModel legendModel,
                                     HeatmapSystem heatmapSystem,
                                     RequirementsService requirementsService,
                                     CurrentDisplaySettings currentDisplaySettings,
                                     WlanAdapterSelection adapterSelection,
                                     SiteSurveyDomainNoiseType siteSurveyDomainNoiseType,
                                     UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider,
                                     HandleSystem handleSystem) {
        this.legendModel = legendModel;
        this.heatmapSystem = heatmapSystem;
        this.requirementsService = requirementsService;
        this.currentDisplaySettings = currentDisplaySettings;
        this.adapterSelection = adapterSelection;

        this.userDefinedAreaSelectionProvider = userDefinedAreaSelectionProvider;

        // A change of heatmap type, published heatmap or opacity each refreshes the whole legend
        // from the heatmap system.
        heatmapSystem.getTypeSelection().addUpdateListener(() -> heatmapSystemToModel());
        heatmapSystem.getHeatmapPublisher().addUpdateListener(() -> heatmapSystemToModel());
        heatmapSystem.getVisualizationOpacityModel().addUpdateListener(() -> heatmapSystemToModel());
        // Toggling grayout or the band filter changes which criterion applies, so the legend is
        // re-read from the requirement and the limits are then pushed back.
        currentDisplaySettings.addRequirementGrayoutListener(() -> {
            requirementToModel();
            modelToHeatmapSystem();
        });
        heatmapSystem.getRequirementGrayoutState().getFrequencyBandFilterModel().addUpdateListener(() -> {
            requirementToModel();
            modelToHeatmapSystem();
        });

        // Stores the new range's position in ColorRange.DEFAULT_RANGES under the selected type's
        // name. An equal range is skipped, and indexOf yields -1 for a range that is not among the
        // defaults.
        legendModel.colors().addListener((ChangeListener) (object, oldValue, newValue) -> {
            ColorRange oldRange = (ColorRange)oldValue;
            ColorRange newRange = (ColorRange)newValue;
            if (!newRange.equals(oldRange)) {
                currentDisplaySettings
                        .setColorScheme(heatmapSystem.getTypeSelection().getSelectedObject().getName(),
                                ColorRange.DEFAULT_RANGES.indexOf(newRange));
            }
        });
        // Visualization updates stay blocked for as long as the slider is being dragged.
        legendModel.isSliderDragging().addListener((ChangeListener) (observableValue, oldValue, newValue) -> {
            heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdates((Boolean) newValue);
        });
        updateActiveHeatmapTask = () -> modelToHeatmapSystem();

        legendModel.changeEvent().addUpdateListener(() -> {
            changeInLegendModel();
        });

        // NaN is the value requirementToModel writes when there is no criterion, so it is ignored.
        // A value out of range is clamped by writing the bound back, which fires this listener
        // again. For example, with rangeLimitMax 0 a drag to 3 sets 0, and the second call
        // proceeds with 0 while the first returns.
        ChangeListener requirementLimitSliderListener = (ChangeListener<Double>) (observable, oldValue, newValue) -> {
            Double newValueNumber = newValue;
            if (newValueNumber.isNaN()) return;

            if (newValueNumber > legendModel.rangeLimitMax().get()) {
                legendModel.requirementLimit().setValue(legendModel.rangeLimitMax().get());
                return;
            } else if (newValueNumber < legendModel.rangeLimitMin().get()) {
                legendModel.requirementLimit().setValue(legendModel.rangeLimitMin().get());
                return;
            }

            // Writes made by the linker itself must not schedule a write back into the
            // requirement.
            if (blockControl.get() != 0) return;

            requirementLimitSliderChanged();
        };
        legendModel.requirementLimit().addListener(requirementLimitSliderListener);

        // Attached to currentRequirement so that criterion edits made elsewhere reach the legend
        // and the limits.
        UpdateListener currentRequirementCriterionListener = () -> {
            if (blockControl.get() != 0) return;
            activeRequirementCriterionChanged();
        };

        // On a new requirement selection, the criterion listener is moved to the newly resolved
        // requirement and the limits are rebuilt.
        requirementsService.getRequirementSelection().addSelectionUpdateListener(() -> {
                updateCurrentAreaRequirementAndItsListeners(currentRequirementCriterionListener);

                modelToHeatmapSystem();
        });

        // Each handle update tells the visualization-ready support, when one exists, that its
        // state changed.
        handleSystem.addUpdateListener(() -> {
                UpdateSupport updateSupport = heatmapSystem.getVisualizationReadyUpdateSupport();
                if (updateSupport != null) {
                    updateSupport.stateUpdated();
                }
            });

        // At startup the first selected area is preferred, else the largest. Later lookups use
        // getCurrentlySelectedAreaOrLargest instead.
        Optional<UserDefinedArea> largest = userDefinedAreaSelectionProvider.getFirstSelectedAreaOrLargest();
        this.currentRequirement = largest.isPresent() ? largest.get().getRequirement() : null;

        if (currentRequirement != null) {
            currentRequirement.getCriterionUpdatedEvent().addUpdateListener(currentRequirementCriterionListener);
        }

        // The legend's color choices are the default ranges.
        List<ColorRange> ranges = ColorRange.createDefaultRanges();
        legendModel.colorOptions().setAll(ranges);

        // A second opacity listener that updates only alpha, alongside the full refresh registered
        // above.
        heatmapSystem.getVisualizationOpacityModel()
                .addUpdateListener(() -> legendModel.alpha().set(heatmapSystem.getVisualizationAlpha()));

        // Initial sync. It sets currentHeatmapType, which the requirement lookup in
        // updateCurrentAreaRequirementAndItsListeners reads.
        heatmapSystemToModel();

        // On handle updates the requirement is re-resolved and the legend refreshed, but no limits
        // are pushed.
        handleSystem.addUpdateListener(() -> {
          updateCurrentAreaRequirementAndItsListeners(currentRequirementCriterionListener);
        });
    }

    /**
     * Optional.of throws if the legend's currentHeatmapType is still null. The old listener is
     * removed first, so a requirement that resolves to the same object does not end up holding two
     * copies of the listener.
     */
    private void updateCurrentAreaRequirementAndItsListeners(UpdateListener currentRequirementCriterionListener) {
        if (currentRequirement != null) {
            currentRequirement.getCriterionUpdatedEvent().removeUpdateListener(currentRequirementCriterionListener);
        }
        currentRequirement = getCurrentRequirement(Optional.of(legendModel.currentHeatmapType().get()));
        if (currentRequirement != null) {
            currentRequirement.getCriterionUpdatedEvent().addUpdateListener(currentRequirementCriterionListener);
        }

        requirementToModel();
    }

    /**
     * Uses the service's active requirement and the user-defined areas of the active map, not
     * currentRequirement.
     */
    private RequirementLimitsFactory makeFactory(HeatmapSystem heatmapSystem, RequirementsService requirementsService) {
        List<UserDefinedArea> userDefinedAreas = getUserDefinedAreas(heatmapSystem, heatmapSystem.getCapacityRelatedAreaService());
        Requirement requirement = requirementsService.getActiveRequirement();
        if (logger.isTraceEnabled()) {
            logger.trace("requirement:" + requirement + " id:" + System.identityHashCode(requirement));
        }

        return new RequirementLimitsFactory(
                userDefinedAreas,
                requirement,
                getExtraGrayoutCriteriaProvider());
    }

    /**
     * With no capacity-area service, the factory is given no areas.
     */
    private List<UserDefinedArea> getUserDefinedAreas(HeatmapSystem heatmapSystem, CapacityRelatedAreaService capacityRelatedAreaService) {
        if (capacityRelatedAreaService == null) return Collections.emptyList();
        return capacityRelatedAreaService.listUserDefinedAreas(heatmapSystem.getActiveMap());
    }

    /**
     * Ignores legend changes made by the linker. Otherwise the push to the heatmap system runs
     * later through the scheduler.
     */
    protected void changeInLegendModel() {
        if (blockControl.get() != 0) return;
        DefaultUiScheduler.getInstance()
                .schedule("LegendHeatmapSystemLinker.LegendRangeModified", updateActiveHeatmapTask, sliderDelay);
    }

    protected void activeRequirementCriterionChanged() {
        DefaultUiScheduler.getInstance()
                .schedule("LegendHeatmapSystemLinker.CriterionChanged",
                        () -> {
                            requirementToModel();
                            modelToHeatmapSystem();
                        }, sliderDelay);
    }

    /**
     * Runs later. A fractional limit is first rounded to a whole number, for example -67.4 becomes
     * -67, under blockControl so that this write does not schedule the task again. The limit is
     * then written into the requirement and the result pushed to the heatmap system.
     */
    protected void requirementLimitSliderChanged() {
        DefaultUiScheduler.getInstance()
                .schedule("LegendHeatmapSystemLinker.RequirementLimitSliderChanged", () -> {
                    if(legendModel.requirementLimit().get()%1 != 0) {
                        blockControl.incrementAndGet();
                        try {
                            legendModel.requirementLimit().set(Math.round(legendModel.requirementLimit().get()));
                        } finally {
                            blockControl.decrementAndGet();
                        }
                    }

                    requirementCriteriaFromLegendModelToActiveRequirement();
                    modelToHeatmapSystem();
                }, sliderDelay);
    }

    /**
     * Under blockControl so the limit listener ignores these writes. With grayout on and a
     * criterion found, AT_LEAST maps to GREATER_THAN and any other function type to LESS_THAN.
     * Otherwise the legend shows no limit.
     */
    public void requirementToModel() {
        blockControl.incrementAndGet();
        try {
            RequirementCriterion<?> criterion = findActiveHeatmapRelatedCriterion();
            if (heatmapSystem.getRequirementGrayoutState().isGrayOutSelected() && criterion != null) {
                legendModel.requirementType().set(criterion.getCriterionSpecification().getFunctionType() == FunctionType.AT_LEAST
                    ? RequirementLimitType.GREATER_THAN
                    : RequirementLimitType.LESS_THAN);
                legendModel.requirementLimit().set(criterion.getCriterionSpecification().valueAsUnconvertedDouble());
                // The empty Optional skips the coverage-planning branch, so this is the selected
                // or largest area's requirement, falling back to the active one.
                legendModel.activeRequirement().set(getCurrentRequirement(Optional.empty()));
                legendModel.selectedAdapter().set(adapterSelection.getSelectedObject());
            } else {
                legendModel.requirementType().set(RequirementLimitType.NONE);
                legendModel.requirementLimit().set(Double.NaN);
                legendModel.activeRequirement().set(null);
                legendModel.selectedAdapter().set(adapterSelection.getSelectedObject());
            }

            // Set whether or not grayout is selected.
            legendModel.hasRelatedRequirementProperty().set(criterion != null);
        } finally {
            blockControl.decrementAndGet();
        }
    }

    /**
     * Returns null when the type names no related criterion. Otherwise it takes the first
     * criterion of that type whose band is UNKNOWN or currently active, then falls back to the
     * extra grayout provider's criterion of that type.
     */
    private RequirementCriterion<?> findActiveHeatmapRelatedCriterion() {
        RequirementCriterion<?> criterion = null;
        HeatmapType type = getHeatmapType();
        String criterionTypeToMatch = type.getRelatedCriterionTypeName();

        if (criterionTypeToMatch != null) {
            final Optional<RequirementCriterion<?>> criterionOptional = getCurrentRequirement(Optional.of(type))
                .listCriteria()
                .stream()
                .filter(criterion1 -> criterion1.getType().equals(criterionTypeToMatch) &&
                    (FrequencyBand.UNKNOWN.equals(criterion1.getFrequencyBand()) || heatmapSystem.getRequirementGrayoutState().getActiveFrequencyBands().contains(criterion1.getFrequencyBand())))
                .findFirst();

            if (criterionOptional.isPresent()) {
                criterion = criterionOptional.get();
            } else {
                RequirementExtraGrayoutCriteriaProvider criteriaProvider = getExtraGrayoutCriteriaProvider();
                if (criteriaProvider.isGrayoutExtraCriteria(criterionTypeToMatch)) {
                    criterion = criteriaProvider.getGrayoutExtraCriteria(criterionTypeToMatch);
                }
            }
        }
        return criterion;
    }



    private RequirementExtraGrayoutCriteriaProvider getExtraGrayoutCriteriaProvider() {
        return requirementsService.getRequirementExtraGrayoutCriteriaProvider();
    }

    private HeatmapType getHeatmapType() {
        return heatmapSystem.getTypeSelection().getSelectedObject();
    }

    /**
     * Coverage-planning types always use the active requirement. Any other type, or an empty
     * Optional, uses the selected or largest area's requirement, falling back to the active
     * requirement when there is no area.
     */
    private Requirement getCurrentRequirement(Optional<HeatmapType> heatmapTypeOptional) {
        if (heatmapTypeOptional.isPresent() && heatmapTypeOptional.get().isCoveragePlanning()) {
            return requirementsService.getActiveRequirement();
        }

        Optional<UserDefinedArea> largest = userDefinedAreaSelectionProvider.getCurrentlySelectedAreaOrLargest();
        return largest.isPresent() ? largest.get().getRequirement() : requirementsService.getActiveRequirement();
    }

    /**
     * Raised so that criterion-updated events fired while the requirement is edited do not
     * schedule another refresh.
     */
    private void requirementCriteriaFromLegendModelToActiveRequirement() {
        blockControl.incrementAndGet();
        try {
            LegendToActiveRequirementUpdater updater = new LegendToActiveRequirementUpdater(
                legendModel,
                getHeatmapType(),
                requirementsService,
                currentDisplaySettings,
                heatmapSystem.getRequirementGrayoutState().getActiveFrequencyBands(),
                userDefinedAreaSelectionProvider);
            updater.update();
        } finally {
            blockControl.decrementAndGet();
        }
    }

    /**
     * The branches set legendType to NONE when the type has no legend, to RANGE for range limits,
     * to LEVEL for other limits, and to NONE for an empty type.
     */
    private void heatmapSystemToModel() {
        blockControl.incrementAndGet();
        try {
            final HeatmapType heatmapType = getHeatmapType();
            final Range allowedValueRange = heatmapType.getAllowedValueRange();
            legendModel.currentHeatmapType().set(heatmapType);
            if (!heatmapType.hasLegend()) {
                legendModel.customControlComponents().set(null);
                legendModel.legendType().set(LegendType.NONE);
            } else {
                legendModel.rangeLimitMin().set(allowedValueRange.getLowerBound());
                legendModel.rangeLimitMax().set(allowedValueRange.getUpperBound());

                int alpha = heatmapSystem.getVisualizationAlpha();
                legendModel.alpha().set(alpha);

                final Levels levels = heatmapType.getLevels();
                final Limits limits = levels.getLevelList();
                final Heatmap heatmap = heatmapSystem.getHeatmapPublisher().getHeatmap();

                if (limits instanceof RangeLimits) {
                    RangeLimits rangeLimits = (RangeLimits)limits;
                    legendModel.unitFormat().set(levels.getUnitFormat());
                    legendModel.absoluteRangeMin().set(rangeLimits.getAbsoluteRangeMin());
                    legendModel.absoluteRangeMax().set(rangeLimits.getAbsoluteRangeMax());

                    // A NaN or infinite cutout falls back to the allowed range's bound. For
                    // example, a NaN global requirement limit yields
                    // allowedValueRange.getLowerBound().
                    double min = getCutoutMin(heatmapType, rangeLimits);
                    legendModel.cutoutRangeMin().set(
                        Double.isNaN(min) || Double.isInfinite(min) ? allowedValueRange.getLowerBound() :
                                                                      min);

                    double cutoutRangeMax = rangeLimits.getCutoutRangeMax();
                    legendModel.cutoutRangeMax().set(
                        Double.isNaN(cutoutRangeMax) || Double.isInfinite(cutoutRangeMax) ? allowedValueRange.getUpperBound() :
                                                                                            cutoutRangeMax);

                    ColorRange colors = levels.getColorRange();
                    legendModel.colors().set(colors);
                    legendModel.customControlComponents().set(null);
                    legendModel.granularity().set(rangeLimits.getFixedRangeWidth());
                    legendModel.heatmap().set(heatmap);
                    // Nested inside this method, so blockControl goes to 2 and back to 1 here.
                    requirementToModel();
                    // legendType is set after the other range values, and modelToHeatmapSystem
                    // acts only while it is RANGE.
                    legendModel.legendType().set(LegendType.RANGE);
                } else {
                    if (!heatmapType.isEmpty()) {
                        legendModel.heatmap().set(heatmap);
                        legendModel.legendType().set(LegendType.LEVEL);
                    } else {
                        legendModel.customControlComponents().set(null);
                        legendModel.heatmap().set(Heatmap.EMPTY);
                        legendModel.legendType().set(LegendType.NONE);
                    }
                }
            }
        } finally {
            blockControl.decrementAndGet();
        }
    }

    /**
     * Coverage-planning types cut off at the global requirement limit. Other types use the limits'
     * own cutout minimum.
     */
    private double getCutoutMin(HeatmapType heatmapType, RangeLimits rangeLimits) {
        double min;
        if (heatmapType.isCoveragePlanning()) {
            min = requirementsService.getGlobalRequirementLimit();
        } else {
            min = rangeLimits.getCutoutRangeMin();
        }
        return min;
    }

    /**
     * Only range legends have limits to push. The absolute bounds are rounded to whole numbers,
     * requirement limits for grayout are built fresh each call, and the last argument is false for
     * difference heatmap types.
     */
    protected void modelToHeatmapSystem() {
        if (legendModel.legendType().get() != LegendType.RANGE) {
            return;
        }

        HeatmapType heatmapType = getHeatmapType();

        double min = legendModel.getCutoutMin();
        double max = legendModel.getCutoutMax();

        boolean enabled = heatmapSystem.getRequirementGrayoutState().isGrayOutSelected();
        List requirementLimits = makeFactory(heatmapSystem, requirementsService).makeLimits(heatmapType, enabled, heatmapSystem.getRequirementGrayoutState().getActiveFrequencyBands(), adapterSelection.getSelectedObject());
        RangeLimits limits = heatmapType.getRangeLimits(
            Math.round(legendModel.absoluteRangeMin().get()),
            Math.round(legendModel.absoluteRangeMax().get()),
            min,
            max,
            requirementLimits,
            legendModel.granularity().get(),
            !heatmapType.isDifferenceHeatmapType());

        // Hands over the limits together with the legend's current color range.
        heatmapSystem.setCurrentModeLimits(limits, legendModel.colors().get());
    }
}
