/*
 * Writes a floor's access point section for either own ("my") or other access points, as chosen at
 * construction, with a simulated subsection followed by a measured one. Each subsection wraps an
 * AccessPointTableBuilder Wi-Fi table with notes in an if/else/endif, which shows a
 * no-access-points text when the count is zero. The radio cells either loop over the networks,
 * showing technology, channel, MAC and SSID, or show the technology, channel, transmit power and
 * antenna labels, as addRadioCells' measured-radio count decides.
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

/**
 * Generates the floor-specific listing of access points
 */
public class AccessPointsByOwnerReportable extends AbstractReportable {

    
    /**
     * Selects both the title message keys and the owner filter value, "my" or "other".
     */
    private boolean isMine;

    public AccessPointsByOwnerReportable(boolean isMine) {
        // The title key depends on ownership, and the list of child reportables is empty.
        super(Messages.getString(isMine ? "AccessPointsReportElement.MyAccessPointsSectionTitle" : "AccessPointsReportElement.OtherAccessPointsSectionTitle"), Collections.emptyList(), false);
        this.isMine= isMine;
    }
    
    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage wordPackage, Map map) throws TemplateBuilderException {
        MainDocumentPart documentPart= wordPackage.getMainDocumentPart();
        TemplateTools.addParagraphWithBreak(wordPackage, documentPart, STBrType.PAGE, null, null);
        // The floor-name data tag is put into the ownership-specific title format and filled in
        // later.
        String sectionTitle= MessageFormat.format(Messages.getString(isMine ? "AccessPointsReportElement.mySectionTitleFormat" : "AccessPointsReportElement.otherSectionTitleFormat"), TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")));
        TemplateTools.addParagraphWithText(wordPackage, documentPart, sectionTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);
        
        String simulatedSectionTitle= MessageFormat.format(Messages.getString("AccessPointsReportElement.simulatedSectionTitle"), TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")));
        // The simulated subsection is written before the measured one, and this order is their
        // order in the document.
        add(settings, helper, wordPackage, map, simulatedSectionTitle, "simulated");
        
        String measuredSectionTitle= MessageFormat.format(Messages.getString("AccessPointsReportElement.measuredSectionTitle"), TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name")));
        add(settings, helper, wordPackage, map, measuredSectionTitle, "measured");
    }

    private void add(ReportSettings settings, TemplateBuilderHelper builderHelper, WordprocessingMLPackage wordPackage, Map map, String sectionTitle, String radioType) throws TemplateBuilderException {
        MainDocumentPart documentPart= wordPackage.getMainDocumentPart();
        TemplateTools.addParagraphWithText(wordPackage, documentPart, sectionTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_12);
        
        // Counts Wi-Fi access points of this owner and radio type; the table below also filters on
        // on-map "true". The if stays open until the endif written at the end of this method.
        String ifStartTagForOwnedAps= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", TemplateTools.createTag("count", TemplateTools.createTag("type", "aps", "filter", TemplateTools.createTag("include", TemplateTools.createTag("owner", isMine ? "my" : "other", "type", radioType, "radio-technology", "wifi")), "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))));
        TemplateTools.addParagraphWithText(wordPackage, documentPart, ifStartTagForOwnedAps, JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        
        String networkLoopStartTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "networks"))));
        String networkLoopEndTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "networks"))));
        String technologyTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("technology"));
        String channelTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("channel"));
        String macTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("mac"));
        String ssidTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("ssid"));
        // Four templates match the four radio columns that the Wi-Fi layout in addRadioCells
        // requires.
        String[] cellTemplates= new String[4];
        // Each template loops over the networks and prints one field followed by a newline tag.
        // Two networks therefore give two lines in the cell.
        cellTemplates[0]= new StringBuilder().append(networkLoopStartTag).append(technologyTag).append(TemplateTools.createNewlineTag()).append(networkLoopEndTag).toString();
        cellTemplates[1]= new StringBuilder().append(networkLoopStartTag).append(channelTag).append(TemplateTools.createNewlineTag()).append(networkLoopEndTag).toString();
        cellTemplates[2]= new StringBuilder().append(networkLoopStartTag).append(macTag).append(TemplateTools.createNewlineTag()).append(networkLoopEndTag).toString();
        cellTemplates[3]= new StringBuilder().append(networkLoopStartTag).append(ssidTag).append(TemplateTools.createNewlineTag()).append(networkLoopEndTag).toString();

        String[] cellLabels= new String[4];
        cellLabels[0]= TemplateTools.encloseInTag(TemplateTools.createDataTag("simulated-technology"));
        cellLabels[1]= TemplateTools.encloseInTag(TemplateTools.createDataTag("channel"));
        // The data tag name comes from the helper and depends on the selected power unit.
        cellLabels[2]= TemplateTools.encloseInTag(TemplateTools.createDataTag(builderHelper.getAntennaTxPowerForSelectedPowerUnit()));
        cellLabels[3]= TemplateTools.encloseInTag(TemplateTools.createDataTag("antenna-type"));

        // Radio technology is fixed to "wifi", so the five-column layout is used. On-map is fixed
        // to true, and the notes section is always added.
        AccessPointTableBuilder.buildWithNumber(settings, wordPackage, Optional.of(isMine ? "my" : "other"), Optional.of(radioType),  Optional.of("wifi"), Optional.of(Boolean.TRUE), cellTemplates, cellLabels, true);

        String elseTagForOwnedAps= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("else", TemplateTools.createTag())));
        // The else branch holds the no-access-points text, which is shown when the count is zero.
        TemplateTools.addParagraphWithText(wordPackage, documentPart, elseTagForOwnedAps, JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        TemplateTools.addParagraphWithText(wordPackage, documentPart, Messages.getString("NoAccessPointsReportElement.Text"), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        
        String endIfTagForOwnedAps= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag())));
        // Closes the ownership count if, so the next subsection starts outside it.
        TemplateTools.addParagraphWithText(wordPackage, documentPart, endIfTagForOwnedAps, JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        
    }

}
