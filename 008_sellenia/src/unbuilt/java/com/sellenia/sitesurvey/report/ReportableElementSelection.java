/*
 * Supplies the report elements a user can pick, and forwards sub-item selection changes to
 * composite heatmap elements. listAll rebuilds the element list on each call from the heatmap
 * system's current state. The names of all heatmap types plus the two access point groups become
 * the sub-items, and the selected analysis mode decides which elements appear. The result is
 * sorted by SelectableReportElementOrderComparator, so the order in which elements are added does
 * not fix the report order.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.report.connectivity.ConnectivityReportElement;
import com.sellenia.survey.application.analysis.SiteSurveyAnalysisMode;
import com.sellenia.survey.model.map.NullMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportableElementSelection extends BaseReportableSelection<SelectableReportElement> {

    private final SiteSurveyDomain domain;
    private final RequirementsService requirementsService;
    private final HeatmapSystem heatmapSystem;

    /**
     * Section kinds whose localized titles are looked up from the message bundle once, when the
     * enum is initialized.
     */
    public enum SelectableElement {
        FLOOR_SUMMARY(Messages.getString("FloorSummary.SectionTitle")), NETWORK_HEALTH(
                Messages.getString("NetworkHealthReportElement.SectionTitle")), COVERAGE(
                Messages.getString("Coverage.SectionTitle")), CONNECTIVITY(
                Messages.getString("Connectivity.SectionTitle")), POSITIONING(
                Messages.getString("Positioning.SectionTitle")), ACCESSPOINTS(
                Messages.getString("AccessPoints.SectionTitle")), ACCURACY_STATISTICS(
                Messages.getString("AccuracyStatistics.SectionTitle")), ACCESSPOINTS_WITHOUT_POSITION(
                Messages.getString("AccessPointsWithoutPosition.SectionTitle"));

        private final String name;

        private SelectableElement(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    };

    public ReportableElementSelection(SiteSurveyDomain domain, HeatmapSystem heatmapSystem,
            RequirementsService requirementsService) {
        this.domain = domain;
        this.heatmapSystem = heatmapSystem;
        this.requirementsService = requirementsService;
    }

    @Override
    public String getNameFor(SelectableReportElement selectable) {
        return selectable.getName();
    }

    @Override
    public void selected(String subElemenName, SelectableReportElement selectable) {
        // Only composite heatmap elements track sub-item choices; any other selectable ignores the
        // call, and deSelected below follows the same rule.
        if (selectable instanceof CompositeHeatmapReportElementType) {
            ((CompositeHeatmapReportElementType) selectable).selected(subElemenName);
        }
    }

    @Override
    public void deSelected(String subElemenName, SelectableReportElement selectable) {
        if (selectable instanceof CompositeHeatmapReportElementType) {
            ((CompositeHeatmapReportElementType) selectable).deSelected(subElemenName);
        }
    }

    @Override
    public List<SelectableReportElement> listAll() {
        // Sub-item names shared by every element built below: each heatmap type name in the order
        // of the type options, then my and other access points, so three heatmap types give five
        // entries.
        List<String> availableSelections = new ArrayList<>();
        addHeatmapsTo(availableSelections);
        availableSelections.add(AccessPointsReportElement.MY_ACCESS_POINTS);
        availableSelections.add(AccessPointsReportElement.OTHER_ACCESS_POINTS);

        List<SelectableReportElement> selectableReportElements = new ArrayList<>();
        // Site survey mode gets network health with the active requirement and, further down,
        // connectivity; any other mode gets positioning and accuracy statistics instead. Either
        // way five elements are returned, since coverage and both access point elements are always
        // added.
        if (isSiteSurveyAnalysisMode()) {
            selectableReportElements
                    .add(new NetworkHealthReportElement(availableSelections, requirementsService.getActiveRequirement()));
        } else {
            selectableReportElements.add(new PositioningReportElement(availableSelections));
            selectableReportElements.add(new AccuracyStatisticsReportElement(domain, heatmapSystem));
        }
        selectableReportElements.add(new CoverageReportElement(availableSelections, domain, NullMap.INSTANCE));
        if (isSiteSurveyAnalysisMode()) {
            selectableReportElements.add(new ConnectivityReportElement(availableSelections));
        }
        selectableReportElements.add(new AccessPointsReportElement(availableSelections, domain, NullMap.INSTANCE));
        selectableReportElements.add(new AccessPointsWithoutPositionReportElement(domain));

        Collections.sort(selectableReportElements, new SelectableReportElementOrderComparator());
        return selectableReportElements;
    }

    private void addHeatmapsTo(List<String> availableSelections) {
        for (HeatmapType each : heatmapSystem.getTypeSelection().getOptions()) {
            availableSelections.add(each.getName());
        }
    }

    private boolean isSiteSurveyAnalysisMode() {
        // True only when the selected analysis mode object is a SiteSurveyAnalysisMode; a null
        // selection gives false.
        return heatmapSystem.getAnalysisModeSelection().getSelectedObject() instanceof SiteSurveyAnalysisMode;
    }
}
