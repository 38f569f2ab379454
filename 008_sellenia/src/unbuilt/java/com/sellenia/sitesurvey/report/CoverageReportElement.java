/*
 * Groups the coverage heatmaps of one map into a report section. It offers six heatmap types,
 * narrowed by the available selections. It builds a HeatmapReportElement for each selected name,
 * except the strongest-access-point type, which gets its own element that also needs the site
 * survey domain.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.StrongestAccessPointHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.List;

public class CoverageReportElement extends CompositeHeatmapReportElementType {

    private final SiteSurveyDomain domain;
    
    public CoverageReportElement(List<String> availableSelections, SiteSurveyDomain domain, Map map) {
        super(availableSelections);
        this.domain = domain;
        setMap(map);
    }
    
    /**
     * Example: if availableSelections holds only the signal strength and data rate names, the
     * selectable names come out as data rate then signal strength, following this list.
     */
    @Override
    public List<String> getSubElementNames() {
        List<String> subElements = new ArrayList<String>();
        subElements.add(DataRateHeatmapType.NAME);
        subElements.add(NumberOfAccessPointsHeatmapType.NAME);
        subElements.add(SignalStrengthHeatmapType.NAME);
        subElements.add(SignalToNoiseHeatmapType.NAME);
        subElements.add(InterferenceHeatmapType.NAME);
        subElements.add(StrongestAccessPointHeatmapType.NAME);
        return subElements;
    }
    
    @Override
    public void createHeatmapReportElements() {
        for (String name : this.selectedHeatmapNames) {
            if (StrongestAccessPointHeatmapType.NAME.equals(name)) {
                this.elements.add(new StrongestAccessPointHeatmapReportElement(getMap(), domain));
            }
            else {
                this.elements.add(new HeatmapReportElement(name, getMap()));
            }
        }
    }

    @Override
    public String getName() {
        return ReportableElementSelection.SelectableElement.COVERAGE.getName();
    }

    @Override
    public int orderNumber() {
        // The position of COVERAGE in the enum fixes this section's order, so reordering the enum
        // moves it.
        return ReportableElementSelection.SelectableElement.COVERAGE.ordinal();
    }

    @Override
    public String getSectionTitle() {
        return Messages.getString("CoverageReportElement.SectionTitle");
    }

    /**
     * The copy shares the available selections list and the domain but starts with no selected
     * names; copySelectedHeatmapNamesFrom can bring them across.
     */
    @Override
    public ReportElement copyTo(Map selectedMap) {
        return new CoverageReportElement(this.availableSelections, this.domain, selectedMap);
    }

}
