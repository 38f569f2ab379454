/*
 * Composite report section for connectivity on one map, grouping the associated access point, ping
 * packet loss and ping round trip time heatmaps. The base class holds the available and selected
 * names and the elements list. createHeatmapReportElements turns each selected name into a
 * sub-element: the associated access point name gets its own subclass and every other name gets a
 * plain HeatmapReportElement. The section's name and sort position both come from the CONNECTIVITY
 * selectable element.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.report.CompositeHeatmapReportElementType;
import com.sellenia.sitesurvey.report.HeatmapReportElement;
import com.sellenia.sitesurvey.report.ReportElement;
import com.sellenia.sitesurvey.report.ReportableElementSelection;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class ConnectivityReportElement extends CompositeHeatmapReportElementType {

    /**
     * Fixed candidate sub-element names, returned as they are by getSubElementNames, so their
     * order is the list order.
     */
    private static final List<String> HEATMAP_NAMES = Arrays.asList(
            AssociatedAccessPointHeatmapType.NAME,
            PingPacketLossHeatmapType.NAME,
            PingRoundTripTimeHeatmapType.NAME);

    public ConnectivityReportElement(List<String> availableSelections) {
        super(availableSelections);
    }

    @Override
    protected String getSectionTitle() {
        // A map must already be set, because the title is built from its name.
        return MessageFormat.format(Messages.getString("ConnectivityReportElement.SectionTitleFormat"), getMap().getName());
    }

    @Override
    protected List<String> getSubElementNames() {
        return HEATMAP_NAMES;
    }
    
    @Override
    public void createHeatmapReportElements() {
        // Each call appends one element per selected name to the existing elements list and does
        // not clear it first.
        for (String each : selectedHeatmapNames) {                
            if (each.equals(AssociatedAccessPointHeatmapType.NAME)) {                 
                elements.add(new AssociatedAccessPointHeatmapReportElement(getMap()));                
            } else {
                elements.add(new HeatmapReportElement(each, getMap()));
            }            
        }
        
    }

    @Override
    public String getName() {
        return ReportableElementSelection.SelectableElement.CONNECTIVITY.getName();
    }

    @Override
    public int orderNumber() {
        // The value is the enum constant's position, so reordering the selectable elements changes
        // this number.
        return ReportableElementSelection.SelectableElement.CONNECTIVITY.ordinal();
    }

    @Override
    public ReportElement copyTo(Map selectedMap) {
        // Only availableSelections and the given map are passed to the copy here; the two
        // instances share the same availableSelections list.
        ConnectivityReportElement result = new ConnectivityReportElement(availableSelections);
        result.setMap(selectedMap);
        return result;
    }

}
