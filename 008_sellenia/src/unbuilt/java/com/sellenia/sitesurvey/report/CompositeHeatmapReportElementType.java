/*
 * Holds a selectable group of heatmap report elements that share one map and are written out as a
 * single titled section. The constructor keeps only those subclass sub-element names that also
 * appear in the available selections. Callers pick names with selected and deSelected, turn the
 * picks into elements with createHeatmapReportElements, and then call appendTo. The map starts as
 * NullMap, so setMap must run before appendTo or appendTo throws.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeHeatmapReportElementType extends CompositeReportElement
        implements SelectableReportElement {

    protected final List<String> selectedHeatmapNames = new ArrayList<String>();
    protected final List<String> availableSelections;
    
    private final List<String> availabeSelectableHeatmapTypeName = new ArrayList<String>();
    private Map map = NullMap.INSTANCE;

    public CompositeHeatmapReportElementType(List<String> availableSelections) {
        this.availableSelections = availableSelections;
      
        // Runs during construction, before subclass fields are assigned, so getSubElementNames
        // overrides must not rely on them; the kept names follow getSubElementNames order.
        for (String subElementName : getSubElementNames()) {
            if (availableSelections.contains(subElementName)) {
                availabeSelectableHeatmapTypeName.add(subElementName);
            }
        }
    }

    protected abstract List<String> getSubElementNames();
    protected abstract String getSectionTitle();

    public List<String> getSelectableSubElementNames() {
        return new ArrayList<String>(availabeSelectableHeatmapTypeName);
    }

    public void createHeatmapReportElements() {
        for (String name : this.selectedHeatmapNames) {
            this.elements.add(new HeatmapReportElement(name, map));
        }
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        if (map == null)
            throw new ProgrammingError("map == null");
        // The default NullMap counts as unset, just like null.
        if (((Object) NullMap.INSTANCE).equals(map))
            throw new ProgrammingError("map == NullMap");

        // With no elements, no empty section is started.
        if (this.elements.isEmpty()) return;

        builder.startSection(getSectionTitle());
        super.appendTo(builder);
        builder.endSection();
    }

    public void selected(String subElemenName) {
        // do not allow double registration
        if (this.selectedHeatmapNames.contains(subElemenName)) {
            return;
        }
        this.selectedHeatmapNames.add(subElemenName);
    }

    /**
     * Since selected keeps names unique, this removes the only copy; an unknown name leaves the
     * list unchanged.
     */
    public void deSelected(String subElemenName) {
        this.selectedHeatmapNames.remove(subElemenName);
    }
    
    /**
     * Goes through selected, so names already chosen here are skipped and new ones are appended in
     * the original's order.
     */
    public void copySelectedHeatmapNamesFrom(CompositeHeatmapReportElementType original) {
        for(String eachName : original.selectedHeatmapNames) {
            selected(eachName);
        }
    }

    @Override
    public abstract int orderNumber();

    @Override
    public abstract String getName();

    @Override
    public void setAccessPoints(List<CompositeAccessPoint> accessPointsOnMap) {
        // NOP
    }

    @Override
    public void setMap(Map map) {
        this.map = map;
    }

    @Override
    public Map getMap() {
        return map;
    }

    @Override
    public void setSurveys(List<Survey> surveys) {
        // NOP
    }

}
