/*
 * Adds a Bluetooth-device section for one floor, covering devices owned either by "my" or by
 * "other"; the constructor picks which one. doReport starts a new page, writes the owner-specific
 * heading, then delegates to add for the "simulated" device type. add writes a subheading and an
 * if/else/endif block of template tags. When the count of matching Bluetooth access points is
 * above zero, a numbered device table is emitted; otherwise a localized no-devices message is. The
 * owner flag drives the title keys, the count filter and the table filter.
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
     * Set only by the constructor. It selects the owner value ("my" or "other") and the message
     * keys used for both titles and filters.
     */
    private boolean isMine;

    public BluetoothDevicesByOwnerReportable(boolean isMine) {
        // The title passed to the superclass is chosen from the localized messages by owner.
        super(Messages.getString(isMine ? "BluetoothDevicesReportElement.MyAccesssPointsSectionTitle" : "BluetoothDevicesReportElement.OtherAccessPointsSectionTitle"), Collections.emptyList(), false);
        this.isMine = isMine;
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, Map map) throws TemplateBuilderException {
        MainDocumentPart documentPart = template.getMainDocumentPart();
        // The page break comes first, so the section heading begins a new page.
        TemplateTools.addParagraphWithBreak(template, documentPart, STBrType.PAGE, null, null);
        // The localized format receives one argument, a floor-name data tag, which is left for the
        // template engine to fill with the floor.
        TemplateTools.addParagraphWithText(template, documentPart, MessageFormat.format(Messages.getString(isMine ? "BluetoothDevicesReportElement.mySectionTitleFormat" : "BluetoothDevicesReportElement.otherSectionTitleFormat"),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);
        // Only the "simulated" device type is reported. The type string is forwarded to both the
        // count condition and the table filter in add.
        add(settings, helper, template, map, MessageFormat.format(Messages.getString("BluetoothDevicesReportElement.simulatedSectionTitle"),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))), "simulated");
    }

    /**
     * Emits a self-contained if/else/endif block. Its paragraphs must be written in this order
     * because the template tags are read by their position in the document.
     */
    private void add(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, Map map, String sectionTitle, String deviceType) throws TemplateBuilderException {
        MainDocumentPart documentPart = template.getMainDocumentPart();

        TemplateTools.addParagraphWithText(template, documentPart, sectionTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_12);

        // The test counts "aps" whose filter includes the given owner, device type and bluetooth
        // radio technology, and compares that count with GREATER against "0". The table is used
        // when at least one such device exists.
        TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if",
                TemplateTools.createTag("count",
                        TemplateTools.createTag("type", "aps", "filter",
                                TemplateTools.createTag("include",
                                        TemplateTools.createTag("owner", isMine ? "my" : "other",
                                                "type", deviceType,
                                                "radio-technology", "bluetooth")),
                                "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0"))))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

        // devices table
        String loopStart = TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "networks"))));
        String loopEnd = TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "networks"))));
        // Each name cell loops over the device's networks, printing MAC and then SSID one line per
        // network. The detail cells show TX power and antenna type once.
        String[] nameTemplates = new String[] {
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("mac")) + TemplateTools.createNewlineTag() + loopEnd,
                loopStart + TemplateTools.encloseInTag(TemplateTools.createDataTag("ssid")) + TemplateTools.createNewlineTag() + loopEnd
        };

        String[] detailsTemplates = new String[] {
                TemplateTools.encloseInTag(TemplateTools.createDataTag("antenna-tx-power")),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("antenna-type"))
        };

        // Owner, device type and "bluetooth" mirror the count condition above, so the table and
        // the if test select the same devices.
        AccessPointTableBuilder.buildWithNumber(settings, template, Optional.of(isMine ? "my" : "other"), Optional.of(deviceType), Optional.of("bluetooth"), Optional.of(Boolean.TRUE), nameTemplates, detailsTemplates, true);
        // Everything between else and endif is used when the count is zero: here just the
        // localized no-devices text.
        TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("else", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        TemplateTools.addParagraphWithText(template, documentPart, Messages.getString("NoBluetoothDevicesReportElement.Text"), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        // Closes the block opened before the table. Without it the if tag would be left
        // unterminated.
        TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
    }
}
