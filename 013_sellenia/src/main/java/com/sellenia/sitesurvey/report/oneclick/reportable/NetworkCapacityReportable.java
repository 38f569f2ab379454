/*
 * Appends a network configuration section to the Word document being built with docx4j: a page
 * break, a bold heading, then a three-column table that compares the 2.4 GHz and 5 GHz bands. Each
 * row pairs a localized label with two band cells whose text is a data tag made by encloseInTag
 * and createDataTag. The table therefore holds tag text, not values read from the map. Cells are
 * queued in a TemplateTableBuilder and reach the document only when buildAndAdd runs, so every add
 * call has to happen before that call.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.*;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableBuilder;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableCell;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class NetworkCapacityReportable extends AbstractReportable {

    /**
     * Resolved once during class initialization, so later lookups under a different locale do not
     * change this title.
     */
    public static final String NAME =
            Messages.getString("NetworkConfiguration.ReportListingTitle");

    public NetworkCapacityReportable() {
        super(NAME,
                Collections.emptyList(),
                true);
    }

    /**
     * Writes in document order: the page break, then the heading, then the table, each appended
     * after the previous one in the main document part.
     */
    @Override
    public void doReport(ReportSettings reportSettings,
            TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp,
            Map map) throws TemplateBuilderException {

        final MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        // The page break comes first so that the heading always starts on a new page; the break
        // paragraph gets no alignment and no style.
        addParagraphWithBreak(wmlp,
            wmlp.getMainDocumentPart(),
            STBrType.PAGE,
            null,
            null);

        // The heading uses the dialog title key rather than NAME, which is read from the listing
        // title key, so the two texts can differ.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            Messages.getString("NetworkConfiguration.NetworkConfigurationDialogTitle"),
            JcEnumeration.LEFT,
            HELVETICA_BOLD_16);

        // Column widths 40 + 30 + 30 add up to 100 percent of a table that spans the full width of
        // the report's page type. In the cells below, the first index runs 0 to 2, one value per
        // width, and the second runs 0 to 5 over six rows.
        final TemplateTableBuilder builder = new TemplateTableBuilder(
            reportSettings.getPageType(),
            JcEnumeration.CENTER,
            STBorder.SINGLE,
            Percentage.fromPercents(100),
            new Percentage[] {
                    Percentage.fromPercents(40),
                    Percentage.fromPercents(30),
                    Percentage.fromPercents(30)
            });

        // In the header row the corner cell is a paragraph with null text, so it stays blank above
        // the label column, while the next two cells name the bands.
        builder.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                null,
                JcEnumeration.CENTER,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(1, 0, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                "2.4 GHz",
                JcEnumeration.CENTER,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(2, 0, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                "5 GHz",
                JcEnumeration.CENTER,
                HELVETICA_PLAIN_12))));

        // Body rows put a plain, left-aligned label in the first column and bold, centered tags in
        // the band columns. The tag names end in -2 or -5 to match the band.
        builder.add(new TemplateTableCell(0, 1, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                Messages.getString("NetworkConfiguration.MinimumDataRate"),
                JcEnumeration.LEFT,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(1, 1, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-min-rate-2")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));
        builder.add(new TemplateTableCell(2, 1, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-min-rate-5")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));

        builder.add(new TemplateTableCell(0, 2, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                Messages.getString("NetworkConfiguration.BandSteering"),
                JcEnumeration.LEFT,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(1, 2, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-band-steering-2")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));
        builder.add(new TemplateTableCell(2, 2, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-band-steering-5")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));

        builder.add(new TemplateTableCell(0, 3, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                Messages.getString("NetworkConfiguration.NumberOfSSIDsPart1"),
                JcEnumeration.LEFT,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(1, 3, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-ssid-count-2")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));
        builder.add(new TemplateTableCell(2, 3, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-ssid-count-5")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));

        builder.add(new TemplateTableCell(0, 4, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                Messages.getString("NetworkConfiguration.MaxAssociatedClients"),
                JcEnumeration.LEFT,
                HELVETICA_PLAIN_12))));
        // Unlike the rows above, this row and the RTS/CTS row put the same tag in both band
        // columns, so the two cells show one shared value.
        builder.add(new TemplateTableCell(1, 4, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-max-clients")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));
        builder.add(new TemplateTableCell(2, 4, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-max-clients")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));

        builder.add(new TemplateTableCell(0, 5, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                Messages.getString("NetworkConfiguration.RTSCTSTitle"),
                JcEnumeration.LEFT,
                HELVETICA_PLAIN_12))));
        builder.add(new TemplateTableCell(1, 5, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-rts-cts")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));
        builder.add(new TemplateTableCell(2, 5, 1, 1, Collections.singletonList(
            createParagraph(wmlp,
                encloseInTag(createDataTag("network-conf-rts-cts")),
                JcEnumeration.CENTER,
                HELVETICA_BOLD_12))));

        // Builds the table from every queued cell and appends it to the document after the heading
        // paragraph.
        builder.buildAndAdd(wmlp);
    }
}
