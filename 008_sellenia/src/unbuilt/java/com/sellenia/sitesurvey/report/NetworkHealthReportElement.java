/*
 * Composite report element offering network-health and network-issues heatmaps for one map. The
 * two sub-element names come in a fixed order. createHeatmapReportElements adds an element only
 * for each name present in the selection, keeping that same order. The stored requirement goes to
 * the health element and is carried into every copy.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.List;

public class NetworkHealthReportElement extends CompositeHeatmapReportElementType {

    private final Requirement requirement;

    public NetworkHealthReportElement(List<String> availableSelections, Requirement requirement) {
        super(availableSelections);
        this.requirement = requirement;
    }

    @Override
    public List<String> getSubElementNames() {
        List<String> subElements = new ArrayList<>();
        subElements.add(NetworkHealthHeatmapType.NAME);
        subElements.add(NetworkIssuesHeatmapType.NAME);
        return subElements;
    }

    @Override
    public void createHeatmapReportElements() {
        // The health heatmap uses its own element, which also gets the requirement. The issues
        // heatmap uses a plain HeatmapReportElement for the current map.
        if(selectedHeatmapNames.contains(NetworkHealthHeatmapType.NAME)) {
            elements.add(new NetworkHealthElement(getMap(), requirement));
        }
        if(selectedHeatmapNames.contains(NetworkIssuesHeatmapType.NAME)) {
            elements.add(new HeatmapReportElement(NetworkIssuesHeatmapType.NAME, getMap()));
        }
    }

    @Override
    public String getName() {
        return ReportableElementSelection.SelectableElement.NETWORK_HEALTH.getName();
    }

    @Override
    public int orderNumber() {
        // Order follows the enum constant's position, so reordering the enum reorders the report
        // sections.
        return ReportableElementSelection.SelectableElement.NETWORK_HEALTH.ordinal();
    }

    @Override
    public String getSectionTitle() {
        return getName();
    }

    @Override
    public ReportElement copyTo(Map selectedMap) {
        // Only the available selections, the requirement and the new map carry over;
        // MapReportElement copies the selected names afterwards.
        NetworkHealthReportElement networkHealthReportElement = new NetworkHealthReportElement(availableSelections, requirement);
        networkHealthReportElement.setMap(selectedMap);
        return networkHealthReportElement;
    }

}
