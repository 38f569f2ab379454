/*
 * Appends a conditional picture-notes section to the main document part of a docx package as a
 * series of paragraphs holding JSON template tags. An if tag that counts picture-notes against
 * zero opens the section and an endif tag closes it. Between them come a page break, a title
 * carrying the floor-name data tag, a sized visualization tag and a two-column table wrapped in
 * loop-start and loop-end tags. Each paragraph is appended in call order, so the order of calls in
 * doReport is the layout of the section.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.NoteTemplates;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableBuilder;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableCell;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Collections;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class MapNotesReportable extends AbstractReportable {

    public static final String NAME = Messages.getString("PictureNotesReportable.Name");

    public MapNotesReportable() {
        // An empty children list is passed, so all content comes from doReport.
        super(NAME, Collections.emptyList(), true);
    }

    @Override
    public void doReport(ReportSettings settings,
                         TemplateBuilderHelper helper,
                         WordprocessingMLPackage pkg,
                         Map map) throws TemplateBuilderException {

        // The if condition compares the picture-notes count with GREATER against the string "0",
        // so the block up to the matching endif is gated on at least one picture note.
        final MainDocumentPart main = pkg.getMainDocumentPart();

        // If block: picture notes
        TemplateTools.addParagraphWithText(pkg, main,
            TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("if",
                    TemplateTools.createTag("count",
                        TemplateTools.createTag("type", "picture-notes",
                            "comparator", DocxComparator.GREATER.getPrimaryAlias(),
                            "compare-to", "0"))))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

        // The page break is written after the if tag, so it sits inside the conditional block
        // rather than before it.
        TemplateTools.addParagraphWithBreak(pkg, pkg.getMainDocumentPart(), STBrType.PAGE, null, null);

        // The localized title format receives the enclosed floor-name data tag as its argument, so
        // the tag text lands wherever the format's placeholder is.
        TemplateTools.addParagraphWithText(pkg, main,
            MessageFormat.format(Messages.getString("PictureNotesReportable.TitleFormat"),
                TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))),
            JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);

        // This is a spacer paragraph with null text. The visualization that follows takes the full
        // document width and 80% of its height, each floored to an int and passed as a string. For
        // example, a width of 180.7 and a height of 250.0 give "180" and 250.0 × 0.8 = 200.0, so
        // "200".
        TemplateTools.addParagraphWithText(pkg, main, null, null, TemplateTools.HELVETICA_PLAIN_9);

        // Picture notes visualization sized to the page
        TemplateTools.addParagraphWithText(pkg, main,
            TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("visualization",
                TemplateTools.createTag("picture-notes",
                    TemplateTools.createTag("show-number", Boolean.TRUE.toString()),
                    "width-in-millis",
                    Integer.toString((int) Math.floor(settings.getPageType().getDocumentWidthInMillis())),
                    "height-in-millis",
                    Integer.toString((int) Math.floor(settings.getPageType().getDocumentHeightInMillis() * 0.8)))))),
            JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

        // This is a spacer between the visualization and the loop start.
        TemplateTools.addParagraphWithText(pkg, main, null, null, TemplateTools.HELVETICA_PLAIN_12);

        // prepare a table and adjust widths
        final TemplateTableBuilder table = new TemplateTableBuilder(settings.getPageType(), JcEnumeration.CENTER,
                STBorder.SINGLE, Percentage.fromPercents(100.0),
                new Percentage[]{Percentage.fromPercents(8.0), Percentage.fromPercents(92.0)});

        // Add header cell
        table.add(new TemplateTableCell(0, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            Messages.getString("PictureNotesReportable.ColumnHeaderNotes"), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_9))));

        // Add the cell that shows the picture note number
        table.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(pkg,
            TemplateTools.encloseInTag(TemplateTools.createDataTag("picture-note-number")), JcEnumeration.LEFT,
            TemplateTools.HELVETICA_PLAIN_9))));

        // Add the template to the table
        table.add(new TemplateTableCell(1, 1, 1, 1,
            NoteTemplates.getNotesTemplate(settings, pkg, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9)));

        // Add picture loop start tag
        TemplateTools.addParagraphWithText(pkg, main,
            TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "picture-notes")))),
            JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);

        // The table was filled before the loop-start paragraph was written, but buildAndAdd
        // appends it only now, which puts it after loop-start. Its 8% and 92% widths make up the
        // full 100% width. The first cell index runs over 0..1 to pick these columns, so the notes
        // template is at (1, 1), and the header and note number are in the 8% column.
        table.buildAndAdd(pkg);

        // This spacer follows the table and still lies inside the loop tags.
        TemplateTools.addParagraphWithText(pkg, main, null, null, TemplateTools.HELVETICA_PLAIN_12);
        // The loop is closed with the same picture-notes type value that loop-start uses.
        TemplateTools.addParagraphWithText(pkg, main,
            TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("loop-end",
                    TemplateTools.createTag("type", "picture-notes")))),
            JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);

        // This closes the if block opened at the start of the section; endif gets an argument-less
        // createTag().
        TemplateTools.addParagraphWithText(pkg, main,
            TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT,
            TemplateTools.COURIER_PLAIN_10);
    }

}
