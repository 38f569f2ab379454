/*
 * Writes a Bluetooth device section for either the user's own devices or other devices, chosen by
 * a flag fixed at construction. doReport adds a page break and a floor-named heading, then one
 * conditional block for simulated devices. The block counts matching Bluetooth access points and,
 * when there is at least one, shows a numbered table listing each device's networks. Otherwise a
 * fallback message is shown. The conditional tags are written as separate paragraphs and must stay
 * in if/table/else/message/endif order.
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
import java.util.Collections;
import java.util.Optional;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBrType;

public class BluetoothDevicesByOwnerReportable extends AbstractReportable {

    /**
     * Chooses the title keys in the constructor and doReport, and the "my" or "other" owner value
     * in both the count filter and the table filter.
     */
    private boolean isMine;
    
    public BluetoothDevicesByOwnerReportable(boolean isMine) {
        // The section title is chosen by ownership, and the section has no children.
        super( Messages.getString(isMine ? 
                    "BluetoothDevicesReportElement.MyAccessPointsSectionTitle" :
                    "BluetoothDevicesReportElement.OtherAccessPointsSectionTitle"), Collections.emptyList(), false);
        this.isMine = isMine;
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap) throws TemplateBuilderException {

        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
 
        // The page break starts each owner's section on a new page.
        TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null );
        TemplateTools.addParagraphWithText(wmlp,  mainDocPart, 
                MessageFormat.format( Messages.getString( isMine ? 
                        "BluetoothDevicesReportElement.mySectionTitleFormat" : 
                        "BluetoothDevicesReportElement.otherSectionTitleFormat"), 
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), 
                JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);
        
        // Only the "simulated" type is reported. Its headline also embeds the floor-name data tag.
        add(settings, helper, wmlp, simulatedMap, 
                MessageFormat.format( Messages.getString( 
                        "BluetoothDevicesReportElement.simulatedSectionTitle" ), 
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), "simulated");
    }
    
    /**
     * Appends a headline and a conditional block for one access point type. The owner comes from
     * isMine, and the filter is always restricted to Bluetooth radios.
     */
    private void add(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wmlp, Map simulatedMap, String headline, String type) throws TemplateBuilderException {
        MainDocumentPart mainDocPart = wmlp.getMainDocumentPart();
        TemplateTools.addParagraphWithText(wmlp, 
                mainDocPart, headline, 
                JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_12);

        // The condition passes when more than 0 access points match the owner, the given type and
        // radio technology "bluetooth". For example, with no simulated Bluetooth devices of this
        // owner, only the fallback text remains.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("if", 
                        TemplateTools.createTag("count", 
                                TemplateTools.createTag("type", "aps", 
                                        "filter", TemplateTools.createTag("include", 
                                                TemplateTools.createTag("owner", isMine ? "my" : "other", 
                                                        "type", type,
                                                        "radio-technology", "bluetooth")), 
                                        "comparator", DocxComparator.GREATER.getPrimaryAlias(), 
                                        "compare-to", "0")))
                )), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

        String loopTagStart = TemplateTools.encloseInTag(TemplateTools.toJson( TemplateTools.createTag("loop-start", 
                TemplateTools.createTag("type", "networks"))));
        String loopTagEnd = TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("loop-end", 
                        TemplateTools.createTag("type", "networks"))));
        
                    
        // The array is sized for exactly two cells, filled at index 0 then 1 through idx. Adding a
        // column needs a larger size, or the extra store throws ArrayIndexOutOfBoundsException.
        String [] dataRowCells = new String[2];
        int idx = 0;
        dataRowCells[idx++] = loopTagStart 
                + TemplateTools.encloseInTag( TemplateTools.createDataTag("mac")) + TemplateTools.createNewlineTag() + loopTagEnd;
        dataRowCells[idx++] = loopTagStart
                + TemplateTools.encloseInTag( TemplateTools.createDataTag("ssid")) + TemplateTools.createNewlineTag() + loopTagEnd;
        
        // The summary array has the same fixed size of two, and its cells line up with the two
        // data columns.
        String [] summaryRowCells = new String[2];
        int sumIdx = 0;
        summaryRowCells[sumIdx++] = TemplateTools.encloseInTag( TemplateTools.createDataTag( helper.getAntennaTxPowerForSelectedPowerUnit()));
        summaryRowCells[sumIdx++] = TemplateTools.encloseInTag( TemplateTools.createDataTag("antenna-type"));

        // Owner, type and "bluetooth" repeat the count filter, so the table and the condition
        // select the same access points. Boolean.TRUE is passed as the fourth filter, and the
        // final flag is true.
        AccessPointTableBuilder.buildWithNumber(settings, wmlp, 
                Optional.of(isMine ? "my" : "other"), 
                Optional.of(type),
                Optional.of("bluetooth"),
                Optional.of(Boolean.TRUE),
                dataRowCells, 
                summaryRowCells, 
                true);

        // The else tag separates the table from the fallback message. The message is written as
        // plain Helvetica text, unlike the Courier control tags.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
                TemplateTools.createTag("else", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, 
                    Messages.getString("NoBluetoothDevicesReportElement.Text"), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);

        // Closes the conditional opened by the "if" paragraph written at the start of this method.
        TemplateTools.addParagraphWithText(wmlp, mainDocPart, TemplateTools.encloseInTag(TemplateTools.toJson( 
            TemplateTools.createTag("endif", TemplateTools.createTag())
            )), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
    }
    
}
