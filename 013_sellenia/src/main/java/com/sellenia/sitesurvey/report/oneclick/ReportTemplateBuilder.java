/*
 * Builds a docx4j Word document that works as a report template rather than a finished report. Its
 * paragraphs carry JSON control tags (loop-start, loop-end, if, else, endif) and data tags in
 * place of real values. build() creates the package at the configured paper size, attaches a
 * header and a footer, and writes a cover block and a conditional project-notes block. It then
 * writes one floor section per map, holding a visualization tag, per-area requirement tables and
 * that map's non-global reportables, and ends with the global reportables. Control tags must stay
 * paired and in order, and some pairs open in one table cell and close in the next. The helper
 * methods return cell content for the tables that build() assembles, and a RowCounter keeps track
 * of row indexes while band rows are added.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.LengthUnit;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.docx4j.model.structure.SectionWrapper;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.FooterReference;
import org.docx4j.wml.Ftr;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.STFldCharType;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Tbl;
import org.jvnet.jaxb2_commons.ppp.Child;

/**
 * Keeps only the settings and the helper between calls; each build() call creates a new package,
 * so no document state is carried over from one build to the next.
 */
public class ReportTemplateBuilder {
    /**
     * Supplies the page type, title, cover image, maps, reportable elements and notes templates
     * used throughout the build.
     */
    private final ReportSettings settings;
    /**
     * Passed on to every Reportable, and asked for the selected length unit, which decides between
     * the meters and feet area tags.
     */
    private final TemplateBuilderHelper heatmapBuilder;

    public ReportTemplateBuilder(ReportSettings settings, TemplateBuilderHelper heatmapBuilder) {
        this.settings = settings;
        this.heatmapBuilder = heatmapBuilder;
    }

    /**
     * Produces the complete template package. docx4j InvalidFormatException from the header,
     * footer or package creation is wrapped in TemplateBuilderException, while
     * TemplateBuilderException thrown by the helpers passes through unchanged.
     */
    public WordprocessingMLPackage build() throws TemplateBuilderException {
        try {
            // Paper size comes from the configured page type, and the false argument asks docx4j
            // for portrait rather than landscape orientation.
            WordprocessingMLPackage wmlp = WordprocessingMLPackage.createPackage(
                    settings.getPageType().getDocxPaper(), false);
            MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

            // Header and footer go in before any body content, and each attaches its reference to
            // the properties of the document's last section.
            addHeader(wmlp);
            addFooter(wmlp);

            // Two empty 12-point paragraphs move the centred title down the cover page, and one
            // more follows the title before the cover image.
            TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                    TemplateTools.HELVETICA_PLAIN_12);
            TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                    TemplateTools.HELVETICA_PLAIN_12);
            TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                    settings.getTitle(), JcEnumeration.CENTER,
                    TemplateTools.HELVETICA_PLAIN_24);
            TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                    TemplateTools.HELVETICA_PLAIN_12);
            // The cover paragraph is built by hand because it holds an inline image rather than
            // text, so it is created empty and the image run is added to it before it is appended.
            P p = TemplateTools.createParagraph(wmlp, null, JcEnumeration.CENTER,
                    TemplateTools.HELVETICA_PLAIN_12);
            TemplateTools.addInlineImageToParagraph(p,
                    TemplateTools.createInlineImage(wmlp, mainDocumentPart,
                            settings.getCoverImageFile(), false));
            // The parent is set before the paragraph is added to the content list, so the
            // paragraph is linked to the main document part in the JAXB tree.
            p.setParent(mainDocumentPart);
            mainDocumentPart.getContent().add(p);
            TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                    TemplateTools.HELVETICA_PLAIN_12);

            // Adds project name, location, owner and the notes table, all inside a
            // has-project-notes condition.
            addProjectNotes(wmlp);

            // One floor section per map. The loop-start tag filters floors by this map's id, so
            // each section is tied to one floor and must be closed by the floors loop-end written
            // at the end of this iteration.
            for (Map map : settings.getMaps()) {
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(
                                TemplateTools.toJson(
                                        TemplateTools.createTag("loop-start",
                                                TemplateTools.createTag("type", "floors",
                                                        "filter", TemplateTools.createTag(
                                                                "include", TemplateTools.createTag(
                                                                        "id", map.getId().toParseableString())))))),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);

                // A page break here starts each floor section on a new page.
                TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null);

                String floorName = TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"));
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        floorName,
                        JcEnumeration.LEFT,
                        TemplateTools.HELVETICA_BOLD_16);
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                        TemplateTools.HELVETICA_PLAIN_12);
                // The localised summary title is filled by MessageFormat, with the floor-name data
                // tag passed as its only argument.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        MessageFormat.format(Messages.getString("DefaultReportPresentationBuilder.summaryTitleFormat"),
                                TemplateTools.encloseInTag(TemplateTools.createDataTag("floor-name"))),
                        JcEnumeration.LEFT,
                        TemplateTools.HELVETICA_PLAIN_12);
                // The visualization tag shows access points and antennas filtered to owner "my",
                // area names, exclusion areas and surveys. Width is the full document width and
                // height is 80% of the document height, both floored to int; for example, a height
                // of 297.0 gives floor(237.6) = 237.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("visualization",
                                        TemplateTools.createTag("aps",
                                                TemplateTools.createTag("show-antennas", Boolean.TRUE.toString(),
                                                        "filter", TemplateTools.createTag("include",
                                                        TemplateTools.createTag("owner", "my"))),
                                                "areas",
                                                TemplateTools.createTag("show-name", Boolean.TRUE.toString()),
                                                "exclusion-areas",
                                                TemplateTools.createTag(),
                                                "surveys", Boolean.TRUE.toString(),
                                                "width-in-millis",
                                                Integer.toString(
                                                        (int)Math.floor(settings.getPageType().getDocumentWidthInMillis())),
                                                "height-in-millis",
                                                Integer.toString(
                                                        (int)Math.floor(settings.getPageType().getDocumentHeightInMillis() * 0.8))))
                                )),
                        JcEnumeration.CENTER, TemplateTools.HELVETICA_PLAIN_12);
                // Opens a condition on the area count being greater than 0. The areas loop and its
                // tables form the true branch, and the matching else and endif tags follow further
                // down.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("if",
                                        TemplateTools.createTag("count", TemplateTools.createTag(
                                                "type", "areas",
                                                "comparator", DocxComparator.GREATER.getPrimaryAlias(),
                                                "compare-to", "0")))
                        )),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);
                // A full-width, bordered two-column table split 30/70 holds the project offset
                // label and its data tag on a single row.
                TemplateTableBuilder builder = new TemplateTableBuilder(settings.getPageType(),
                        JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100.0),
                        new Percentage[] { Percentage.fromPercents(30.0), Percentage.fromPercents(70.0) });
                // The cell is placed at column 0, row 0, spanning one column and one row. The
                // label has a colon appended here, unlike the offset table in the else branch.
                builder.add(new TemplateTableCell(0, 0, 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        Messages.getString("ReportTemplateBuilder.ViewAsProjectOffset") + ":",
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_PLAIN_9))));
                builder.add(new TemplateTableCell(1, 0, 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        TemplateTools.encloseInTag(TemplateTools.createDataTag("project-offset")),
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_PLAIN_9))));
                // buildAndAdd appends the finished table straight to the main document body, after
                // the paragraphs written so far.
                builder.buildAndAdd(wmlp);

                // Starts the areas loop, so everything up to the areas loop-end repeats once for
                // each area.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("loop-start",
                                        TemplateTools.createTag("type", "areas"))
                        )),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                        TemplateTools.HELVETICA_PLAIN_9);
                // The heading joins the area name with its coverage size. Only the METERS length
                // unit picks the meters tag, and any other unit falls back to the feet tag.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("area-name")) +
                                " (" +
                                TemplateTools.encloseInTag(
                                        TemplateTools.createDataTag(LengthUnit.METERS.equals(heatmapBuilder.getLengthUnitSelection().getLengthUnit()) ?
                                                "coverage-area-in-meters" : "coverage-area-in-feet")) +
                                ")",
                        JcEnumeration.LEFT,
                        TemplateTools.HELVETICA_BOLD_12);
                // A new builder for the per-area requirement table, with columns split 25/75. The
                // earlier builder has already been added to the document.
                builder = new TemplateTableBuilder(settings.getPageType(),
                        JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100.0),
                        new Percentage[] { Percentage.fromPercents(25.0), Percentage.fromPercents(75.0) });
                // The title paragraph starts empty and gets two runs: the plain label and the
                // requirement-name tag in bold.
                P assessmentCriterionTitle = TemplateTools.createParagraph(wmlp, null, JcEnumeration.CENTER,
                        TemplateTools.HELVETICA_PLAIN_9);
                TemplateTools.addRunWithText(wmlp, assessmentCriterionTitle,
                        Messages.getString("ReportTemplateBuilder.CoverageRequirement") + ": ",
                        TemplateTools.HELVETICA_PLAIN_9);
                TemplateTools.addRunWithText(wmlp, assessmentCriterionTitle,
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("requirement-name")),
                        TemplateTools.HELVETICA_BOLD_9);
                // Row 0 holds the title spanning both columns. nextRow() increments before it
                // returns, so with N known bands the band rows are 1..N, capacity is row N+1 and
                // notes row N+2. For two bands that gives title 0, bands 1 and 2, capacity 3 and
                // notes 4.
                final RowCounter rowCounter = new RowCounter(0); // 0-based counter
                // A column span of 2 lets the title cover both the label column and the value
                // column.
                builder.add(new TemplateTableCell(0, rowCounter.currentRow(), 2, 1,
                        Collections.singletonList(assessmentCriterionTitle)));
                // Each band gets its own row, in the order of FrequencyBand.KNOWN_VALUES.
                for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                    addCoverageRequirementTableForBand(band, wmlp, builder, rowCounter.nextRow());
                }
                // nextRow() moves to a new row for the label, and currentRow() on the next cell
                // keeps the value in that same row.
                builder.add(new TemplateTableCell(0, rowCounter.nextRow(), 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        Messages.getString("ReportTemplateBuilder.CapacityRequirement"),
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_BOLD_9))));
                // The capacity cell holds its own if/else/endif block and a nested device table,
                // built by buildCapacityRequirementCriterion.
                builder.add(new TemplateTableCell(1, rowCounter.currentRow(), 1, 1,
                        buildCapacityRequirementCriterion(wmlp)));
                builder.add(new TemplateTableCell(0, rowCounter.nextRow(), 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        Messages.getString("ReportTemplateBuilder.Notes"),
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_BOLD_9))));
                // The notes template fills the value column of the last row of the area table.
                builder.add(new TemplateTableCell(1, rowCounter.currentRow(), 1, 1,
                        NoteTemplates.getNotesTemplate(settings, wmlp,
                                JcEnumeration.LEFT,
                                TemplateTools.HELVETICA_PLAIN_9)));
                builder.buildAndAdd(wmlp);
                // Closes the areas loop. It has to come before the else tag so that the loop sits
                // entirely inside the true branch of the area-count condition.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("loop-end",
                                        TemplateTools.createTag("type", "areas"))
                        )),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);

                // This else branch is rendered when the area count is not greater than 0. It shows
                // a floor-level requirement table and then an offset table.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("else",
                                        TemplateTools.createTag())
                        )),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                        TemplateTools.HELVETICA_PLAIN_12);

                builder = new TemplateTableBuilder(settings.getPageType(),
                        JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100.0),
                        new Percentage[] { Percentage.fromPercents(30.0), Percentage.fromPercents(70.0) });
                // Same title content as in the area branch, but left-aligned, and this table uses
                // 30/70 columns.
                assessmentCriterionTitle = TemplateTools.createParagraph(wmlp, null, JcEnumeration.LEFT,
                        TemplateTools.HELVETICA_PLAIN_9);
                TemplateTools.addRunWithText(wmlp, assessmentCriterionTitle,
                        Messages.getString("ReportTemplateBuilder.CoverageRequirement") + ": ",
                        TemplateTools.HELVETICA_PLAIN_9);
                TemplateTools.addRunWithText(wmlp, assessmentCriterionTitle,
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("requirement-name")),
                        TemplateTools.HELVETICA_BOLD_9);
                builder.add(new TemplateTableCell(0, 0, 2, 1,
                        Collections.singletonList(assessmentCriterionTitle)));
                // A fresh counter restarts the band rows at 1 under the title in row 0. This table
                // has no capacity or notes rows.
                final RowCounter rowCounter2 = new RowCounter(0);
                for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                        // As in the area table, band rows follow the order of KNOWN_VALUES.
                        addCoverageRequirementTableForBand(band, wmlp, builder, rowCounter2.nextRow());
                }
                builder.buildAndAdd(wmlp);

                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                        TemplateTools.HELVETICA_PLAIN_9);

                builder = new TemplateTableBuilder(settings.getPageType(),
                        JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100.0),
                        new Percentage[] { Percentage.fromPercents(30.0), Percentage.fromPercents(70.0) });
                // In this branch the offset label is bold and has no trailing colon.
                builder.add(new TemplateTableCell(0, 0, 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        Messages.getString("ReportTemplateBuilder.ViewAsProjectOffset"),
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_BOLD_9))));
                builder.add(new TemplateTableCell(1, 0, 1, 1,
                        Collections.singletonList(
                                TemplateTools.createParagraph(wmlp,
                                        TemplateTools.encloseInTag(TemplateTools.createDataTag("project-offset")),
                                        JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_PLAIN_9))));
                builder.buildAndAdd(wmlp);
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                        TemplateTools.HELVETICA_PLAIN_9);
                // Closes the area-count condition opened before the areas loop.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("endif",
                                        TemplateTools.createTag()))),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);
                // Non-global reportables are written inside the floor loop once for each map and
                // receive the current map. Their order follows settings.getElements().
                for (Reportable reportable : settings.getElements()) {
                    if (!reportable.isGlobal()) {
                        reportable.report(settings, heatmapBuilder, wmlp, map);
                    }
                }
                // Closes the floors loop opened at the top of this iteration.
                TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                        TemplateTools.encloseInTag(TemplateTools.toJson(
                                TemplateTools.createTag("loop-end",
                                        TemplateTools.createTag("type", "floors")))),
                        JcEnumeration.LEFT,
                        TemplateTools.COURIER_PLAIN_10);
            }
            // Add global reportables last
            for (Reportable reportable : settings.getElements()) {
                // Global reportables are written once, after every floor section, and receive null
                // in place of a map.
                if (reportable.isGlobal()) {
                    reportable.report(settings, heatmapBuilder, wmlp, null);
                }
            }

            return wmlp;
        } catch (InvalidFormatException e) {
            throw new TemplateBuilderException(e);
        }
    }

    /**
     * Adds one band row to the given builder. Column 0 shows band.describe() as bold text, and
     * column 1 holds a nested criteria table whose filter uses band.getName(). The displayed
     * description and the filter name therefore come from different band methods.
     */
    private void addCoverageRequirementTableForBand(FrequencyBand band, WordprocessingMLPackage wmlp,
                                                    TemplateTableBuilder builder, int rowIndex)
            throws TemplateBuilderException {
        String bandNameOrFrequency = band.describe();
        String bandName = band.getName();
        // The paragraph is created without text, and the band description is then added as a bold
        // run.
        P bandNameParagraph = TemplateTools.createParagraph(wmlp,
                null,  JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_9);
        TemplateTools.addRunWithText(wmlp, bandNameParagraph, bandNameOrFrequency, TemplateTools.HELVETICA_BOLD_9);
        builder.add(new TemplateTableCell(0, rowIndex, 1, 1,
                Collections.singletonList(
                        bandNameParagraph)));
        builder.add(new TemplateTableCell(1, rowIndex, 1, 1,
                buildCoverageRequirementCriterion(wmlp, bandName)));
    }

    /**
     * Everything from the if tag to the endif tag is conditional on has-project-notes. That
     * includes the project name, location and owner lines and the page break, not just the notes
     * table, so all of them drop out together.
     */
    private void addProjectNotes(WordprocessingMLPackage wmlp) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();
        TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("if",
                                TemplateTools.createTag("has-project-notes",
                                        TemplateTools.createTag())))),
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_PLAIN_12);
        // Labels are plain and data tags bold. The two newline runs at the end leave a blank line
        // after the owner line.
        P p = TemplateTools.createParagraph(wmlp, null, JcEnumeration.CENTER,
                                        TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithText(wmlp, p, Messages.getString("CoverPage.Name") + ": ",
                TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithText(wmlp, p, TemplateTools.encloseInTag(TemplateTools.createDataTag("project-name")),
                TemplateTools.HELVETICA_BOLD_12);
        TemplateTools.addRunWithNewline(wmlp, p);
        TemplateTools.addRunWithText(wmlp, p, Messages.getString("CoverPage.Location") + ": ",
                TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithText(wmlp, p, TemplateTools.encloseInTag(TemplateTools.createDataTag("project-location")),
                TemplateTools.HELVETICA_BOLD_12);
        TemplateTools.addRunWithNewline(wmlp, p);
        TemplateTools.addRunWithText(wmlp, p, Messages.getString("CoverPage.ResponsiblePerson") + ": ",
                TemplateTools.HELVETICA_PLAIN_12);
        TemplateTools.addRunWithText(wmlp, p, TemplateTools.encloseInTag(TemplateTools.createDataTag("project-owner")),
                TemplateTools.HELVETICA_BOLD_12);
        TemplateTools.addRunWithNewline(wmlp, p);
        TemplateTools.addRunWithNewline(wmlp, p);
        // Parent is set before the paragraph is added to the body, as with the cover paragraph.
        p.setParent(mainDocumentPart);
        mainDocumentPart.getContent().add(p);
        // The page break and the empty paragraph after it sit inside the condition, so they appear
        // only with project notes.
        TemplateTools.addParagraphWithBreak(wmlp, wmlp.getMainDocumentPart(), STBrType.PAGE, null, null);
        TemplateTools.addParagraphWithText(wmlp, mainDocumentPart, null, null,
                TemplateTools.HELVETICA_PLAIN_12);
        // A single full-width column, with the localised description in row 0 and the notes
        // template in row 1.
        TemplateTableBuilder builder = new TemplateTableBuilder(settings.getPageType(),
                JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100.0),
                new Percentage[] { Percentage.fromPercents(100.0) });
        builder.add(new TemplateTableCell(0, 0, 1, 1,
                Collections.singletonList(
                        TemplateTools.createParagraph(wmlp,
                                Messages.getString("ProjectNotesReportable.Description"),
                                JcEnumeration.CENTER,
                                TemplateTools.HELVETICA_PLAIN_9))));
        builder.add(new TemplateTableCell(0, 1, 1, 1,
                NoteTemplates.getProjectNotesTemplate(settings, wmlp, JcEnumeration.LEFT,
                        TemplateTools.HELVETICA_PLAIN_9)));
        builder.buildAndAdd(wmlp);
        // Closes the has-project-notes condition.
        TemplateTools.addParagraphWithText(wmlp, mainDocumentPart,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("endif",
                                TemplateTools.createTag()))),
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_PLAIN_12);
    }

    /**
     * Returns the content of a band's value cell: a borderless, left-aligned table at 60% width
     * split 55/45, followed by an empty paragraph. The criteria loop-start opens in the first cell
     * and the loop-end closes at the end of the second, so the single row repeats for each
     * criterion of this band.
     */
    private ArrayList<Child> buildCoverageRequirementCriterion(WordprocessingMLPackage wmlp, String bandName) throws TemplateBuilderException {
        ArrayList<Child> results = new ArrayList<>();
        TemplateTableBuilder builder = new TemplateTableBuilder(settings.getPageType(),
                JcEnumeration.LEFT, STBorder.NONE, Percentage.fromPercents(60.0),
                new Percentage[] { Percentage.fromPercents(55.0), Percentage.fromPercents(45.0) });
        // The loop-start tag and the criterion-desc data tag are joined in one paragraph, so the
        // loop begins just before the description.
        P p = TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("loop-start",
                                TemplateTools.createTag("type", "criteria",
                                        "filter", TemplateTools.createTag(
                                                "include", TemplateTools.createTag("band", bandName))))))
                + TemplateTools.encloseInTag(TemplateTools.createDataTag("criterion-desc")),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        builder.add(new TemplateTableCell(0, 0, 1, 1,
                Collections.singletonList(p)));
        // Limit and params are separated by a space, and the loop-end is appended last so that the
        // whole row lies inside the loop.
        P rssiValue = TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.createDataTag("criterion-limit"))
                        + " "
                        + TemplateTools.encloseInTag(TemplateTools.createDataTag("criterion-params"))
                        + TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("loop-end",
                                TemplateTools.createTag("type", "criteria")))),
                JcEnumeration.LEFT, TemplateTools.HELVETICA_BOLD_9);
        builder.add(new TemplateTableCell(1, 0, 1, 1,
                Collections.singletonList(rssiValue)));
        results.add(builder.build(wmlp));
        // The empty paragraph after the nested table keeps the containing cell ending with a
        // paragraph, which Word expects when a cell holds a table.
        results.add(TemplateTools.createParagraph(wmlp, null, JcEnumeration.CENTER,
                TemplateTools.HELVETICA_BOLD_12));
        return results;
    }

    /**
     * Returns five elements in order: an if tag on a cap-devices count greater than 0, the device
     * table, an else tag, the localised no-devices message and an endif tag. The caller puts them
     * all into a single cell.
     */
    private ArrayList<Child> buildCapacityRequirementCriterion(WordprocessingMLPackage wmlp) throws TemplateBuilderException {
        ArrayList<Child> results = new ArrayList<>();
        results.add(TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("if",
                                TemplateTools.createTag("count", TemplateTools.createTag(
                                        "type", "cap-devices",
                                        "comparator", DocxComparator.GREATER.getPrimaryAlias(),
                                        "compare-to", "0")))
                )),
                JcEnumeration.LEFT,
                TemplateTools.COURIER_PLAIN_10));
        // A borderless, centred table at 60% width with 20/80 columns, holding the device count in
        // the left column and the device details in the right.
        TemplateTableBuilder builder = new TemplateTableBuilder(settings.getPageType(),
                JcEnumeration.CENTER, STBorder.NONE, Percentage.fromPercents(60.0),
                new Percentage[] { Percentage.fromPercents(20.0), Percentage.fromPercents(80.0) });

        // The loop-start opens in cell (0,0) and the loop-end closes at the end of cell (1,0), so
        // row 0 repeats for each device while row 1 stays outside the loop.
        P deviceStart = TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("loop-start",
                                TemplateTools.createTag("type", "cap-devices"))))
                        + TemplateTools.encloseInTag(TemplateTools.createDataTag("cap-device-count")),
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_BOLD_9);
        builder.add(new TemplateTableCell(0, 0, 1, 1,
                Collections.singletonList(
                        deviceStart)));
        P deviceName = TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.createDataTag("cap-device-name"))
                        + " ["
                        + TemplateTools.encloseInTag(TemplateTools.createDataTag("cap-device-application"))
                        + "]"
                        + TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("loop-end",
                                TemplateTools.createTag("type", "cap-devices")))),
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_PLAIN_9);
        builder.add(new TemplateTableCell(1, 0, 1, 1,
                Collections.singletonList(
                        deviceName)));

        P totalCapacity = TemplateTools.createParagraph(wmlp,
                Messages.getString("ReportTemplateBuilder.TotalCapacity") + ": " +
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("cap-device-count-total")) +
                        " (" +
                        TemplateTools.encloseInTag(TemplateTools.createDataTag("cap-device-bitrate-total")) +
                        ")",
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_BOLD_9);
        // The totals row spans both columns and is written once, after the repeated device rows.
        builder.add(new TemplateTableCell(0, 1, 2, 1,
                Collections.singletonList(
                        totalCapacity)));
        results.add(builder.build(wmlp));

        // The else paragraph follows the table, so the no-devices message is rendered only when
        // the count condition fails.
        results.add(TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("else",
                                TemplateTools.createTag()))),
                JcEnumeration.LEFT,
                TemplateTools.COURIER_PLAIN_10));
        results.add(TemplateTools.createParagraph(wmlp,
                Messages.getString("ReportTemplateBuilder.NoDevicesForThisArea"),
                JcEnumeration.LEFT,
                TemplateTools.HELVETICA_PLAIN_9));
        results.add(TemplateTools.createParagraph(wmlp,
                TemplateTools.encloseInTag(TemplateTools.toJson(
                        TemplateTools.createTag("endif",
                                TemplateTools.createTag()))),
                JcEnumeration.LEFT,
                TemplateTools.COURIER_PLAIN_10));

        return results;
    }

	/**
	 * Creates a header part with the title paragraph, links it from the main document part and
	 * adds it as the default header reference of the last section.
	 */
	private void addHeader(WordprocessingMLPackage wmlp) throws InvalidFormatException {
		HeaderPart headerPart = new HeaderPart();
		headerPart.setPackage(wmlp);
		P p = TemplateTools.createParagraph(wmlp, settings.getTitle(), JcEnumeration.LEFT,
				TemplateTools.HELVETICA_PLAIN_12);
		Hdr headerObject = new Hdr();
		p.setParent(headerObject);
		headerObject.getContent().add(p);
		headerPart.setJaxbElement(headerObject);
		// addTargetPart creates the relationship, and its id is what the HeaderReference below
		// points to.
		Relationship hdrRel = wmlp.getMainDocumentPart().addTargetPart(headerPart);

		// The last section's properties receive the reference. If that section has no SectPr yet,
		// a new one is added to the body and set on the section wrapper.
		List<SectionWrapper> sections = wmlp.getDocumentModel().getSections();
		SectPr sectPr = sections.get(sections.size() - 1).getSectPr();
		if (sectPr == null) {
			sectPr = new SectPr();
			wmlp.getMainDocumentPart().addObject(sectPr);
			sections.get(sections.size() - 1).setSectPr(sectPr);
		}

		HeaderReference headerReference = new HeaderReference();
		headerReference.setId(hdrRel.getId());
		// DEFAULT is the header Word uses for pages that have no first-page or even-page header of
		// their own.
		headerReference.setType(HdrFtrRef.DEFAULT);
		sectPr.getEGHdrFtrReferences().add(headerReference);
	}

	/**
	 * Builds the footer as a borderless two-column table, with an optional logo on the left and a
	 * page number field on the right. TemplateBuilderException from the table helpers is rethrown
	 * as InvalidFormatException, which build() then wraps back into TemplateBuilderException.
	 */
	private void addFooter(WordprocessingMLPackage wmlp) throws InvalidFormatException {
		FooterPart footerPart = new FooterPart();
		footerPart.setPackage(wmlp);
		try {
			P p = TemplateTools.createParagraph(wmlp, null, JcEnumeration.LEFT,
					TemplateTools.HELVETICA_PLAIN_12);
			// When the footer image can't be read, null comes back and the logo cell keeps an
			// empty paragraph.
			byte[] logoImageBytes = getReportFooterImageBytes();
			if (logoImageBytes != null) {
				// The image is created against footerPart, so its relationship is registered on
				// the footer part rather than on the main document.
				TemplateTools.addInlineImageToParagraph(p,
					TemplateTools.createInlineImage(wmlp, footerPart, logoImageBytes, true));
			}
			P pgNum = TemplateTools.createParagraph(wmlp, null, JcEnumeration.RIGHT,
					TemplateTools.HELVETICA_PLAIN_12);
			// The PAGE complex field is built from begin, instruction, separate, cached result and
			// end runs. The "1" is only the cached value, and Word replaces it with the real page
			// number when fields update.
			TemplateTools.addRunWithComplexField(wmlp, pgNum, STFldCharType.BEGIN);
			TemplateTools.addRunWithInstrText(wmlp, pgNum, "PAGE");
			TemplateTools.addRunWithComplexField(wmlp, pgNum, STFldCharType.SEPARATE);
			TemplateTools.addRunWithText(wmlp, pgNum, "1", TemplateTools.HELVETICA_PLAIN_12);
			TemplateTools.addRunWithComplexField(wmlp, pgNum, STFldCharType.END);

			TemplateTableBuilder builder = new TemplateTableBuilder(settings.getPageType(),
					JcEnumeration.LEFT, STBorder.NONE, new Percentage(0.9),
					new Percentage[] { new Percentage(0.5), new Percentage(0.5) });
			builder.add(new TemplateTableCell(0, 0, 1, 1,
					Collections.singletonList(p)));
			builder.add(new TemplateTableCell(1, 0, 1, 1,
					Collections.singletonList(pgNum)));
			Tbl table = builder.build(wmlp);

			// Create object for footer
			Ftr footer = new Ftr();
			// The table becomes the footer's only content, and its parent is set to the Ftr object
			// before it is added.
			table.setParent(footer);
			footer.getContent().add(table);
			footerPart.setJaxbElement(footer);

			// Add the footer part to the main document part
			Relationship footerRel = wmlp.getMainDocumentPart().addTargetPart(footerPart);

			// Create a footer reference and add it to sectPr
			List<SectionWrapper> sections = wmlp.getDocumentModel().getSections();
			// Same last-section lookup as in addHeader, creating and attaching a SectPr when none
			// exists.
			SectPr sectPr = sections.get(sections.size() - 1).getSectPr();
			if (sectPr == null) {
				sectPr = new SectPr();
				wmlp.getMainDocumentPart().addObject(sectPr);
				sections.get(sections.size() - 1).setSectPr(sectPr);
			}
			FooterReference footerReference = new FooterReference();
			footerReference.setId(footerRel.getId());
			footerReference.setType(HdrFtrRef.DEFAULT);
			sectPr.getEGHdrFtrReferences().add(footerReference);
		} catch (TemplateBuilderException e) {
			throw new InvalidFormatException("Failed to build footer", e);
		}
	}

	/**
	 * Reads the footer logo from the path given by FilePathsUtil. Only IOException is caught,
	 * logged as a warning and turned into null, so a missing file leaves the footer without a
	 * logo.
	 */
	private byte[] getReportFooterImageBytes() {
		try {
			return FileUtils.readFileToByteArray(FilePathsUtil.getReportFooterPath());
		} catch (IOException e) {
			Logger.getLogger(ReportTemplateBuilder.class).warn("No default report footer image found", e);
			return null;
		}
	}
}
