/*
 * Writes the survey-bookmarks section of a one-click report into a Word package as template text,
 * not final content: paragraphs hold JSON tags and data tags that are filled in later. doReport
 * appends, in order, an if-count guard, a page break, a title with the floor name, a full-width
 * bookmark visualization, and then a loop over bookmarks. The body of that loop is a four-row,
 * three-column table built with TemplateTableBuilder. The tags open and close in nested pairs:
 * if/endif, loop-start/loop-end, and smaller if/endif pairs inside one table cell. The order of
 * the append calls therefore carries the template's structure and must be kept.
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
import java.util.List;

import org.jvnet.jaxb2_commons.ppp.Child;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class SurveyBookmarksReportable extends AbstractReportable {

    /**
     * Display name read from the message bundle once, when the class is initialised, and handed to
     * the superclass by the constructor.
     */
    public static final String NAME = Messages
            .getString("SurveyBookmarksReportable.Name"); //$NON-NLS-1$

    public SurveyBookmarksReportable() {
        // Passes the localized name and an empty, immutable list to the superclass.
        super(NAME, Collections.emptyList(), false);
    }

    /**
     * Every paragraph here is appended to the end of the main document part, so content the caller
     * wrote earlier stays before this section and anything written later follows the closing
     * endif.
     */
    @Override
    public void doReport(ReportSettings reportSettings,
            TemplateBuilderHelper builderHelper, WordprocessingMLPackage wmlp,
            Map map) throws TemplateBuilderException {

        MainDocumentPart mainPart = wmlp.getMainDocumentPart();
        // Opens the guard around the whole section: an if tag whose count condition compares the
        // number of survey-bookmarks with 0 using the GREATER comparator's primary alias, closed
        // by the endif appended last.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if",
                        TemplateTools.createTag("count", TemplateTools.createTag("type",
                                "survey-bookmarks", "comparator",
                                DocxComparator.GREATER.getPrimaryAlias(), "compare-to",
                                "0"))))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);

        // The page break is appended after the if tag, so it falls inside the guarded region
        // rather than before it.
        TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(),
                STBrType.PAGE, null, null);
        // MessageFormat fills argument {0} of the localized TitleFormat pattern with the enclosed
        // floor-name data tag.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                MessageFormat.format(Messages
                        .getString("SurveyBookmarksReportable.TitleFormat"), //$NON-NLS-1$
                        TemplateTools.encloseInTag(TemplateTools
                                .createDataTag("floor-name"))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_16);
        // Empty spacer paragraph; null text and null alignment are passed straight to
        // TemplateTools.
        TemplateTools.addParagraphWithText(wmlp, mainPart, null,
                (JcEnumeration) null, TemplateTools.HELVETICA_PLAIN_12);

        // Overview visualization with bookmark numbers shown. Width is the document width floored
        // to an int, and height is 80% of the document height floored; a width of 180.6 and a
        // height of 250 give "180" and "200". These strings have no fraction, unlike the image
        // widths in the table below, which use Double.toString.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                TemplateTools.encloseInTag(
                        TemplateTools.toJson(TemplateTools.createTag(
                                "visualization", TemplateTools.createTag("survey-bookmarks",
                                        TemplateTools.createTag("show-number",
                                                Boolean.TRUE.toString()),
                                        "width-in-millis",
                                        Integer.toString(
                                                (int) Math.floor(reportSettings.getPageType()
                                                        .getDocumentWidthInMillis())),
                                        "height-in-millis",
                                        Integer.toString((int) Math
                                                .floor(reportSettings.getPageType()
                                                        .getDocumentHeightInMillis() * 0.8)))))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addParagraphWithText(wmlp, mainPart, null,
                (JcEnumeration) null, TemplateTools.HELVETICA_PLAIN_12);

        // Start of the per-bookmark loop; the spacer paragraph and the table appended before the
        // loop-end tag form its body.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                TemplateTools.encloseInTag(
                        TemplateTools.toJson(TemplateTools.createTag("loop-start",
                                TemplateTools.createTag("type",
                                        "survey-bookmarks")))),
                (JcEnumeration) null, TemplateTools.HELVETICA_PLAIN_12);

        // Centred table with single borders at 100% of the width, split into columns of 15%, 42.5%
        // and 42.5%, which add up to 100.
        TemplateTableBuilder tbuilder = new TemplateTableBuilder(
                reportSettings.getPageType(), JcEnumeration.CENTER,
                STBorder.SINGLE, Percentage.fromPercents(100),
                new Percentage[] { Percentage.fromPercents(15),
                        Percentage.fromPercents(42.5),
                        Percentage.fromPercents(42.5) });

        // Taking the index arguments as column, row, column span and row span, the cells cover
        // each of the four rows exactly once across the three columns. Rows 0, 1 and 3 have a
        // narrow cell plus one cell spanning the two wide columns, while row 2 has three single
        // cells. This cell shows "#" followed by the bookmark-number data tag.
        tbuilder.add(new TemplateTableCell(0, 0, 1, 1, Collections
                .singletonList(TemplateTools.createParagraph(wmlp,
                        "#" + TemplateTools
                                .encloseInTag(TemplateTools.createDataTag(
                                        "survey-bookmark-number")),
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
        // Localized label for the frequency row; its value goes in the spanning cell added next.
        tbuilder.add(new TemplateTableCell(0, 1, 1, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp,
                        Messages.getString(
                                "SurveyBookmarksReportable.Frequency"), //$NON-NLS-1$
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
        // Frequency data tag, spanning columns 1 and 2 of row 1.
        tbuilder.add(new TemplateTableCell(1, 1, 2, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp,
                        TemplateTools.encloseInTag(TemplateTools.createDataTag(
                                "survey-bookmark-frequency")),
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
        // Label for row 2, whose two cells to the right hold the signals/spectrum/active-survey
        // paragraph and the density image.
        tbuilder.add(new TemplateTableCell(0, 2, 1, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp,
                        Messages.getString(
                                "SurveyBookmarksReportable.Bookmarks"), //$NON-NLS-1$
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
        // Empty cell spanning the rest of row 0 beside the number cell, so the row is complete; it
        // uses the 12-point font, unlike the 9-point labels.
        tbuilder.add(new TemplateTableCell(1, 0, 2, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp,
                        "", JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12))));
        // Label for the notes row.
        tbuilder.add(new TemplateTableCell(0, 3, 1, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp,
                        Messages.getString(
                                "SurveyBookmarksReportable.Notes"), //$NON-NLS-1$
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
        // Notes content comes from NoteTemplates as a list of children, using the same settings
        // and 9-point font, and fills the spanning cell of row 3 as returned.
        List<Child> paragraphs = NoteTemplates.getNotesTemplate(reportSettings,
                wmlp, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        tbuilder.add(new TemplateTableCell(1, 3, 2, 1, paragraphs));

        // One paragraph collects several runs separated by newline runs: a signals image, a
        // spectrum image guarded by has-spectrum, and an active-survey image guarded by has-ping
        // or has-throughput, each 35% of the document width.
        P paragraph = TemplateTools.createParagraph(wmlp, null,
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);

        // Signals image, not wrapped in any if tag. Its width is the document width times 0.35
        // kept as a double, so a width of 200 gives "70.0"; the resolution is fixed at 500 by 200.
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools.encloseInTag(
                TemplateTools.toJson(TemplateTools.createTag("survey-bookmark", TemplateTools.createTag(
                        "show", "signals",
                        "width-in-millis",
                        Double.toString(reportSettings.getPageType().getDocumentWidthInMillis() * 0.35d),
                        "resolution-width", "500", "resolution-height",
                        "200")))), TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithNewline(wmlp, paragraph);

        // Opens the has-spectrum condition, whose argument is an empty tag; the first endif in the
        // combined run below closes it.
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools.encloseInTag(
                TemplateTools.toJson(TemplateTools.createTag("if", TemplateTools.createTag("has-spectrum", TemplateTools.createTag())))), TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithNewline(wmlp, paragraph);
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("survey-bookmark", TemplateTools.createTag("show",
                        "spectrum-waterfall", "width-in-millis",
                        Double.toString(reportSettings.getPageType().getDocumentWidthInMillis() * 0.35d),
                        "resolution-width", "500", "resolution-height",
                        "200")))), TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithNewline(wmlp, paragraph);
        // A single run both closes the has-spectrum block and opens the next condition, an or of
        // has-ping and has-throughput; dropping the endif part would leave the if tags in this
        // cell unbalanced.
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools
                .encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag())))
                + TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("if", TemplateTools.createTag("or",
                                TemplateTools.createTag("has-ping", TemplateTools.createTag(),
                                        "has-throughput", TemplateTools.createTag()))))),
                TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithNewline(wmlp, paragraph);
        // Active-survey image, with a resolution height of 140 instead of the 200 used by the
        // other two images.
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools.encloseInTag(TemplateTools.toJson(
                TemplateTools.createTag("survey-bookmark", TemplateTools.createTag("show",
                        "active-survey", "width-in-millis",
                        Double.toString(reportSettings.getPageType().getDocumentWidthInMillis() * 0.35d),
                        "resolution-width", "500", "resolution-height",
                        "140")))), TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithNewline(wmlp, paragraph);
        // Closes the has-ping/has-throughput condition, so each if in this paragraph has its endif
        // within the same cell.
        TemplateTools.addRunWithText(wmlp, paragraph, TemplateTools
                .encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))),
                TemplateTools.HELVETICA_PLAIN_12);

        // The assembled paragraph becomes column 1 of row 2.
        tbuilder.add(new TemplateTableCell(1, 2, 1, 1,
                Collections.singletonList(paragraph)));

        // Density image in column 2 of row 2, with signals and spectrum both enabled, 40% of the
        // document width ("80.0" for a width of 200) and a 600 by 400 resolution.
        tbuilder.add(new TemplateTableCell(2, 2, 1, 1,
                Collections.singletonList(TemplateTools.createParagraph(wmlp, TemplateTools.encloseInTag(
                        TemplateTools.toJson(TemplateTools
                                .createTag("survey-bookmark",
                                        TemplateTools.createTag("show",
                                                "density", "show-signals",
                                                Boolean.TRUE.toString(), "show-spectrum",
                                                Boolean.TRUE.toString(), "width-in-millis",
                                                Double.toString(reportSettings.getPageType().getDocumentWidthInMillis() * 0.4d),
                                                "resolution-width", "600",
                                                "resolution-height", "400")))),
                        JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12))));

        // Empty 9-point paragraph appended to the main part before the table is built, so it lands
        // between the loop-start tag and the table, inside the loop body.
        TemplateTools.addParagraphWithText(wmlp, mainPart, "", //$NON-NLS-1$
                (JcEnumeration) null, TemplateTools.HELVETICA_PLAIN_9);

        // The table is written to the package only here, holding the cells added so far; this call
        // must come before the loop-end paragraph so the table stays inside the loop.
        tbuilder.buildAndAdd(wmlp);

        // Closes the loop, using the same survey-bookmarks type as the loop-start tag.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                TemplateTools
                        .encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end",
                                TemplateTools.createTag("type",
                                        "survey-bookmarks")))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);

        // Closes the outer if guard opened at the start of the section.
        TemplateTools.addParagraphWithText(wmlp, mainPart,
                TemplateTools
                        .encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif",
                                TemplateTools.createTag()))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_12);
    }

}
