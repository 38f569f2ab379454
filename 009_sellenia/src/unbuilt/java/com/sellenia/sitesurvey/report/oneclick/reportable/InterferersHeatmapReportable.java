/*
 * Writes one interferer heatmap per band from getFreqBandsOrdered. Each is wrapped in an if tag on
 * has-interferers for that band and closed by an endif. This override replaces the parent's
 * separateBands branching, and the band label doubles as the interferers filter tag passed to the
 * visualization.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.heatmap.type.InterfererHeatmapType;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.HashMap;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;

public class InterferersHeatmapReportable extends GenericHeatmapReportable {
    public static final String NAME = InterfererHeatmapType.NAME;

    public InterferersHeatmapReportable() {
        super( NAME, false, true );
    }

    @Override
    public void doReport( ReportSettings reportSettings, TemplateBuilderHelper templateBuilderHelper, WordprocessingMLPackage wmlPackage, Map map ) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlPackage.getMainDocumentPart();

        for ( FrequencyBand frequencyBand : reportSettings.getFreqBandsOrdered() ) {
            // TWO maps to "2.4" and FIVE maps to "5"; every other band, including any unknown one,
            // maps to "6".
            String freqBandStr = frequencyBand.equals( FrequencyBand.TWO ) ? "2.4" : (frequencyBand.equals( FrequencyBand.FIVE ) ? "5" : "6");
            // Reuses the key "interferers" in the shared custom-tag map, so each iteration
            // replaces the previous band's filter before its own visualization is built.
            addCustomVisuTag( "interferers", TemplateTools.createTag("filter",
                                TemplateTools.createTag("include",
                                        TemplateTools.createTag("band", freqBandStr))));

            java.util.Map<String, Object> conditions = new HashMap<>();
            java.util.Map<String, Object> hasInterferersParams = new HashMap<>();

            hasInterferersParams.put( "band", freqBandStr );
            conditions.put( "has-interferers", hasInterferersParams );

            TemplateTools.addParagraphWithText(wmlPackage, mainDocumentPart,
                    TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if",
                            conditions))),
                    JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

            // Called inside this method's if/endif. Because addHasSignalsCondition is false, the
            // parent adds a nested if only when and/or conditions or the main-or flag have been
            // set on this object.
            doReportForBands( reportSettings, templateBuilderHelper, wmlPackage, map, Collections.singleton( frequencyBand ));

            TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                    TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("endif", TemplateTools.createTag() )) ),
                    JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );
        }
    }
}
