/*
 * Renders one heatmap of a named type for one map as its own unnumbered section, then a page
 * break. The one-argument constructor leaves the map as the NullMap placeholder, and appendTo
 * rejects that, so only an element given a real map can be rendered. Subclasses change what goes
 * inside the section by overriding appendBody.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.text.MessageFormat;

public class HeatmapReportElement extends ReportElement {

    private final String heatmapTypeName;

    private final Map map;

    public HeatmapReportElement(String heatmapTypeName) {
        this(heatmapTypeName, NullMap.INSTANCE);
    }

    public HeatmapReportElement(String heatmapTypeName, Map map) {
        this.heatmapTypeName = heatmapTypeName;
        this.map = map;
    }

    @Override
    public void appendTo(ReportPresentationBuilder builder) {
        // Both null and the NullMap placeholder count as having no map.
        if (map == null || NullMap.INSTANCE.equals(map)) {
            throw new ProgrammingError("map == null");
        }
        if (heatmapTypeName == null) {
            throw new ProgrammingError("map == null");
        }

        // The localized format gets the heatmap type name as argument 0 and the map name as
        // argument 1.
        String headerFormat = Messages.getString("HeatmapReportElement.mapSectionTitleFormat");
        String headerText = MessageFormat.format(headerFormat, heatmapTypeName, map.getName());

        builder.startSectionWithoutNumbering(headerText);
        appendBody(builder);
        builder.endSection();

        // The page break comes after the section, so whatever is appended next starts on a new
        // page.
        builder.newPage();
    }

    protected void appendBody(ReportPresentationBuilder builder) {
        builder.appendHeatmapImage(map, heatmapTypeName);
    }

    @Override
    public int getNumberOfHeatmaps() {
        return 1;
    }

    public String getName() {
        return heatmapTypeName;
    }

    public Map getMap() {
        return map;
    }
}
