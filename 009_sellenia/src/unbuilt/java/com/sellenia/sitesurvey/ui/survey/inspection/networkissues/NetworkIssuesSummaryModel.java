/*
 * Builds table rows that summarize, for the selected user-defined areas or for the whole map, what
 * fraction of slot area passes each criterion. The factory picks a title name, fetches statistics
 * for the selection, and sums passing slot area per criterion from the detailed value stream. It
 * then divides each sum by the total slot area to give one percentage row per criterion. The
 * constructor sorts rows into the fixed UI order from createIndexList.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.unitformat.FailReasonDescription;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class NetworkIssuesSummaryModel implements NetworkIssuesModel {
    /**
     * A criterion row counts as passing when at least 80% of the total slot area passes it.
     */
    private static final double PASS_LIMIT = 0.8;
    private static final List<FailReason> FAILREASON_UI_ORDER = createIndexList();

    private final ObservableList<NetworkIssueListViewRow> models;

    private final String areaName;

    public static NetworkIssuesSummaryModel createFromLevelAreaList(LevelAreaList levelAreaList, UserDefinedAreaSelectionService userDefinedAreaSelectionService
        ,Set<FrequencyBand> bands) {
        Set<UserDefinedArea> selectedUserDefinedAreas = userDefinedAreaSelectionService.getSelectedAreasOrAll();
        Set<UUID> selectedAreaUuids = selectedUserDefinedAreas.stream()
            .map(UserDefinedArea::getUuid)
            .collect(Collectors.toSet());

        String areaName = null;
        // An empty selection gives no name, so the generic title is shown. A single area gives its
        // own name, and several areas give a localized label.
        if (selectedUserDefinedAreas.isEmpty()) {
            areaName = null;
        } else if (selectedUserDefinedAreas.size() > 1) {
            areaName = Messages.getString("VisualizationStatisticsView.MultipleAreas");
        } else {
            areaName = selectedUserDefinedAreas.iterator().next().getName();
        }

        VisualizationStatisticsDataProvider model = levelAreaList.getSummaryInfoModel();

        VisualizationStatisticsData statistics = null;
        // An empty selection uses whole-map statistics; otherwise statistics are combined over the
        // selected UUIDs.
        if (selectedUserDefinedAreas.isEmpty()) {
            statistics = model.getMapStatistics();
        } else {
            statistics = model.getAreaStatisticsForMultipleAreas(selectedAreaUuids);
        }

        // Without statistics the table is empty, but the area name is still kept for the title.
        if (statistics == null) {
            return new NetworkIssuesSummaryModel(new ArrayList<>(), areaName);
        }

        HashMap<FailReason, Double> passingSlotAreas = mapPassingSlotAreasByCriterion(levelAreaList, bands, selectedAreaUuids);

        double totalArea = statistics.getTotalSlotArea();
        List<NetworkIssueListViewRow> rows = passingSlotAreas.entrySet()
            .stream().map(entry -> {
                String verboseCriterionDesc = FailReasonDescription.verboseDescFor(entry.getKey());
                // For example, 420 passing out of 500 total gives 0.84, shown as floor(84.0) = 84
                // and marked passing. A zero total gives NaN for 0/0, which the row shows as "-"
                // and marks as failing.
                double passingPercentage = entry.getValue() / totalArea;
                return new NetworkIssueListViewRow(
                        FAILREASON_UI_ORDER.indexOf(entry.getKey()),
                        verboseCriterionDesc,
                        " %",
                        Math.floor(passingPercentage * 100),
                        Optional.empty(),
                        passingPercentage >= PASS_LIMIT
                        );
            }).collect(Collectors.toList());


        return new NetworkIssuesSummaryModel(rows, areaName);
    }

    /**
     * Row order shown in the table, and the index each row sorts by.
     */
    private static List<FailReason> createIndexList() {
        List<FailReason> indexList = List.of(
                FailReason.SIGNAL_STRENGTH,
                FailReason.SECONDARY_SIGNAL_STRENGTH,
                FailReason.TERTIARY_SIGNAL_STRENGTH,
                FailReason.SIGNAL_TO_NOISE_RATIO,
                FailReason.DATA_RATE,
                FailReason.CHANNEL_OVERLAP,
                FailReason.NUMBER_OF_ACCESSPOINTS,
                FailReason.RTT,
                FailReason.PACKET_LOSS,
                FailReason.INTERFERENCE
            );

        return indexList;
    }

    private static HashMap<FailReason, Double> mapPassingSlotAreasByCriterion(LevelAreaList levelAreaList, Set<FrequencyBand> bands
        , Set<UUID> selectedAreaUuids) {
        HashMap<FailReason, Double> passingSlotAreas = new HashMap<>();

        // Every element is cast to NetworkHealthDetailedVisualizationValue, so any other value
        // type in the stream throws ClassCastException.
        Stream<DetailedVisualizationValue> stream = levelAreaList.getDetailedInfoModel().getDetailedValueStream().get();
        stream
            .map(NetworkHealthDetailedVisualizationValue.class::cast)
            .filter(value -> {
                // An empty selection means no area filter, so every slot counts.
                if (selectedAreaUuids.isEmpty()) {
                    return true;
                } else {
                    return selectedAreaUuids.contains(value.getSlotAreaId());
                }
            })
            .filter(NetworkHealthDetailedVisualizationValue::hasValue)
            .forEach(calculatePassingSlotArea(bands, passingSlotAreas));
        return passingSlotAreas;
    }

    private static Consumer<? super NetworkHealthDetailedVisualizationValue> calculatePassingSlotArea(Set<FrequencyBand> bands,
            HashMap<FailReason, Double> passingSlotAreas) {
        return value -> {
            // A slot's area is added once for each criterion it passes in any band, or in every
            // band when the pass condition requires both bands.
            Set<FailReason> passedCriteria = new HashSet<>();
            Set<FailReason> failedCriteria = new HashSet<>();
            // Sets collect each criterion once per slot across all bands, whatever the number of
            // bands reporting it.
            for (FrequencyBand band : bands) {
                value.forEachCriteriaIn(band, (criterion, limit, actualValue, isPass) -> {
                    // Registers each criterion seen, so it still gets a row, at 0%, when no slot
                    // passes it.
                    passingSlotAreas.putIfAbsent(criterion, 0.0);

                    if (isPass) {
                        passedCriteria.add(criterion);
                    } else {
                        failedCriteria.add(criterion);
                    }
                });
            }
            if (value.getRequireBothBandsConfiguration()) {
                passedCriteria.removeAll(failedCriteria);
            }
            for (FailReason criterion : passedCriteria) {
                // Adds this slot's area to each passed criterion; for example, 10.0 plus a slot of
                // 2.5 gives 12.5.
                passingSlotAreas.merge(criterion, value.getSlotArea(), Double::sum);
            }
        };
    }

    public NetworkIssuesSummaryModel(List<NetworkIssueListViewRow> rows, String areaName) {
        // Sorts the given list in place, so it must be modifiable. List.sort is stable, so rows
        // with equal index keep their order.
        rows.sort(Comparator.comparing(NetworkIssueListViewRow::getIndex));

        models = FXCollections.observableArrayList(rows);

        this.areaName = areaName;
    }

    @Override
    public ObservableList<NetworkIssueListViewRow> getItems() {
        return models;
    }

    @Override
    public Optional<String> getLargestAreaName() {
        // Empty when no area is selected, which makes the controller show the generic title.
        return Optional.ofNullable(areaName);
    }
}
