/*
 * Computes, for each frequency band, what percentage of the slot area passes all evaluation
 * criteria, and stores the results per map in a PlanEvaluationValues. setMap must be called before
 * publish, because publish does nothing without a target map. Each publish gathers per-band totals
 * in planEvaluationResults, copies their percentages into planEvaluationValues for the current map
 * and then clears them. The next publish therefore starts from zero, while values stored earlier
 * stay until they are overwritten.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.heatmap.VisualizationResultHandler;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class PlanEvaluationVisualizationResultHandler implements VisualizationResultHandler {
    private final Set<FrequencyBand> targetBands;
    private final HashMap<FrequencyBand, PlanEvaluationResult> planEvaluationResults;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final PlanEvaluationValues planEvaluationValues;
    /**
     * Passed to allCriteriaPassFor together with each band when a slot value is checked.
     */
    private final Predicate<FailReason> failReasonPredicate;
    private Map targetMap;

    public PlanEvaluationVisualizationResultHandler(final CapacityRelatedAreaService capacityRelatedAreaService,
                                                    final Set<FrequencyBand> targetBands,
                                                    final Predicate<FailReason> failReasonPredicate) {
        this.targetBands = targetBands;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.planEvaluationValues = new PlanEvaluationValues();
        this.failReasonPredicate = failReasonPredicate;
        planEvaluationResults = new HashMap<>();
    }

    @Override
    public void publish(LevelAreaList levelAreaMap) {
        if (targetMap == null) {
            return;
        }

        // When the service finds an area, only the slots of that area are counted and the area's
        // total slot area is the denominator; otherwise all of the map's slots and the map total
        // are used.
        Optional<UserDefinedArea> smallestArea = capacityRelatedAreaService.findLargestArea(targetMap);
        Optional<VisualizationStatisticsData> areaStatistics = smallestArea
                .map(area -> levelAreaMap.getSummaryInfoModel().getAreaStatistics(area.getUuid()));

        if (smallestArea.isPresent() && areaStatistics.isEmpty()) {
            // The area has no statistics yet, so this rendering is skipped.
            return;
        }

        // For example, an area whose total slot area is 400, with passing slots totalling 300 for
        // a band, stores 75.0 for that band.
        double overallTotalSlotAreaSize = smallestArea.map(area -> levelAreaMap.getSummaryInfoModel().getAreaStatistics(area.getUuid()).getTotalSlotArea())
                .orElseGet(() -> levelAreaMap.getSummaryInfoModel().getMapStatistics().getTotalSlotArea());

        mapPassingSlotAreasByBandAndCriterion(levelAreaMap, targetBands, smallestArea, overallTotalSlotAreaSize);

        // If no value passed the hasValue filter, no band results exist and no entry is added for
        // the map.
        planEvaluationResults.forEach((freqBand, planEvaluationResult) -> planEvaluationValues
                .addBandValue(targetMap, freqBand, planEvaluationResults.get(freqBand).retrieveSuccessPercentage()));

        planEvaluationResults.clear();
    }

    private void mapPassingSlotAreasByBandAndCriterion(final LevelAreaList levelAreaMap, final Set<FrequencyBand> bands,
                                                       final Optional<UserDefinedArea> smallestArea, final double overallTotalSlotAreaSize) {
        // Every element must be a NetworkHealthDetailedVisualizationValue, otherwise the cast
        // inside the stream throws ClassCastException.
        final Stream<?> detailedValueStream = (Stream<?>) levelAreaMap.getDetailedInfoModel().getDetailedValueStream().get();
        final Stream<NetworkHealthDetailedVisualizationValue> healthDetailedVisualizationValueStream = detailedValueStream
                .map(NetworkHealthDetailedVisualizationValue.class::cast)
                .filter(healthValue -> smallestArea.map(area -> healthValue.getSlotAreaId().equals(area.getUuid())).orElse(true));

        healthDetailedVisualizationValueStream.filter(NetworkHealthDetailedVisualizationValue::hasValue)
                .forEach(calculatePassingSlotAreaPerBand(bands, planEvaluationResults, overallTotalSlotAreaSize));
    }

    private Consumer<? super NetworkHealthDetailedVisualizationValue> calculatePassingSlotAreaPerBand(
            final Set<FrequencyBand> bands, final HashMap<FrequencyBand, PlanEvaluationResult> planEvaluationResults,
            final double overallTotalSlotAreaSize) {
        return value -> {
            for (FrequencyBand band : bands) {
                // Each band gets a result as soon as the first value is seen, so a band where
                // nothing passes still reports 0.0.
                planEvaluationResults.putIfAbsent(band, new PlanEvaluationResult(overallTotalSlotAreaSize));
                PlanEvaluationResult bandResult = planEvaluationResults.get(band);
                if (value.allCriteriaPassFor(band, failReasonPredicate)) {
                    bandResult.addSuccess(value.getSlotArea());
                }
            }
        };
    }

    @Override
    public void publishEmpty() {
    }

    @Override
    public void setMap(Map targetMap) {
        this.targetMap = targetMap;
    }

    /**
     * Returns the live object, which keeps collecting values across publish calls.
     */
    public PlanEvaluationValues getPlanEvaluationValues() {
        return planEvaluationValues;
    }
}
