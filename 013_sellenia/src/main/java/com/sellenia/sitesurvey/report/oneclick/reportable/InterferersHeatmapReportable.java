/*
 * Writes one interferer heatmap per selected band, each guarded by a has-interferers test for that
 * band. For each band, in settings order, it updates the inherited "interferers" visualization
 * filter, then writes the if tag, the heatmap via doReportForBands, and the endif. The filter must
 * be set before doReportForBands because the helper receives customVisuTags in that call.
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
    public final static String NAME = InterfererHeatmapType.NAME;

    public InterferersHeatmapReportable() {
        // No has-signals condition and no other conditions are configured, so the inherited guard
        // stays empty and only the guard written here applies.
        super(NAME, false, true);
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, Map map) throws TemplateBuilderException {
        MainDocumentPart documentPart = template.getMainDocumentPart();
        for (FrequencyBand freqBand : settings.getFreqBandsOrdered()) {
            // FrequencyBand.TWO maps to "2.4" and any other band to "5", the same band strings
            // that createConditions uses.
            String freqBandValue = freqBand.equals(FrequencyBand.TWO) ? "2.4" : "5";
            // The same key is used on every iteration, so each band's filter replaces the previous
            // band's before its heatmap is built.
            addCustomVisuTag("interferers", TemplateTools.createTag("filter",
                    TemplateTools.createTag("include", TemplateTools.createTag("band", freqBandValue))));
            {
                HashMap<String, Object> conditions = new HashMap<>();
                {
                    HashMap<String, String> condition = new HashMap<>();
                    condition.put("band", freqBandValue);
                    conditions.put("has-interferers", condition);
                }
                // The test is {"has-interferers": {"band": value}}, so each band's heatmap depends
                // only on that band's interferers.
                TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", conditions))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
            }

            doReportForBands(settings, helper, template, map, Collections.singleton(freqBand));

            // Closes the per-band guard, so every iteration writes exactly one if and one endif.
            TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
    }
}
