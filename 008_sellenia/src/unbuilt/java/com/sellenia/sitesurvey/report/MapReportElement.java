/*
 * Builds the report chapter for one map by copying each selected report element onto that map. The
 * constructor first puts a floor-summary element at the head of the caller's list, then copies
 * every element in list order, so the floor summary comes first in the chapter. A composite
 * heatmap copy gets the original's heatmap selection and builds its sub-elements. Every other copy
 * gets the surveys and composite access points that the domain repositories find on the map.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyByMapSpecification;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.List;

public class MapReportElement extends CompositeReportElement {

    private final SiteSurveyDomain domain;
    private Map selectedMap = NullMap.INSTANCE;

    public MapReportElement(SiteSurveyDomain domain, Map selectedMap, List<SelectableReportElement> sortedSelectedElements) {
        this.domain = domain;
        this.selectedMap = selectedMap;
        // This inserts into the caller's list itself, so the list grows by one for each
        // MapReportElement built from it, and an unmodifiable list would throw.
        addFloorSummaryElementFirstIn(sortedSelectedElements);
        copySelectedReportElementsFor(selectedMap, sortedSelectedElements);
    }

    private void copySelectedReportElementsFor(Map selectedMap, List<SelectableReportElement> sortedSelectedElements) {
        for(SelectableReportElement each : sortedSelectedElements) {
            ReportElement copy = each.copyTo(selectedMap);
            // The selected heatmap names are copied from the original before the sub-elements are
            // created, because creating them reads that selection, as NetworkHealthReportElement
            // does.
            if(each instanceof CompositeHeatmapReportElementType) {
                CompositeHeatmapReportElementType copyOfCompositeSelectable = (CompositeHeatmapReportElementType) copy;
                CompositeHeatmapReportElementType original = (CompositeHeatmapReportElementType) each;
                copyOfCompositeSelectable.copySelectedHeatmapNamesFrom(original);
                copyOfCompositeSelectable.createHeatmapReportElements();
            } else {
                // Every copy that is not a composite is cast to SelectableReportElement; a copy of
                // any other type throws ClassCastException.
                SelectableReportElement copyOfSelectable = (SelectableReportElement) copy;
                copyOfSelectable.setSurveys(surveysOnMap(selectedMap));
                copyOfSelectable.setAccessPoints(accessPointsOnMap(selectedMap));
            }
            elements.add(copy);
        }
    }

    private void addFloorSummaryElementFirstIn(List<SelectableReportElement> sortedSelectedElements) {
        sortedSelectedElements.add(0, new FloorSummaryReportElement(domain.getMyAccessPointsGroup()));
    }

    private List<Survey> surveysOnMap(Map map) {
        // The raw Specification cast lets the survey specification be passed to findAll, and the
        // results are gathered into a list.
        return CollectionUtils.listFrom(
                domain.getSurveyRepository().findAll((Specification) new SurveyByMapSpecification(map)));
    }

    private List<CompositeAccessPoint> accessPointsOnMap(Map map) {
        return CollectionUtils.listFrom(
                domain.getCompositeAccessPointRepository().findAll((Specification) new CompositeAccessPointOnMapSpecification(map)));
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        // The chapter is titled with the map name and wraps the children that the superclass
        // appends.
        builder.startChapter(selectedMap.getName());
        super.appendTo(builder);
        builder.endChapter();
    }

    @Override
    public String toString() {
        return selectedMap.getName();
    }

}
