/*
 * Writes the legend's requirement limit into the requirement behind a heatmap type. The
 * requirement is the active one for coverage-planning types, else the selected or largest area's,
 * with the active one as fallback. The limit is rounded first. If the criterion type is an extra
 * grayout criterion, the limit goes to that provider and to the display settings. Otherwise, for
 * each active band, the first criterion of that type with that band or UNKNOWN is replaced by a
 * copy carrying the new limit and that band. Types with no related criterion name change nothing.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementExtraGrayoutCriteriaProvider;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

class LegendToActiveRequirementUpdater {

    private final LegendModel legendModel;
    private final HeatmapType heatmapType;
    private final RequirementsService requirementService;
    private final CurrentDisplaySettings currentDisplaySettings;
    /**
     * The bands whose criteria receive the new limit, one lookup per band.
     */
    private final Collection<FrequencyBand> activeFrequencyBands;
    private final UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider;

    public LegendToActiveRequirementUpdater(
            LegendModel legendModel,
            HeatmapType heatmapType,
            RequirementsService requirementService,
            CurrentDisplaySettings currentDisplaySettings,
            Collection<FrequencyBand> activeFrequencyBands,
            UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider) {
        this.legendModel = legendModel;
        this.heatmapType = heatmapType;
        this.requirementService = requirementService;
        this.currentDisplaySettings = currentDisplaySettings;
        this.activeFrequencyBands = activeFrequencyBands;
        this.userDefinedAreaSelectionProvider = userDefinedAreaSelectionProvider;
    }

    public void update() {
        HeatmapType heatmapType = getHeatmapType();

        String criterionTypeToMatch = heatmapType.getRelatedCriterionTypeName();
        if (criterionTypeToMatch == null) {
            return;
        }

        Requirement activeRequirement = getActiveRequirement(heatmapType);
        if (LegendHeatmapSystemLinker.logger.isTraceEnabled()) {
            LegendHeatmapSystemLinker.logger.trace("activeRequirement:" + activeRequirement + " id:" + System.identityHashCode(activeRequirement));
        }

        // Math.round maps a NaN limit to 0. For example, -67.6 becomes -68.
        double limit = Math.round(getLimitFromLegendRequirementCriteria());
        RequirementExtraGrayoutCriteriaProvider criteriaProvider = getExtraGrayoutCriteriaProvider();
        if (criteriaProvider.isGrayoutExtraCriteria(criterionTypeToMatch)) {
            criteriaProvider.setCriterionLimit(criterionTypeToMatch, limit);
            currentDisplaySettings.setCriterionLimit(criterionTypeToMatch, limit);
        } else {
            // Trace with active bands TWO and FIVE and an UNKNOWN criterion at index 0. The TWO
            // pass adds a FIVE copy with the old limit, then replaces index 0 with a TWO criterion
            // at the new limit. The FIVE pass no longer matches index 0, so it can match the added
            // FIVE copy and give it the new limit.
            for (FrequencyBand frequencyBand : activeFrequencyBands) {
                IndexCriterionPair criterionPair = findCriterion(criterionTypeToMatch, activeRequirement, Collections
                    .singleton(frequencyBand));

                if (criterionPair != null) {
                    RequirementCriterion<?> originalCriterion = criterionPair.getCriterion();
                    FrequencyBand foundFrequencyBand = frequencyBand;
                    // A band-agnostic criterion is split. The copy keeps the old limit for the
                    // other band, TWO for any band except TWO, which gets FIVE.
                    if (FrequencyBand.UNKNOWN.equals(originalCriterion.getFrequencyBand())) {
                        RequirementCriterion<?> copy = criterionPair.getCriterion().copy(
                            RadioTechnology.IEEE802_11,
                            FrequencyBand.TWO.equals(foundFrequencyBand) ? FrequencyBand.FIVE : FrequencyBand.TWO
                        );
                        activeRequirement.addCriterion(copy);
                    }
                    RequirementCriterion<?> pair = makeReplacement(limit, originalCriterion, foundFrequencyBand);
                    activeRequirement.replaceCriterion(criterionPair.getIndex(), pair);
                }
                if (LegendHeatmapSystemLinker.logger.isTraceEnabled()) {
                    LegendHeatmapSystemLinker.logger.trace("after activeRequirement:" + activeRequirement + " id:" + System.identityHashCode(activeRequirement));
                }
            }
        }
    }

    private RequirementExtraGrayoutCriteriaProvider getExtraGrayoutCriteriaProvider() {
        return requirementService.getRequirementExtraGrayoutCriteriaProvider();
    }

    private Requirement getActiveRequirement(HeatmapType heatmapType) {
        if (heatmapType.isCoveragePlanning()) {
            return requirementService.getActiveRequirement();
        }
        Optional<UserDefinedArea> largest = userDefinedAreaSelectionProvider.getCurrentlySelectedAreaOrLargest();
        return largest.isPresent() ? largest.get().getRequirement() : requirementService.getActiveRequirement();
    }

    /**
     * Scans in listCriteria order and returns the first criterion of the type whose band is in the
     * given bands or is UNKNOWN, with its index. Returns null when nothing matches.
     */
    private IndexCriterionPair findCriterion(String criterionTypeToMatch, Requirement activeRequirement, Collection<FrequencyBand> frequencyBands) {
        IndexCriterionPair indexCriterionPair = null;

        int index = 0;
        for (RequirementCriterion<?> criterion : activeRequirement.listCriteria()) {
            FrequencyBand criterionFrequencyBand = criterion.getFrequencyBand();
            if (criterionTypeToMatch.equals(criterion.getType()) &&
                (frequencyBands.contains(criterionFrequencyBand) || FrequencyBand.UNKNOWN.equals(criterionFrequencyBand))) {
                indexCriterionPair = new IndexCriterionPair(index, criterion);
                break;
            }
            index++;
        }

        return indexCriterionPair;
    }

    /**
     * Keeps the measurement function and radio technology, clones the specification with the new
     * limit, and pins the criterion to the given band.
     */
    private RequirementCriterion<?> makeReplacement(double limit, RequirementCriterion<?> existingCriterion, FrequencyBand frequencyBandIfSet) {
        MeasurementListFunction function = existingCriterion.getMeasurementListFunction();
        CriterionSpecification spec = existingCriterion
            .getCriterionSpecification()
            .cloneWithLimitValue(limit);
        return new RequirementCriterion<>(
            function,
            spec,
            existingCriterion.getRadioTechnology(),
            frequencyBandIfSet);
    }

    /**
     * The legend holds the raw slider value, and update rounds it.
     */
    private double getLimitFromLegendRequirementCriteria() {
        return legendModel.requirementLimit().get();
    }

    private HeatmapType getHeatmapType() {
        return heatmapType;
    }

}
