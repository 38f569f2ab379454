/*
 * Composite report element offering calibration-quality, location-accuracy and location-coverage
 * heatmaps for one map, under its own section title. It does not override
 * createHeatmapReportElements, so building its sub-elements relies on the inherited method.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.type.CalibrationQualityHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.LocationAccuracyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.locationCoverage.LocationCoverageHeatmapType;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.List;

public class PositioningReportElement extends CompositeHeatmapReportElementType {

    public PositioningReportElement(List<String> availableSelections) {
        super(availableSelections);
    }

    @Override
    public List<String> getSubElementNames() {
        List<String> subElements = new ArrayList<>();
        subElements.add(CalibrationQualityHeatmapType.NAME);
        subElements.add(LocationAccuracyHeatmapType.NAME);
        subElements.add(LocationCoverageHeatmapType.NAME);
        return subElements;
    }

    @Override
    public String getName() {
        return ReportableElementSelection.SelectableElement.POSITIONING.getName();
    }

    @Override
    public int orderNumber() {
        return ReportableElementSelection.SelectableElement.POSITIONING.ordinal();
    }

    @Override
    public String getSectionTitle() {
        return getName();
    }

    @Override
    public ReportElement copyTo(Map selectedMap) {
        // The copy keeps the available selections and is bound to the new map; the selected names
        // are not passed here.
        PositioningReportElement positioningReportElement = new PositioningReportElement(availableSelections);
        positioningReportElement.setMap(selectedMap);
        return positioningReportElement;
    }

}
