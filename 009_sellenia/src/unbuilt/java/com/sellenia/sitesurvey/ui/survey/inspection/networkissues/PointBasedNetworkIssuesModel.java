/*
 * Builds table rows for a single inspected point. For each given band, it adds one row per
 * criterion the value reports, with the measured value floored, its limit and its pass flag. Rows
 * are sorted by the fixed criterion order, and no area name is offered, so the generic title is
 * shown.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import com.sellenia.sitesurvey.heatmap.unitformat.FailReasonDescription;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PointBasedNetworkIssuesModel implements NetworkIssuesModel {

    /**
     * Same order as the summary model; criteria missing from it get index -1 and sort first.
     */
    private final List<FailReason> indexList = createIndexList();
    private final ObservableList<NetworkIssueListViewRow> listViewAdapters;

    public PointBasedNetworkIssuesModel(NetworkHealthDetailedVisualizationValue value, Set<FrequencyBand> bands) {
        listViewAdapters = createListViewModels(value, bands);
    }

    @Override
    public ObservableList<NetworkIssueListViewRow> getItems() {
        return listViewAdapters;
    }

    private ObservableList<NetworkIssueListViewRow> createListViewModels(NetworkHealthDetailedVisualizationValue value, Set<FrequencyBand> bands) {
        List<NetworkIssueListViewRow> viewAdapters = new ArrayList<>();

        // A criterion reported in two bands yields two rows with no band label; the stable sort
        // keeps them in the set's iteration order.
        for (FrequencyBand band: bands) {

            value.forEachCriteriaIn(band, (criteria, limit, actualValue, isPass) -> {
                String verboseCriteria = FailReasonDescription.verboseDescFor(criteria);

                // Criteria with an empty or whitespace-only description get no row.
                if (!verboseCriteria.isBlank()) {
                    // For example, an actual value of -67.4 floors to -68 and a limit of -70.0
                    // shows as "(-70)", both through the default intValue rounding.
                    viewAdapters.add(new NetworkIssueListViewRow(
                        indexList.indexOf(criteria),
                        verboseCriteria,
                        FailReason.getUnit(criteria),
                        Math.floor(actualValue),
                        Optional.of(limit),
                        isPass));
                }
            });
        }

        viewAdapters.sort(Comparator.comparing(NetworkIssueListViewRow::getIndex));

        return FXCollections.observableArrayList(viewAdapters);
    }
    
    private List<FailReason> createIndexList() {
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

    @Override
    public Optional<String> getLargestAreaName() {
        return Optional.empty();
    }
}
