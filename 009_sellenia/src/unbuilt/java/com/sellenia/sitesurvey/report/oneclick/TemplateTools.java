/*
 * Static helpers for building docx4j WordprocessingML content and template tag strings during
 * report generation. The paragraph and run builders create P and R objects and turn a
 * java.awt.Font into run properties: font names, size in half points, bold and italic. They set
 * each new object's parent link and append it to the given container, and createParagraph
 * delegates its text run to createRun so both carry the same formatting. Tag helpers pair keys
 * with values in a map, serialize it with Jackson and wrap keys in ${...} and <#...#> markers.
 * Image helpers create an image part in the package and place the resulting inline in a run
 * holding a drawing.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.commons.os.OS;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import javax.xml.bind.JAXBElement;

import java.awt.Font;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.Br;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.FldChar;
import org.docx4j.wml.HpsMeasure;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.ParaRPr;
import org.docx4j.wml.R;
import org.docx4j.wml.RFonts;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.STFldCharType;
import org.docx4j.wml.Text;

public class TemplateTools {

    private static final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * A dxa is a twentieth of a point, which is 1/1440 inch, so 0.0254 / 1440 gives this value in
     * meters.
     */
    public static final double METERS_PER_DXA = 1.76388889e-05;

    // (BIGGER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT > SMALLER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT)
    public static final double BIGGER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT = 0.8;
    public static final double SMALLER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT = 0.66;

    /**
     * These are not final; the static block below assigns them once at class load, and every
     * branch assigns every one of them.
     */
    public static Font HELVETICA_PLAIN_9, HELVETICA_PLAIN_12, HELVETICA_PLAIN_16, HELVETICA_PLAIN_24;
    public static Font HELVETICA_BOLD_9, HELVETICA_BOLD_12, HELVETICA_BOLD_16;

    public static Font COURIER_PLAIN_10;

    static {
        // The macOS check comes first, so macOS gets Arial Unicode MS even for a Japanese or
        // Chinese user language, and for the Courier slot too. Otherwise ja or zh selects MS
        // Gothic, and any other language selects Helvetica with Courier New.
        if (OS.isMacOS()) {
            HELVETICA_PLAIN_9 = new Font("Arial Unicode MS", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new Font("Arial Unicode MS", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new Font("Arial Unicode MS", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new Font("Arial Unicode MS", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new Font("Arial Unicode MS", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new Font("Arial Unicode MS", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new Font("Arial Unicode MS", Font.BOLD, 16);

            COURIER_PLAIN_10 = new Font("Arial Unicode MS", Font.PLAIN, 10);
        } else if (System.getProperty("user.language").equals("ja") || System.getProperty("user.language").equals("zh")) {
            HELVETICA_PLAIN_9 = new Font("MS Gothic", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new Font("MS Gothic", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new Font("MS Gothic", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new Font("MS Gothic", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new Font("MS Gothic", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new Font("MS Gothic", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new Font("MS Gothic", Font.BOLD, 16);

            COURIER_PLAIN_10 = new Font("MS Gothic", Font.PLAIN, 10);
        } else {
            HELVETICA_PLAIN_9 = new Font("Helvetica", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new Font("Helvetica", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new Font("Helvetica", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new Font("Helvetica", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new Font("Helvetica", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new Font("Helvetica", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new Font("Helvetica", Font.BOLD, 16);

            COURIER_PLAIN_10 = new Font("Courier New", Font.PLAIN, 10);
        }
    }

    /**
     * The paragraph is built without text, so createParagraph adds no run and the run holding the
     * Br of the given type is its only content. The same font goes on both the paragraph mark and
     * the run.
     */
    public static void addParagraphWithBreak(WordprocessingMLPackage wmlp, ContentAccessor parent, STBrType breakType, JcEnumeration justification, Font font) {
        P p = createParagraph(wmlp, null, justification, font);
        R r = createRun(wmlp, null, font);
        {
            Br br = new Br();
            br.setType(breakType);
            br.setParent(r);
            r.getContent().add(br);
        }
        r.setParent(p);
        p.getContent().add(r);
        p.setParent(parent);
        parent.getContent().add(p);
    }

    /**
     * All formatting and the text run come from createParagraph; a null text leaves a paragraph
     * that has only properties.
     */
    public static void addParagraphWithText(WordprocessingMLPackage wmlp, ContentAccessor parent, String text, JcEnumeration justification, Font font) {
        P p = createParagraph(wmlp, text, justification, font);
        p.setParent(parent);
        parent.getContent().add(p);
    }

    public static void addRunWithText(WordprocessingMLPackage wmlp, P p, String text, Font font) {
        R r = createRun(wmlp, text, font);
        r.setParent(p);
        p.getContent().add(r);
    }

    /**
     * The run has no properties, and the Br has no type, which WordprocessingML treats as a plain
     * line break inside the paragraph.
     */
    public static void addRunWithNewline(WordprocessingMLPackage wmlp, P p) {
        R r = createRun(wmlp, null, null);
        {
            Br br = new Br();
            br.setParent(r);
            r.getContent().add(br);
        }
        r.setParent(p);
        p.getContent().add(r);
    }

    /**
     * A field is made of runs in sequence: a begin marker, instruction text, an optional separate
     * marker with the result, then an end marker. This method writes one marker run, so the calls
     * must follow that order within the paragraph.
     */
    public static void addRunWithComplexField(WordprocessingMLPackage wmlp, P p, STFldCharType type) {
        R r = createRun(wmlp, null, null);
        {
            FldChar fldChar = new FldChar();
            fldChar.setFldCharType(type);
            fldChar.setParent(r);
            r.getContent().add(fldChar);
        }
        r.setParent(p);
        p.getContent().add(r);
    }

    public static void addRunWithInstrText(WordprocessingMLPackage wmlp, P p, String fieldName) {
        R r = createRun(wmlp, null, null);
        {
            Text text = new Text();
            text.setValue(fieldName);

            // Wrapping the Text with createRInstrText makes it serialize as an instrText element
            // rather than plain text, which is what marks it as field code.
            JAXBElement<?> jbe = objectFactory.createRInstrText(text);
            r.getContent().add(jbe);
        }
        r.setParent(p);
        p.getContent().add(r);
    }

    /**
     * A PPr is created only when justification or font is given, so passing both as null yields a
     * bare paragraph. The font is applied to the paragraph mark through ParaRPr and again to the
     * text run by createRun. For example, HELVETICA_BOLD_12 gives sz and szCs of 24 plus bold on
     * both.
     */
    public static P createParagraph(WordprocessingMLPackage wmlp, String text, JcEnumeration justification, Font font) {
        P p = new P();
        if ((justification != null) || (font != null)) {
            PPr pPr = new PPr();
            if (justification != null) {
                Jc jc = new Jc();
                jc.setVal(justification);
                pPr.setJc(jc);
            }
            if (font != null) {
                ParaRPr paraRPr = new ParaRPr();
                {
                    RFonts rFonts = new RFonts();
                    // The same name is set for ASCII, high ANSI and complex script text, so every
                    // script in the run uses this font.
                    rFonts.setAscii(font.getName());
                    rFonts.setHAnsi(font.getName());
                    rFonts.setCs(font.getName());
                    paraRPr.setRFonts(rFonts);
                }
                {
                    // font size in half points
                    HpsMeasure sz = new HpsMeasure();
                    // For example, a 9 point font becomes 18; sizes are whole points, so doubling
                    // never loses a fraction.
                    sz.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                    paraRPr.setSz(sz);
                }
                {
                    // font size in half points
                    HpsMeasure szCs = new HpsMeasure();
                    szCs.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                    paraRPr.setSzCs(szCs);
                }
                if (font.isBold()) {
                    paraRPr.setB(new BooleanDefaultTrue());
                }
                if (font.isItalic()) {
                    paraRPr.setI(new BooleanDefaultTrue());
                }
                pPr.setRPr(paraRPr);
            }
            p.setPPr(pPr);
        }
        if (text != null) {
            R r = createRun(wmlp, text, font);
            r.setParent(p);
            p.getContent().add(r);
        }
        return p;
    }

    /**
     * A null font leaves the run without properties, so it takes whatever the paragraph or style
     * gives. A null text leaves an empty run for callers such as addRunWithNewline to fill.
     */
    public static R createRun(WordprocessingMLPackage wmlp, String text, Font font) {
        R r = new R();
        if (font != null) {
            RPr rPr = new RPr();
            {
                RFonts rFonts = new RFonts();
                rFonts.setAscii(font.getName());
                rFonts.setHAnsi(font.getName());
                rFonts.setCs(font.getName());
                rPr.setRFonts(rFonts);
            }
            {
                // font size in half points
                HpsMeasure sz = new HpsMeasure();
                sz.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                rPr.setSz(sz);
            }
            {
                // font size in half points
                HpsMeasure szCs = new HpsMeasure();
                szCs.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                rPr.setSzCs(szCs);
            }
            if (font.isBold()) {
                rPr.setB(new BooleanDefaultTrue());
            }
            if (font.isItalic()) {
                rPr.setI(new BooleanDefaultTrue());
            }
            r.setRPr(rPr);
        }
        if (text != null) {
            Text t = new Text();
            t.setValue(text);
            // Without preserve, XML whitespace handling can drop leading and trailing spaces from
            // the text.
            t.setSpace("preserve");
            t.setParent(r);
            r.getContent().add(t);
        }
        return r;
    }
    
    /**
     * Arguments alternate key and value, and each key is turned into a String with toString. For
     * example, createTag("type", "image", "width", 3) gives {type=image, width=3}. With an odd
     * count the last key is dropped, a repeated key keeps its later value, and a null in a key
     * position throws NullPointerException, while a null value is stored.
     */
    public static Map<String, Object> createTag(Object... args) {
        Map<String, Object> tag = new HashMap<>();
        
        String key = null;
        for (var arg : args) {
            if (key == null) {
                key = arg.toString();
            } else {
                tag.put(key, arg);
                key = null;
            }
        }
        
        return tag;
    }
    
    public static String toJson(Map<String, Object> tag) {
        return toJson(tag, false);
    }
    
    /**
     * A new ObjectMapper is built on each call; INDENT_OUTPUT adds line breaks and indentation.
     * Any JsonProcessingException is rethrown unchecked, so callers see no checked exception.
     */
    public static String toJson(Map<String, Object> tag, boolean prettyPrint) {
        var objectMapper = new ObjectMapper();
        if (prettyPrint) {
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        }
        try {
            return objectMapper.writeValueAsString(tag);
        } 
        catch (JsonProcessingException impossible) {
            throw new RuntimeException("Failed to generate JSON tag", impossible);
        }
    }
    
    public static String createDataTag(String key) {
        return "${" + key + "}";
    } 
    
    public static String encloseInTag(String s) {
        return "<#" + s + "#>";
    }
    
    /**
     * Produces "<#${nl}#>", the data tag for key nl enclosed in the outer markers.
     */
    public static String createNewlineTag() {
        return encloseInTag(createDataTag("nl"));
    }
    
    public static void addInlineImageToParagraph(P paragraph, Inline newinline) {
        // Using the current content size as the index appends the image run after everything
        // already in the paragraph.
        addInlineImageToParagraph(paragraph, paragraph.getContent().size(), newinline);
    }
    
    /**
     * The new run is inserted at index and later content shifts right; index must lie between 0
     * and the content size, or List.add throws. The run carries no properties, only the drawing
     * that holds the inline.
     */
    public static void addInlineImageToParagraph(P paragraph, int index, Inline newinline) {
        ObjectFactory factory = new ObjectFactory();
        R run = factory.createR();      
        paragraph.getContent().add(index, run);

        Drawing drawing = factory.createDrawing();
        run.getContent().add(drawing);
        drawing.getAnchorOrInline().add(newinline);
    }

    /**
     * Width passed to docx4j for images created with usePredefinedWidth; 800 twips is 800/1440
     * inch, about 0.56 inch.
     */
    private static final long FOOTER_IMAGE_TWIPS = 800;
    
    /**
     * The image part is created in the package and related to the given parent part, which must be
     * the part whose content will hold the inline. With usePredefinedWidth the image is drawn
     * FOOTER_IMAGE_TWIPS wide; otherwise docx4j sizes it from the image itself. The last false
     * embeds the image rather than linking it, and any failure is rethrown as
     * TemplateBuilderException.
     */
    public static Inline createInlineImage(WordprocessingMLPackage wmlp, Part parent, byte[] imageBytes, boolean usePredefinedWidth) throws TemplateBuilderException {
        Inline inline = null;
        try {
            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(wmlp, parent, imageBytes);
            // Every image gets these same two ids, along with the same name and alternative text.
            int docPrId = 1;
            int cNvPrId = 2;
            if (usePredefinedWidth) {
                inline = imagePart.createImageInline("name", "alternative", docPrId, cNvPrId, FOOTER_IMAGE_TWIPS, false);
            } else {
                inline = imagePart.createImageInline("name", "alternative", docPrId, cNvPrId, false);
            }
        }
        catch (Exception fatal) {
            throw new TemplateBuilderException(fatal);
        }
        return inline;
    }

}
