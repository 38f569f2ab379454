/*
 * Writes a section listing measured access points that have no position on the map. It starts with
 * a page break and a heading, then writes two subsections, first for owner "my" and then for owner
 * "other". Each subsection is a template conditional: an "if" tag that counts matching access
 * points, then a numbered access point table, then an "else" tag with a fallback message, then
 * "endif". The paragraphs are appended in exactly that order, so the tags pair up when the
 * template is later filled.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBrType;

public class AccessPointsWithoutPositionReportable extends AbstractReportable {

    /**
     * The localized section name is read once, at class initialization.
     */
    public static final String NAME = Messages.getString("AccessPointsWithoutPosition.SectionTitle");

    public AccessPointsWithoutPositionReportable(List<Reportable> children) {
        super(NAME, children, true);
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap) throws TemplateBuilderException {
        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
        TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null );
        // The title format is filled with the measured-access-points text. The same format is
        // reused below for the two owner subsections.
        TemplateTools.addParagraphWithText(wmlp,  mainDocPart, MessageFormat.format(Messages.getString("AccessPointsWithoutPositionReportElement.TitleFormat"), 
                Messages.getString("AccessPointsWithoutPositionReportElement.MeasuredAccessPointsText")), JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);

        // "my" is written before "other", and this call order fixes the order of the subsections
        // in the document.
        add(settings, helper, wmlp, simulatedMap,
            MessageFormat.format(Messages.getString("AccessPointsWithoutPositionReportElement.TitleFormat"), 
                    Messages.getString("AccessPointsWithoutPositionReportElement.MyAccessPointsText")), 
            "my");
        add(settings, helper, wmlp, simulatedMap,
            MessageFormat.format(Messages.getString("AccessPointsWithoutPositionReportElement.TitleFormat"), 
                    Messages.getString("AccessPointsWithoutPositionReportElement.OtherAccessPointsText")), 
            "other");
    }

    /**
     * Appends one conditional block for the given owner type. The block is a bold 12-point
     * headline, then the if/table/else/message/endif paragraphs. The headline sits outside the
     * conditional, so it appears even when no access point matches.
     */
    private void add(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap, String headline, String ownerType) throws TemplateBuilderException {
        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, headline, JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_12);

        // The condition counts "aps" whose owner is the given type, whose type is "measured" and
        // whose on-map flag is false, and passes when that count is greater than 0. For example,
        // with owner "my" and zero such access points, only the else message remains. Control tags
        // use Courier 10 to set them apart from the body text.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("if", 
                        TemplateTools.createTag("count", 
                                TemplateTools.createTag("type", "aps", 
                                        "filter", TemplateTools.createTag("include", 
                                                TemplateTools.createTag("owner", ownerType, 
                                                        "type", "measured",
                                                        "on-map", Boolean.FALSE.toString())), 
                                        "comparator", DocxComparator.GREATER.getPrimaryAlias(), 
                                        "compare-to", "0")))
                )), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        // Each data cell is wrapped in this loop-start and loop-end pair over "networks". One
        // access point row therefore lists that field for every network, with a newline tag after
        // each.
        String loopTagStart = TemplateTools.encloseInTag(TemplateTools.toJson( TemplateTools.createTag("loop-start", 
                TemplateTools.createTag("type", "networks"))));
        String loopTagEnd = TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("loop-end", 
                        TemplateTools.createTag("type", "networks"))));
        
                    
        // There are four per-network columns: technology, channel, mac and ssid. They must line up
        // with the four summary cells below.
        String [] dataRowCells = {
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("technology")) + TemplateTools.createNewlineTag() + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("channel")) + TemplateTools.createNewlineTag() + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("mac")) + TemplateTools.createNewlineTag() + loopTagEnd,
                loopTagStart + TemplateTools.encloseInTag( TemplateTools.createDataTag("ssid")) + TemplateTools.createNewlineTag() + loopTagEnd
        };
        // The per-access-point summary row. The transmit power column uses whichever data tag name
        // the helper returns for the selected power unit.
        String [] summaryRowCells = {
                TemplateTools.encloseInTag( TemplateTools.createDataTag("simulated-technology")),
                TemplateTools.encloseInTag( TemplateTools.createDataTag("channel")),
                TemplateTools.encloseInTag( TemplateTools.createDataTag(helper.getAntennaTxPowerForSelectedPowerUnit())),
                TemplateTools.encloseInTag( TemplateTools.createDataTag("antenna-type"))
        };
        // The owner and "measured" values repeat those in the count condition above. The remaining
        // filter is left empty, Boolean.FALSE is passed and the final flag is true.
        AccessPointTableBuilder.buildWithNumber(settings, wmlp, 
                Optional.of(ownerType), 
                Optional.of("measured"),
                Optional.empty(),
                Optional.of(Boolean.FALSE),
                dataRowCells, 
                summaryRowCells, true);

        // The else tag must come after the table and before the fallback message, so the message
        // shows only when the count condition fails.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("else", TemplateTools.createTag())
                )), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, 
                Messages.getString("NoAccessPointsReportElement.Text"), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        // Closes the conditional opened by the "if" paragraph written at the start of this method.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("endif", TemplateTools.createTag())
                )), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

    }

 
}
