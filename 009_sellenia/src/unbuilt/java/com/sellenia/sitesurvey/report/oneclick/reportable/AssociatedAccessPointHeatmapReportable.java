/*
 * Builds the associated access point heatmap section, followed by a numbered table of the user's
 * own Wi-Fi access points. The constructor configures the inherited heatmap state once. It adds an
 * "aps" visualization entry filtered to owner "my" and Wi-Fi, shown by number only, and sets
 * OR-style conditions on "has-association". doReport builds conditions from the selected frequency
 * bands and, when there are any, wraps both the heatmaps and the table in an if/endif pair. The
 * table therefore appears only under the same conditions as the heatmaps.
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
        // Registers the access point overlay for this heatmap's visualization. Names, antennas and
        // radios are hidden, and numbers are shown so the map can be matched against the table
        // rows.
        addCustomVisuTag("aps", 
                TemplateTools.createTag("filter", 
                        TemplateTools.createTag("include", 
                                TemplateTools.createTag("owner", "my", 
                                                        "radio-technology", "wifi")), 
                        "show-name", Boolean.FALSE.toString(),
                        "show-antennas", Boolean.FALSE.toString(),
                        "show-number", Boolean.TRUE.toString(),
                        "show-radios", Boolean.FALSE.toString()));
        // The OR mode and the has-association key are stored in the superclass. They are set here
        // once, before any doReport call runs createConditions.
        setMainConditionOr(true);
        setActiveOrConditional(new String[]{"has-association"});
    }
    
    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap) throws TemplateBuilderException {
        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
        // The conditions depend on the selected bands. An empty map means nothing is wrapped, and
        // the content is written unconditionally.
        java.util.Map<String, Object> heatmapConditions = createConditions(settings.getFreqBands());
        if (!heatmapConditions.isEmpty()) {
            TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                    TemplateTools.createTag("if", heatmapConditions))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        } 
        // The heatmap content for each selected band is written by the superclass between the if
        // and endif paragraphs.
        super.doReportForBands(settings, helper, wmlp, simulatedMap, settings.getFreqBands());
        String loopTagStart = TemplateTools.encloseInTag(TemplateTools.toJson( TemplateTools.createTag("loop-start", 
                TemplateTools.createTag("type", "networks"))));
        String loopTagEnd = TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("loop-end", 
                        TemplateTools.createTag("type", "networks"))));
        // The first column puts the radio color icon before the technology, so each network line
        // can be matched to its color on the heatmap.
        String [] dataRowCells = {
                loopTagStart 
                        + TemplateTools.encloseInTag(TemplateTools.createDataTag("radio-color-small-icon"))
                        + TemplateTools.encloseInTag(TemplateTools.createDataTag("technology")) 
                        + TemplateTools.createNewlineTag() 
                        + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("channel")) + TemplateTools.createNewlineTag() + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("mac")) + TemplateTools.createNewlineTag() + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("ssid")) + TemplateTools.createNewlineTag() + loopTagEnd
        };

        // The summary row also leads with the color icon. Its transmit power column uses the data
        // tag name the helper gives for the selected power unit.
        String [] summaryRowCells = {
                TemplateTools.encloseInTag( TemplateTools.createDataTag("radio-color-small-icon")) 
                        + TemplateTools.encloseInTag( TemplateTools.createDataTag("simulated-technology")),
                TemplateTools.encloseInTag( TemplateTools.createDataTag("channel")),
                TemplateTools.encloseInTag( TemplateTools.createDataTag(helper.getAntennaTxPowerForSelectedPowerUnit())),
                TemplateTools.encloseInTag( TemplateTools.createDataTag("antenna-type"))
        };
        // Owner "my" and "wifi" repeat the filter on the visualization overlay, so the table lists
        // the same access points shown on the map. The type and the fourth filter are left empty,
        // and the final flag is false.
        AccessPointTableBuilder.buildWithNumber(settings, wmlp, 
                Optional.of("my"), 
                Optional.empty(),
                Optional.of("wifi"),
                Optional.empty(),
                dataRowCells, 
                summaryRowCells,
                false);
        // This repeats the test used for the opening "if". The map is not changed in between, so
        // an endif is written exactly when an if was written.
        if (!heatmapConditions.isEmpty()) {
            TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag( TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
    }

    
}
