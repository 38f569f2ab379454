/*
 * Appends a picture notes section built from template tags, which are written as JSON text in
 * ordinary paragraphs. An if tag and an endif tag enclose a page break, a title naming the floor,
 * a picture-notes visualization sized to the page, and a notes table. Loop-start and loop-end tags
 * mark the table and a spacer for repetition per picture note. Tags and the table are emitted as
 * paragraphs one after another, so the order of these calls alone decides how they nest.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.*;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.NoteTemplates;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableBuilder;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableCell;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Collections;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class PictureNotesReportable extends AbstractReportable {

    public static final String NAME =
            Messages.getString("PictureNotesReportable.Name");

    public PictureNotesReportable() {
        super(NAME, Collections.emptyList(), true);
    }

    @Override
    public void doReport(ReportSettings reportSettings,
            TemplateBuilderHelper helper,
            WordprocessingMLPackage wmlp,
            Map map) throws TemplateBuilderException {

        final MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        // Opens the condition: the count of picture-notes items compared with GREATER against 0.
        // It has to be matched by the endif paragraph at the end.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            encloseInTag(toJson(createTag("if", createTag("count", createTag("type", "picture-notes", "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))) ),
            JcEnumeration.LEFT,
            COURIER_PLAIN_10);

        addParagraphWithBreak(wmlp,
            wmlp.getMainDocumentPart(),
            STBrType.PAGE,
            null,
            null);

        // MessageFormat inserts the floor-name data tag into the localized title pattern, so the
        // tag text lands wherever the pattern puts its placeholder.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            MessageFormat.format(
                Messages.getString("PictureNotesReportable.TitleFormat"),
                encloseInTag(createDataTag("floor-name"))),
            JcEnumeration.LEFT,
            HELVETICA_BOLD_16);

        // An empty paragraph adds spacing between the title and the visualization.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            null,
            null,
            HELVETICA_PLAIN_9);

        // Width is the page type's document width floored to an int, and height is 80 percent of
        // the document height, floored. For example, a width of 170.6 gives 170 and a height of
        // 250.0 gives 200. show-number is passed as a nested tag set to true.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            encloseInTag(toJson(createTag("visualization", createTag("picture-notes",
                createTag("show-number", Boolean.TRUE.toString()),
                "width-in-millis", Integer.toString((int) Math.floor(reportSettings.getPageType().getDocumentWidthInMillis())),
                "height-in-millis", Integer.toString((int) Math.floor(reportSettings.getPageType().getDocumentHeightInMillis() * 0.8)))))),
            JcEnumeration.LEFT,
            COURIER_PLAIN_10);

        addParagraphWithText(wmlp,
            mainDocumentPart,
            null,
            null,
            HELVETICA_PLAIN_12);

        // Two columns take 8 and 92 percent of a table that spans the full page width.
        final TemplateTableBuilder builder = new TemplateTableBuilder(
            reportSettings.getPageType(),
            JcEnumeration.CENTER,
            STBorder.SINGLE,
            Percentage.fromPercents(100),
            new Percentage[] {
                    Percentage.fromPercents(8),
                    Percentage.fromPercents(92)
            });

        // Coordinate (0,1) holds the notes column label, (0,0) the note number tag and (1,1) the
        // notes content from NoteTemplates. No cell is added at (1,0).
        builder.add(new TemplateTableCell(0, 1, 1, 1, Collections.singletonList(createParagraph(wmlp,
            Messages.getString("PictureNotesReportable.ColumnHeaderNotes"),
            JcEnumeration.LEFT,
            HELVETICA_PLAIN_9))));

        builder.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(createParagraph(wmlp,
            encloseInTag(createDataTag("picture-note-number")),
            JcEnumeration.LEFT,
            HELVETICA_PLAIN_9))));

        builder.add(new TemplateTableCell(1, 1, 1, 1,
            NoteTemplates.getNotesTemplate(reportSettings, wmlp, JcEnumeration.LEFT, HELVETICA_PLAIN_9)));

        // loop-start is appended before buildAndAdd so that it comes before the table in the
        // document body. If it moved after that call, the table would sit outside the loop.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            encloseInTag(toJson(createTag("loop-start", createTag("type", "picture-notes")))),
            JcEnumeration.LEFT,
            HELVETICA_PLAIN_9);
        builder.buildAndAdd(wmlp);

        // This spacer sits inside the loop, so consecutive repeated tables are separated by an
        // empty paragraph.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            null,
            null,
            HELVETICA_PLAIN_12);

        addParagraphWithText(wmlp,
            mainDocumentPart,
            encloseInTag(toJson(createTag("loop-end", createTag("type", "picture-notes")))),
            JcEnumeration.LEFT,
            HELVETICA_PLAIN_9);

        // Closes the if tag opened at the top of the section, using an empty tag body.
        addParagraphWithText(wmlp,
            mainDocumentPart,
            encloseInTag(toJson(createTag("endif", createTag()))),
            JcEnumeration.LEFT,
            COURIER_PLAIN_10);

    }
}
