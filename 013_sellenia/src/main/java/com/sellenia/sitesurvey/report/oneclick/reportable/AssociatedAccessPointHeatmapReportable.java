/*
 * Builds the report section for the associated-access-point heatmap and follows it with a numbered
 * table of the user's own Wi-Fi access points. The constructor configures the inherited heatmap
 * logic: a has-signals condition, all selected bands in one visualization, and an "aps" overlay
 * filter. doReport then reuses the inherited condition builder so that one if/endif guard encloses
 * both the heatmap and the table. Template tags are written as JSON paragraphs in document order,
 * so the if paragraph must come before the content and the endif after it.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.survey.model.map.Map;

import java.util.Optional;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;

public class AssociatedAccessPointHeatmapReportable extends GenericHeatmapReportable {
    public AssociatedAccessPointHeatmapReportable() {
        super(AssociatedAccessPointHeatmapType.NAME, true, false);
        // The overlay keeps only access points owned by "my" with Wi-Fi radios, and labels them
        // with their number but without name, antennas or radios.
        addCustomVisuTag("aps", TemplateTools.createTag("filter",
                TemplateTools.createTag("include",
                        TemplateTools.createTag("owner", "my",
                                "radio-technology", "wifi")),
                "show-name", Boolean.FALSE.toString(),
                "show-antennas", Boolean.FALSE.toString(),
                "show-number", Boolean.TRUE.toString(),
                "show-radios", Boolean.FALSE.toString()));
        // With both settings, createConditions produces {"or": {"has-signals": {...}, "or":
        // {"has-association": {}}}}, which is never empty, so the guards in doReport are always
        // written.
        setMainConditionOr(true);
        setActiveOrConditional(new String[] {"has-association"});
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, Map map) throws TemplateBuilderException {
        MainDocumentPart documentPart = template.getMainDocumentPart();
        // For a single selected band the has-signals entry carries "band" as "2.4" for
        // FrequencyBand.TWO, else "5". For several bands it has no band entry.
        java.util.Map<String, Object> conditions = createConditions(settings.getFreqBands());
        if(conditions.isEmpty() == false) {
            TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", conditions))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
        // doReportForBands builds the same conditions again and writes its own inner if/endif
        // around the heatmap. The heatmap therefore sits inside two identical guards, while the
        // table below sits only in the outer one.
        super.doReportForBands(settings, helper, template, map, settings.getFreqBands());

        String loopStart = TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "networks"))));
        String loopEnd = TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "networks"))));

        // Each name cell loops over the access point's "networks", printing one value and a
        // newline per network: icon and technology, channel, MAC, SSID. The detail cells below
        // hold single values with no loop.
        String[] nameTemplates = new String[] {
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("radio-color-small-icon")) + TemplateTools.encloseInTag(TemplateTools.createDataTag("technology")) + TemplateTools.createNewlineTag() + loopEnd,
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("channel")) + TemplateTools.createNewlineTag() + loopEnd,
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("mac")) + TemplateTools.createNewlineTag() + loopEnd,
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("ssid")) + TemplateTools.createNewlineTag() + loopEnd
        };

        String[] detailsTemplates = new String[] {
                TemplateTools.encloseInTag(TemplateTools.createDataTag("radio-color-small-icon")) + TemplateTools.encloseInTag(TemplateTools.createDataTag("simulated-technology")),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("channel")),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("antenna-tx-power")),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("antenna-type"))
        };

        // Owner "my" and radio technology "wifi" repeat the selection of the "aps" overlay. The
        // second and fourth filter arguments are passed with no value.
        AccessPointTableBuilder.buildWithNumber(settings, template, Optional.of("my"), Optional.empty(), Optional.of("wifi"), Optional.empty(), nameTemplates, detailsTemplates, false);

        // Closes the outer guard opened above. The test repeats the one before the heatmap, so the
        // if and the endif are written together or not at all.
        if(conditions.isEmpty() == false) {
            TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
    }
}
