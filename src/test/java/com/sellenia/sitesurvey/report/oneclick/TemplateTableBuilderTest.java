package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.ui.project.PageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The one-click report lays out its tables (access point lists, note tables, the page footer) as
 * cells on a grid of column widths; spanning cells merge over the columns and rows they cover.
 */
public class TemplateTableBuilderTest {

    private static P paragraph(WordprocessingMLPackage pkg, String text) {
        return pkg.getMainDocumentPart().createParagraphOfText(text);
    }

    private static Tc cell(Tbl table, int row, int index) {
        return (Tc) XmlUtils.unwrap(((Tr) table.getContent().get(row)).getContent().get(index));
    }

    @Test
    public void spanningCellsMergeOverTheGrid() throws Exception {
        WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
        TemplateTableBuilder builder = new TemplateTableBuilder(PageType.A4, JcEnumeration.CENTER, STBorder.SINGLE,
                Percentage.fromPercents(100), new Percentage[] { Percentage.fromPercents(25), Percentage.fromPercents(75) });
        P title = paragraph(pkg, "Access points");
        P picture = paragraph(pkg, "picture");
        P name = paragraph(pkg, "AP 1");
        builder.add(new TemplateTableCell(0, 0, 2, 1, Collections.singletonList(title)));
        builder.add(new TemplateTableCell(0, 1, 1, 2, Collections.singletonList(picture)));
        builder.add(new TemplateTableCell(1, 1, 1, 1, Collections.singletonList(name)));

        Tbl table = builder.build(pkg);

        assertEquals(2, table.getTblGrid().getGridCol().size());
        long tableWidth = table.getTblPr().getTblW().getW().longValue();
        assertEquals(Math.round(PageType.A4.getDocumentWidthInDxa()), tableWidth);
        assertEquals(Math.round(tableWidth * 0.25), table.getTblGrid().getGridCol().get(0).getW().longValue());
        assertEquals(3, table.getContent().size());

        // the title spans both columns of the first row
        Tc titleCell = cell(table, 0, 0);
        assertEquals(1, ((Tr) table.getContent().get(0)).getContent().size());
        assertEquals(2, titleCell.getTcPr().getGridSpan().getVal().intValue());
        assertSame(title, titleCell.getContent().get(0));

        // the picture starts a vertical merge that the third row continues
        Tc pictureCell = cell(table, 1, 0);
        assertEquals("restart", pictureCell.getTcPr().getVMerge().getVal());
        assertSame(picture, pictureCell.getContent().get(0));
        assertSame(name, cell(table, 1, 1).getContent().get(0));
        Tc continued = cell(table, 2, 0);
        assertNull(continued.getTcPr().getVMerge().getVal());

        // a grid position no cell covers is an empty cell
        Tc empty = cell(table, 2, 1);
        assertNull(empty.getTcPr().getVMerge());
        assertEquals(1, empty.getContent().size());

        // and the table is written into the document and read back from the file
        pkg.getMainDocumentPart().addObject(table);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pkg.save(out);
        WordprocessingMLPackage saved = WordprocessingMLPackage.load(new ByteArrayInputStream(out.toByteArray()));
        String xml = XmlUtils.marshaltoString(saved.getMainDocumentPart().getJaxbElement(), true, false);
        assertTrue(xml.contains("Access points"));
        assertTrue(xml.contains("AP 1"));
        assertTrue(xml.contains("w:gridSpan w:val=\"2\""));
    }
}
