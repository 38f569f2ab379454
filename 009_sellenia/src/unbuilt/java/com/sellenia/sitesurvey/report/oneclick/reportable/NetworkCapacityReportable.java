/*
 * Appends a network configuration summary to the main document part of a docx package: a page
 * break, a bold heading and then a five-row, four-column table. The first column holds localized
 * row labels. The other three hold one column each for the 2.4, 5 and 6 GHz bands, filled with
 * data tags rather than literal values. Cells are collected in a TemplateTableBuilder and reach
 * the document only when buildAndAdd runs at the end, so the table follows the heading. No if or
 * loop tags are written, so this section's output is unconditional.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableBuilder;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableCell;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class NetworkCapacityReportable extends AbstractReportable {

    public static final String NAME = Messages.getString("NetworkConfiguration.ReportListingTitle");

    public NetworkCapacityReportable() {
        // No children are given, and the third constructor argument is passed as true.
        super(NAME, Collections.emptyList(), true);
    }

    @Override
    public void doReport(ReportSettings settings,
                         TemplateBuilderHelper helper,
                         WordprocessingMLPackage pkg,
                         Map map) throws TemplateBuilderException {

        final MainDocumentPart main = pkg.getMainDocumentPart();

        // The page break comes before the heading, so the heading opens the new page.
        TemplateTools.addParagraphWithBreak(pkg, pkg.getMainDocumentPart(), STBrType.PAGE, null, null);

        // The heading text comes from the message bundle, in the bold 16 style.
        TemplateTools.addParagraphWithText(pkg, main,
            Messages.getString("NetworkConfiguration.NetworkConfigurationDialogTitle"),
            JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);

        // prepare a table and adjust widths
        final TemplateTableBuilder table = new TemplateTableBuilder(settings.getPageType(), JcEnumeration.CENTER,
                STBorder.SINGLE, Percentage.fromPercents(100.0),
                new Percentage[]{Percentage.fromPercents(40.0), Percentage.fromPercents(20.0),
                    Percentage.fromPercents(20.0), Percentage.fromPercents(20.0)});

        // Add row 1
        table.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            null, JcEnumeration.CENTER, TemplateTools.HELVETICA_PLAIN_12))));
        // Row 0 starts with an empty corner cell whose paragraph has null text, followed by the
        // band headers. The first index is the column and matches the widths array, so 1, 2 and 3
        // are the three 20% columns. The band labels are literal text and are not localized.
        table.add(new TemplateTableCell(1, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            "2.4 GHz", JcEnumeration.CENTER, TemplateTools.HELVETICA_PLAIN_12))));
        table.add(new TemplateTableCell(2, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            "5 GHz", JcEnumeration.CENTER, TemplateTools.HELVETICA_PLAIN_12))));
        table.add(new TemplateTableCell(3, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            "6 GHz", JcEnumeration.CENTER, TemplateTools.HELVETICA_PLAIN_12))));

        // Add row 2
        table.add(new TemplateTableCell(0, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            Messages.getString("NetworkConfiguration.MinimumDataRate"), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_12))));
        // Row 1 pairs the localized minimum data rate label with one band-specific tag per column,
        // suffixed -2, -5 and -6 for the 2.4, 5 and 6 GHz columns.
        table.add(new TemplateTableCell(1, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-min-rate-2")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(2, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-min-rate-5")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(3, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-min-rate-6")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));

        // Add row 3
        table.add(new TemplateTableCell(0, 2, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            Messages.getString("NetworkConfiguration.NumberOfSSIDsPart1"), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_12))));
        // The SSID counts follow the same per-band suffix pattern as the data rates.
        table.add(new TemplateTableCell(1, 2, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-ssid-count-2")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(2, 2, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-ssid-count-5")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(3, 2, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-ssid-count-6")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));

        // Add row 4
        table.add(new TemplateTableCell(0, 3, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            Messages.getString("NetworkConfiguration.MaxAssociatedClients"), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_12))));
        // The max clients row uses one tag, network-conf-max-clients, in all three band columns,
        // so each column shows the same value.
        table.add(new TemplateTableCell(1, 3, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-max-clients")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(2, 3, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-max-clients")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(3, 3, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-max-clients")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));

        // Add row 5
        table.add(new TemplateTableCell(0, 4, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            Messages.getString("NetworkConfiguration.RTSCTSTitle"), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_12))));
        // The rts-cts row likewise repeats one tag in every band column.
        table.add(new TemplateTableCell(1, 4, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-rts-cts")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(2, 4, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-rts-cts")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));
        table.add(new TemplateTableCell(3, 4, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("network-conf-rts-cts")),
            JcEnumeration.CENTER, TemplateTools.HELVETICA_BOLD_12))));

        // Appends the finished 5 by 4 table after the heading. Column widths of 40, 20, 20 and 20
        // percent add up to the full 100% table width. Values use the bold 12 style and labels the
        // plain 12 style.
        table.buildAndAdd(pkg);
    }

}
