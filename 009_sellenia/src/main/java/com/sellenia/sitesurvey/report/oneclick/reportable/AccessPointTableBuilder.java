/*
 * Writes into the docx main document a templated table of access points whose data tags are filled
 * in by a later template pass, plus an optional per-access-point notes section. buildWithNumber
 * picks the Bluetooth or Wi-Fi layout from the radio technology and writes the header row. It then
 * writes a row that opens an "aps" loop and holds the number, name, model and tags, and passes the
 * per-radio row to addRadioCells, which closes that loop. makeFilter turns the optional criteria
 * into the include filter shared by the table loop and by the note count and note loop. Paragraphs
 * and tables are appended in call order, so the tags land in the document in the order they are
 * added here.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.NoteTemplates;
import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableBuilder;
import com.sellenia.sitesurvey.report.oneclick.TemplateTableCell;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jvnet.jaxb2_commons.ppp.Child;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.STBorder;

/**
 * Builds access point listings
 */
public class AccessPointTableBuilder {

    /**
     * Writes the main table and then, if withNote is set, the notes section. The
     * cellContentTemplates and cellLabels arrays must have 4 entries for Wi-Fi, or 2 for
     * Bluetooth.
     */
    public static void buildWithNumber(ReportSettings reportSettings, WordprocessingMLPackage wordPackage, Optional<String> owner, Optional<String> type, Optional<String> radioTechnology, Optional<Boolean> onMap, String[] cellContentTemplates, String[] cellLabels, boolean withNote)
        throws TemplateBuilderException
    {
        MainDocumentPart documentPart= wordPackage.getMainDocumentPart();

        // The match is case-insensitive, so "Bluetooth" also selects the four-column layout; an
        // empty Optional selects the Wi-Fi layout.
        boolean isBleReport= radioTechnology.isPresent() && "bluetooth".equalsIgnoreCase(radioTechnology.get());
        // Both width sets add up to 100 percent: 12+38+25+25 for Bluetooth and 8+13+13+33+33 for
        // Wi-Fi.
        Percentage[] widths= getPercentages(isBleReport);
        TemplateTableBuilder tableBuilder= new TemplateTableBuilder(reportSettings.getPageType(), JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100), widths);
        String identificationColumnTitle= getDeviceIdentificationTitle(radioTechnology, "BluetoothDeviceIdentificationColumn.ColumnTitle", "AccessPointIdentificationColumn.ColumnTitle");
        P identificationP= TemplateTools.createParagraph(wordPackage, identificationColumnTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        // The first TemplateTableCell argument is the column and the second the row, as the model
        // and tags cells show by starting after the name cell's span.
        tableBuilder.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(identificationP)));

        String type2= getDeviceIdentificationTitle(radioTechnology, "BluetoothDeviceColumn.Title", "AccessPointColumn.Title");
        P typeP= TemplateTools.createParagraph(wordPackage, type2, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        // Wi-Fi trace over 5 columns: the type title spans columns 1–4, the name spans 1–2, the
        // model sits in 3 and the tags in 4. Bluetooth trace over 4 columns: the title spans 1–3,
        // and the name, model and tags sit in 1, 2 and 3.
        int defaultSpan= isBleReport ? 3 : 4;
        int nameCellSpan= isBleReport ? 1 : 2;
        tableBuilder.add(new TemplateTableCell(1, 0, defaultSpan, 1, Collections.singletonList(typeP)));

        Map<String,Object> filter= makeFilter(owner, type, radioTechnology, onMap);
        // The number cell opens the "aps" loop with the filter before printing ap-number. The
        // matching loop-end is written only at the end of the last radio cell, so rows 1 and 2
        // both lie inside this loop.
        String apNameContent= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "aps", "filter", TemplateTools.createTag("include", filter)))))
            + TemplateTools.encloseInTag(TemplateTools.createDataTag("ap-number"));

        P numberP= TemplateTools.createParagraph(wordPackage, apNameContent, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        // The number cell spans rows 1 and 2 of column 0, leaving row 2 from column 1 onward for
        // the radio cells.
        tableBuilder.add(new TemplateTableCell(0, 1, 1, 2, Collections.singletonList(numberP)));

        String nameTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("ap-name"));
        P nameP= TemplateTools.createParagraph(wordPackage, nameTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        tableBuilder.add(new TemplateTableCell(1, 1, nameCellSpan, 1, Collections.singletonList(nameP)));

        String modelTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("ap-model"));
        P modelP= TemplateTools.createParagraph(wordPackage, modelTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        tableBuilder.add(new TemplateTableCell(1 + nameCellSpan, 1, 1, 1, Collections.singletonList(modelP)));

        String tagsTag= TemplateTools.encloseInTag(TemplateTools.createDataTag("tags"));
        P tagsP= TemplateTools.createParagraph(wordPackage, tagsTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
        tableBuilder.add(new TemplateTableCell(2 + nameCellSpan, 1, 1, 1, Collections.singletonList(tagsP)));

        // The value 1 goes to the parameter named startRow but is used as the first column, so the
        // radio cells fill row 2 from column 1.
        addRadioCells(wordPackage, tableBuilder, 1, cellContentTemplates, cellLabels, isBleReport);

        // The table is appended only after every cell is added, which places it after any
        // paragraphs written earlier.
        tableBuilder.buildAndAdd(wordPackage);

        if (withNote) {
            // The copy leaves filter unchanged while the note queries also require "has-note" to
            // be "true".
            Map<String,Object> withNoteFilter= new HashMap<>(filter);
            withNoteFilter.put("has-note", Boolean.TRUE.toString());
            // The whole notes section sits inside this if, so nothing of it appears when no
            // matching access point has a note. Control tags are written in Courier 10, as
            // elsewhere in these reportables.
            String ifNoteTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", TemplateTools.createTag("count", TemplateTools.createTag("type", "aps", "filter", TemplateTools.createTag("include", withNoteFilter), "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))));
            TemplateTools.addParagraphWithText(wordPackage, documentPart, ifNoteTag, JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);

            TemplateTools.addParagraphWithText(wordPackage, documentPart, null, null, TemplateTools.HELVETICA_PLAIN_12);

            // The first column keeps the main table's first-column width (12 or 8 percent), and
            // the note column takes the rest.
            TemplateTableBuilder notesTableBuilder= new TemplateTableBuilder(reportSettings.getPageType(), JcEnumeration.CENTER, STBorder.SINGLE, Percentage.fromPercents(100), isBleReport ? new Percentage[] { Percentage.fromPercents(12), Percentage.fromPercents(88) } : new Percentage[] { Percentage.fromPercents(8), Percentage.fromPercents(92) });
            notesTableBuilder.add(new TemplateTableCell(0, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(wordPackage, identificationColumnTitle, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
            notesTableBuilder.add(new TemplateTableCell(1, 0, 1, 1, Collections.singletonList(TemplateTools.createParagraph(wordPackage, Messages.getString("AccessPointTableBuilder.AccessPointNote"), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
            notesTableBuilder.add(new TemplateTableCell(0, 1, 1, 1, Collections.singletonList(TemplateTools.createParagraph(wordPackage, TemplateTools.encloseInTag(TemplateTools.createDataTag("ap-number")), JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9))));
            notesTableBuilder.add(new TemplateTableCell(1, 1, 1, 1, NoteTemplates.getNotesTemplate(reportSettings, wordPackage, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9)));
            // The loop-start paragraph comes before the notes table and the loop-end comes after
            // the blank paragraph. So the whole notes table, header row included, and that blank
            // paragraph lie inside the per-access-point loop.
            String loopStartTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "aps", "filter", TemplateTools.createTag("include", withNoteFilter)))));
            TemplateTools.addParagraphWithText(wordPackage, documentPart, loopStartTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
            notesTableBuilder.buildAndAdd(wordPackage);
            TemplateTools.addParagraphWithText(wordPackage, documentPart, null, null, TemplateTools.HELVETICA_PLAIN_12);
            String loopEndTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "aps"))));
            TemplateTools.addParagraphWithText(wordPackage, documentPart, loopEndTag, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
            // This endif closes the note-count if, after the notes loop has ended.
            String endiftag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag())));
            TemplateTools.addParagraphWithText(wordPackage, documentPart, endiftag, JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
    }

    /**
     * Only the criteria that are present become keys, so all-empty Optionals give an empty include
     * map. Every value is stored as a string; for example, onMap of true becomes "true".
     */
    private static Map<String,Object> makeFilter(Optional<String> owner, Optional<String> type, Optional<String> radioTechnology, Optional<Boolean> onMap) {
        Map<String,Object> filter= new HashMap<>();

        if (owner.isPresent()) {
            filter.put("owner", owner.get());
        }

        if (type.isPresent()) {
            filter.put("type", type.get());
        }

        if (radioTechnology.isPresent()) {
            filter.put("radio-technology", radioTechnology.get().toString());
        }

        if (onMap.isPresent()) {
            filter.put("on-map", onMap.get().toString());
        }

        return filter;
    }

    private static Percentage[] getPercentages(boolean isBleReport) {
        Percentage[] widths;
        if (isBleReport) {
            widths= new Percentage[] { Percentage.fromPercents(12), Percentage.fromPercents(38), Percentage.fromPercents(25), Percentage.fromPercents(25) };
        } else {
            widths= new Percentage[] { Percentage.fromPercents(8), Percentage.fromPercents(13), Percentage.fromPercents(13), Percentage.fromPercents(33), Percentage.fromPercents(33) };
        }
        return widths;
    }

    /**
     * Only a present value equal to "bluetooth", ignoring case, picks bluetoothKey; any other
     * value, or none, picks wifiKey.
     */
    private static String getDeviceIdentificationTitle(Optional<String> radioTechnology, String bluetoothKey, String wifiKey) {
        String identificationColumnTitle;
        if (radioTechnology.isPresent()) {
            if ("bluetooth".equalsIgnoreCase(radioTechnology.get())) {
                identificationColumnTitle= Messages.getString(bluetoothKey);
            } else {
                identificationColumnTitle= Messages.getString(wifiKey);
            }
        } else {
            identificationColumnTitle= Messages.getString(wifiKey);
        }
        return identificationColumnTitle;
    }

    /**
     * Writes one cell per radio column in row 2. Every column is wrapped in the same
     * if/else/endif: cellContentTemplates[i] is used when the count of "measured" radios is above
     * 0, and cellLabels[i] otherwise.
     */
    private static void addRadioCells(WordprocessingMLPackage wordPackage, TemplateTableBuilder tableBuilder, int startRow, String[] cellContentTemplates, String[] cellLabels, boolean isBLEReport) throws TemplateBuilderException {
        String ifBlock= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", TemplateTools.createTag("count", TemplateTools.createTag("type", "radios", "filter", TemplateTools.createTag("include", TemplateTools.createTag("type", "measured")), "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))));
        String elseTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("else", TemplateTools.createTag())));
        String endifTag= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag())));

        // Only indices 0–1 (Bluetooth) or 0–3 (Wi-Fi) are filled. With a longer cellLabels, a null
        // entry reaches split and throws; a shorter one makes an index go out of bounds.
        String[] columnStrings= new String[cellLabels.length];

        int dataIndex= 0;

        // Only the first column opens the "radios" loop, so all the radio columns fall between it
        // and the loop-end in the last column.
        columnStrings[dataIndex]= TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-start", TemplateTools.createTag("type", "radios"))));
        columnStrings[dataIndex] += ifBlock;
        columnStrings[dataIndex] += cellContentTemplates[dataIndex];
        columnStrings[dataIndex] += elseTag;
        columnStrings[dataIndex] += cellLabels[dataIndex];
        columnStrings[dataIndex] += endifTag;
        dataIndex++;
        
        // Only Wi-Fi gets the two middle columns. Bluetooth goes straight from index 1 to the last
        // column.
        if (!isBLEReport) {
            columnStrings[dataIndex]= ifBlock;
            columnStrings[dataIndex] += cellContentTemplates[dataIndex];
            columnStrings[dataIndex] += elseTag;
            columnStrings[dataIndex] += cellLabels[dataIndex];
            columnStrings[dataIndex] += endifTag;
            dataIndex++;
            
            columnStrings[dataIndex]= ifBlock;
            columnStrings[dataIndex] += cellContentTemplates[dataIndex];
            columnStrings[dataIndex] += elseTag;
            columnStrings[dataIndex] += cellLabels[dataIndex];
            columnStrings[dataIndex] += endifTag;
            dataIndex++;
        }
        
        columnStrings[dataIndex]= ifBlock;
        columnStrings[dataIndex] += cellContentTemplates[dataIndex];
        columnStrings[dataIndex] += elseTag;
        columnStrings[dataIndex] += cellLabels[dataIndex];
        columnStrings[dataIndex] += endifTag;
        // The loops close innermost first: "radios", then the "aps" loop opened in the number
        // cell. Swapping the two would break the nesting.
        columnStrings[dataIndex] += TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "radios"))));
        columnStrings[dataIndex] += TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("loop-end", TemplateTools.createTag("type", "aps"))));

        for (int i= 0; i < columnStrings.length; i++) {
            P cellParagraph= TemplateTools.createParagraph(wordPackage, null, JcEnumeration.LEFT, TemplateTools.HELVETICA_PLAIN_9);
            // Each line becomes its own run, with a newline run placed between runs. For example,
            // "a\nb" gives the run "a", a newline run, then the run "b".
            String[] lines= columnStrings[i].split("\n");
            List<Child> content= new ArrayList<>();
            for (int j= 0; j < lines.length; j++) {
                R cellRun= TemplateTools.createRun(wordPackage, lines[j], TemplateTools.HELVETICA_PLAIN_9);
                cellParagraph.getContent().add(cellRun);
                cellRun.setParent(cellParagraph);
                // No newline run follows the last line, so the cell does not end with an empty
                // line.
                if (j != lines.length - 1) {
                    TemplateTools.addRunWithNewline(wordPackage, cellParagraph);
                }
            }
            content.add(cellParagraph);
            // Column startRow + i, row 2. With startRow 1, Wi-Fi fills columns 1–4 and Bluetooth
            // fills columns 1–2.
            tableBuilder.add(new TemplateTableCell(startRow + i, 2, 1, 1, content));
        }
    }

}
