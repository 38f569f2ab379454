/*
 * Builds the cable-notes section of a report template by appending tag paragraphs and a table to
 * the document's main part. The whole section sits between an opening "if" tag, which tests the
 * count of cable-notes against 0, and a closing "endif" tag. Inside the block come a page break, a
 * title, a visualization tag sized from the page type, and a table. The table is wrapped in
 * loop-start and loop-end tags for type cable-notes. The calls must run in the order written,
 * because each helper call appends at the end of the main document part.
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
import com.sellenia.wifi.physics.LengthUnit;

import java.text.MessageFormat;
import java.util.Collections;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STBrType;

public class CableNotesReportable extends AbstractReportable {
    /**
     * Read from Messages once, when the class is initialized, and passed to the superclass as this
     * reportable's name.
     */
    public static final String NAME = Messages.getString("CableNotesReportable.Name");

    public CableNotesReportable() {
        // Passes no children to the superclass.
        super(NAME, Collections.emptyList(), true);
    }

    @Override
    public void doReport( ReportSettings reportSettings,
                                    TemplateBuilderHelper templateBuilderHelper,
                                    WordprocessingMLPackage wmlPackage,
                                    Map map) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlPackage.getMainDocumentPart();

        // Opens a conditional block whose tag compares the count of cable-notes items with "0"
        // using the GREATER comparator's primary alias. Everything up to the endif paragraph at
        // the end of this method lies inside the block, including the page break and the title.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("if",
                    TemplateTools.createTag("count", TemplateTools.createTag("type", "cable-notes",
                                                                                            "comparator", DocxComparator.GREATER.getPrimaryAlias(),
                                                                                            "compare-to", "0" ) ) ) ) ),
                JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );
        
        // The page break sits inside the conditional block, so it falls under the same cable-notes
        // count condition as the rest of the section.
        TemplateTools.addParagraphWithBreak(wmlPackage, wmlPackage.getMainDocumentPart(), STBrType.PAGE, null, null );

        // MessageFormat places the enclosed floor-name data tag into the localized title format,
        // and the result is written in Helvetica bold 16.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                                        MessageFormat.format( Messages.getString( "CableNotesReportable.TitleFormat"),
                                                TemplateTools.encloseInTag( TemplateTools.createDataTag("floor-name") ) ),
                                            JcEnumeration.LEFT,
                                        TemplateTools.HELVETICA_BOLD_16 );

        
        // Paragraph with no text and no justification, used as a spacer between the title and the
        // visualization tag.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                null,
                null,
                TemplateTools.HELVETICA_PLAIN_12 );

        // The width is the page type's document width floored to an int, and the height is 80% of
        // the document height, floored. For example, a height of 250.5 gives 200.4 and so "200".
        // show-number is passed as the string "true".
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag( "visualization",
                                                TemplateTools.createTag( "cable-notes",
                                                        TemplateTools.createTag( "show-number", Boolean.TRUE.toString() ),
                                                        "width-in-millis",
                                                        Integer.toString( (int) Math.floor( reportSettings.getPageType().getDocumentWidthInMillis() ) ),
                                                        "height-in-millis",
                                                        Integer.toString( (int) Math.floor( reportSettings.getPageType().getDocumentHeightInMillis() * .80 ) ) ) ) ) ),
                JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );

        // Spacer after the visualization. The table built next has two column widths, 8% and 92%
        // of full width. Its length cell uses the meters data tag only when the helper's selected
        // unit equals LengthUnit.METERS; any other unit gets the feet tag.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                null,
                null,
                TemplateTools.HELVETICA_PLAIN_12 );
        
        //Build table:
        TemplateTableBuilder ttb = new TemplateTableBuilder( reportSettings.getPageType(),
                                                            JcEnumeration.CENTER,
                                                            STBorder.SINGLE, Percentage.fromPercents(100d ),
                                                            new Percentage[]{ Percentage.fromPercents( 8d ),
                                                            Percentage.fromPercents( 92d ) } );
        //Header:
            //Length column
            ttb.add( new TemplateTableCell(0, 1, 1, 1,
                                                Collections.singletonList(TemplateTools.createParagraph(wmlPackage,
                                                                Messages.getString( "CableNotesReportable.ColumnHeaderLength" ),
                                                                JcEnumeration.LEFT,
                                                                TemplateTools.HELVETICA_PLAIN_9 ) ) ) );
            //Notes column
            ttb.add( new TemplateTableCell(0, 2, 1, 1,
                                                Collections.singletonList(TemplateTools.createParagraph(wmlPackage,
                                                                Messages.getString( "CableNotesReportable.ColumnHeaderNotes" ),
                                                                JcEnumeration.LEFT,
                                                                TemplateTools.HELVETICA_PLAIN_9 ) ) ) );

        //Content:
            //Note number:
            ttb.add( new TemplateTableCell(0, 0, 1, 1,
                                                Collections.singletonList(TemplateTools.createParagraph(wmlPackage,
                                                        TemplateTools.encloseInTag(TemplateTools.createDataTag("cable-note-number")),
                                                        JcEnumeration.LEFT,
                                                        TemplateTools.HELVETICA_PLAIN_9 ) ) ) );
            //Length in the selected unit:
            ttb.add( new TemplateTableCell(1, 1, 1, 1,
                                                Collections.singletonList(TemplateTools.createParagraph(wmlPackage,
                                                        TemplateTools.encloseInTag(TemplateTools.createDataTag(LengthUnit.METERS.equals(templateBuilderHelper.getLengthUnitSelection().getLengthUnit()) ?
                                                            "cable-note-length-in-meters" :
                                                            "cable-note-length-in-feet")),
                                                        JcEnumeration.LEFT,
                                                        TemplateTools.HELVETICA_PLAIN_9 ) ) ) );

            //Notes, repeated for each cable note:
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                                        TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("loop-start",
                                                                                                    TemplateTools.createTag("type", "cable-notes" ) ) ) ),
                                        JcEnumeration.LEFT,
                                        TemplateTools.HELVETICA_PLAIN_9 );
        // The notes cell takes its paragraphs from NoteTemplates, left-aligned in Helvetica 9. It
        // is added after the loop-start paragraph has been written. This does not move it, because
        // ttb never receives wmlPackage or the main part before buildAndAdd.
        ttb.add( new TemplateTableCell(1, 2, 1, 1,
                                                NoteTemplates.getNotesTemplate( reportSettings, wmlPackage,
                                                            JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9 ) ) );

        // Writes the table after the loop-start paragraph, so the table and the empty paragraph
        // that follows lie between loop-start and loop-end. Moving either loop paragraph across
        // this call would leave the table outside the looped span.
        ttb.buildAndAdd( wmlPackage );
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                                            null,
                                            null,
                                            TemplateTools.HELVETICA_PLAIN_9 );
        // Closes the loop with the same type, cable-notes, as the loop-start tag written before
        // the table.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                                        TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("loop-end",
                                                                                                    TemplateTools.createTag("type", "cable-notes" ) ) ) ),
                                        JcEnumeration.LEFT,
                                        TemplateTools.HELVETICA_PLAIN_9 );

        // Closes the conditional opened at the top with an endif tag carrying an empty tag object.
        // It must stay the last paragraph so that the whole section remains inside the block.
        TemplateTools.addParagraphWithText( wmlPackage, mainDocumentPart,
                TemplateTools.encloseInTag( TemplateTools.toJson( TemplateTools.createTag("endif", TemplateTools.createTag() )) ),
                JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );

    }
}
