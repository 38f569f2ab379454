/*
 * Builds docx4j WordprocessingML content for report templates and produces text markers such as
 * <#${name}#> and <#{json}#>. The paragraph and run helpers turn a java.awt Font into run
 * properties (font family, half-point size, bold, italic). They link each new element to its
 * parent before adding it to a content list. The tag helpers turn nested key/value maps into JSON
 * and wrap that JSON, or a data name, in <#...#> markers. The image helpers add an image part to
 * the package and place it in a paragraph as an inline drawing. The only shared state is the
 * static fonts, assigned once at class load, and one ObjectFactory.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.commons.os.OS;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Font;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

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

    /**
     * Used only to wrap instruction text in a JAXB element; addInlineImageToParagraph creates its
     * own factory.
     */
    private static final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * One dxa is a twentieth of a point, or 1/1440 inch, so this value is 0.0254 / 1440 meters.
     */
    public static final double METERS_PER_DXA = 0.0000176388889;

    public static final double BIGGER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT = 0.8;
    public static final double SMALLER_VISU_HEIGHT_RELATIVE_TO_PAGE_PERCENT = 0.66;

    /**
     * Assigned in the static block below, where the family depends on platform and language, so
     * the field name does not fix the family; sizes are in points.
     */
    public static Font HELVETICA_PLAIN_9;
    public static Font HELVETICA_PLAIN_12;

    public static Font HELVETICA_PLAIN_16;
    public static Font HELVETICA_PLAIN_24;

    public static Font HELVETICA_BOLD_16;
    public static Font HELVETICA_BOLD_12;
    public static Font HELVETICA_BOLD_9;
    public static Font COURIER_PLAIN_10;

    static {
        // On macOS one family fills every slot, including COURIER_PLAIN_10.
        if (OS.isMacOS()) {
            HELVETICA_PLAIN_9 = new java.awt.Font("Arial Unicode MS", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new java.awt.Font("Arial Unicode MS", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new java.awt.Font("Arial Unicode MS", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new java.awt.Font("Arial Unicode MS", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new java.awt.Font("Arial Unicode MS", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new java.awt.Font("Arial Unicode MS", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new java.awt.Font("Arial Unicode MS", Font.BOLD, 16);
            COURIER_PLAIN_10 = new java.awt.Font("Arial Unicode MS", Font.PLAIN, 10);
        }
        else if (System.getProperty("user.language").equals("ja")) {
            // Reached only off macOS, when the JVM's user.language is ja; again one family fills
            // every slot.
            HELVETICA_PLAIN_9 = new java.awt.Font("MS Gothic", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new java.awt.Font("MS Gothic", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new java.awt.Font("MS Gothic", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new java.awt.Font("MS Gothic", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new java.awt.Font("MS Gothic", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new java.awt.Font("MS Gothic", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new java.awt.Font("MS Gothic", Font.BOLD, 16);
            COURIER_PLAIN_10 = new java.awt.Font("MS Gothic", Font.PLAIN, 10);
        }
        else {
            // Any other case uses one family for the text fonts and a separate monospaced family
            // for COURIER_PLAIN_10.
            HELVETICA_PLAIN_9 = new java.awt.Font("Helvetica", Font.PLAIN, 9);
            HELVETICA_PLAIN_12 = new java.awt.Font("Helvetica", Font.PLAIN, 12);
            HELVETICA_PLAIN_16 = new java.awt.Font("Helvetica", Font.PLAIN, 16);
            HELVETICA_PLAIN_24 = new java.awt.Font("Helvetica", Font.PLAIN, 24);
            HELVETICA_BOLD_9 = new java.awt.Font("Helvetica", Font.BOLD, 9);
            HELVETICA_BOLD_12 = new java.awt.Font("Helvetica", Font.BOLD, 12);
            HELVETICA_BOLD_16 = new java.awt.Font("Helvetica", Font.BOLD, 16);
            COURIER_PLAIN_10 = new java.awt.Font("Courier New", Font.PLAIN, 10);
        }
    }

    /**
     * Appends to accessor a paragraph holding one run with a single break of breakType; with
     * STBrType.PAGE the following content starts on a new page. Alignment and font may be null,
     * and then those properties are not set.
     */
    public static void addParagraphWithBreak(
            WordprocessingMLPackage wmlp,
            ContentAccessor accessor,
            STBrType breakType,
            JcEnumeration alignment,
            Font font) {

        // Text is null, so createParagraph adds no run; the break run is built here instead.
        P paragraph = createParagraph(wmlp, null, alignment, font);

        R run = createRun(wmlp, null, font);

        Br br = new Br();
        br.setType(breakType);
        br.setParent(run);
        run.getContent().add(br);
        // Parent links are set on br, run and paragraph so the docx4j tree can be walked upward
        // from any of them.
        run.setParent(paragraph);

        paragraph.getContent().add(run);
        paragraph.setParent(accessor);

        accessor.getContent().add(paragraph);
    }

    /**
     * Appends a paragraph carrying the text in one run; a null text yields a paragraph with only
     * its properties.
     */
    public static void addParagraphWithText(
            WordprocessingMLPackage wmlp,
            ContentAccessor accessor,
            String text,
            JcEnumeration alignment,
            Font font) {

        P paragraph = createParagraph(wmlp, text, alignment, font);

        paragraph.setParent(accessor);
        accessor.getContent().add(paragraph);
    }

    /**
     * Adds one styled run at the end of an existing paragraph, so callers can mix fonts within one
     * paragraph.
     */
    public static void addRunWithText(
            WordprocessingMLPackage wmlp,
            P paragraph,
            String text,
            Font font) {

        R run = createRun(wmlp, text, font);

        run.setParent(paragraph);
        paragraph.getContent().add(run);
    }

    /**
     * Appends an unstyled run holding a Br with no type set, which by the WordprocessingML
     * standard is a line break inside the same paragraph.
     */
    public static void addRunWithNewline(
            WordprocessingMLPackage wmlp,
            P paragraph) {

        R run = createRun(wmlp, null, null);
        Br br = new Br();
        br.setParent(run);
        run.getContent().add(br);
        run.setParent(paragraph);
        paragraph.getContent().add(run);
    }

    /**
     * Adds one run holding a single field character. A complex field needs calls on the same
     * paragraph in this order: BEGIN, then addRunWithInstrText, then optionally SEPARATE with
     * result runs, then END.
     */
    public static void addRunWithComplexField(
            WordprocessingMLPackage wmlp,
            P paragraph,
            STFldCharType fieldType) {

        R run = createRun(wmlp, null, null);

        FldChar fldChar = new FldChar();
        fldChar.setFldCharType(fieldType);
        fldChar.setParent(run);
        run.getContent().add(fldChar);
        run.setParent(paragraph);

        paragraph.getContent().add(run);

    }

    /**
     * Adds the instruction run of a complex field, placed between its BEGIN and END runs.
     */
    public static void addRunWithInstrText(
            WordprocessingMLPackage wmlp,
            P paragraph,
            String command) {

        R commandRun = createRun(wmlp, null, null);

        Text text = new Text();
        text.setValue(command);

        // Field instructions belong in a w:instrText element, not w:t, so the Text is wrapped
        // through the factory's instrText element rather than added directly.
        JAXBElement<Text> textWrapped = objectFactory.createRInstrText(text);
        commandRun.getContent().add(textWrapped);

        commandRun.setParent(paragraph);

        paragraph.getContent().add(commandRun);
    }

    /**
     * Builds a paragraph without attaching it. Font settings are written twice: into the paragraph
     * mark's ParaRPr and into the text run made by createRun, so the mark and the text carry the
     * same style.
     */
    public static P createParagraph(WordprocessingMLPackage wmlp, String text,
            JcEnumeration alignment, Font font) {
        P paragraph = new P();

        // PPr is created only when it will hold something; with both arguments null the paragraph
        // has no properties.
        if (alignment != null || font != null) {
            PPr paragraphProperties = new PPr();

            if (alignment != null) {
                Jc jc = new Jc();
                jc.setVal(alignment);

                paragraphProperties.setJc(jc);
            }

            if (font != null) {
                ParaRPr rpr = new ParaRPr();
                RFonts runFonts = new RFonts();
                runFonts.setAscii(font.getName());
                runFonts.setHAnsi(font.getName());
                runFonts.setCs(font.getName());
                rpr.setRFonts(runFonts);

                HpsMeasure size = new HpsMeasure();
                // WordprocessingML sizes are in half-points, so a 12 pt font is written as 24, for
                // both the normal and the complex-script size.
                size.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                rpr.setSz(size);
                HpsMeasure sizeCs = new HpsMeasure();
                sizeCs.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
                rpr.setSzCs(sizeCs);

                if (font.isBold()) {
                    rpr.setB(new BooleanDefaultTrue());
                }
                if (font.isItalic()) {
                    rpr.setI(new BooleanDefaultTrue());
                }

                paragraphProperties.setRPr(rpr);
            }

            paragraph.setPPr(paragraphProperties);
        }

        // Null text leaves the paragraph without runs so callers can add their own.
        if (text != null) {
            R run = createRun(wmlp, text, font);

            run.setParent(paragraph);
            paragraph.getContent().add(run);
        }

        return paragraph;
    }

    /**
     * Builds an unattached run. A null font leaves it without RPr so it takes paragraph or style
     * formatting, and null text gives an empty run for breaks, fields or drawings.
     */
    public static R createRun(WordprocessingMLPackage wmlp, String text, Font font) {
        R run = new R();

        if (font != null) {
            RPr properties = new RPr();

            RFonts runFonts = new RFonts();
            runFonts.setAscii(font.getName());
            runFonts.setHAnsi(font.getName());
            runFonts.setCs(font.getName());
            properties.setRFonts(runFonts);

            HpsMeasure size = new HpsMeasure();
            // The same half-point rule as in createParagraph applies: size 16 becomes 32.
            size.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
            properties.setSz(size);
            HpsMeasure sizeCs = new HpsMeasure();
            sizeCs.setVal(new BigInteger(Integer.toString(font.getSize() * 2)));
            properties.setSzCs(sizeCs);

            if (font.isBold()) {
                properties.setB(new BooleanDefaultTrue());
            }
            if (font.isItalic()) {
                properties.setI(new BooleanDefaultTrue());
            }

            run.setRPr(properties);
        }

        if (text != null) {
            Text textObject = new Text();
            textObject.setValue(text);
            // preserve keeps leading, trailing and repeated spaces that XML would otherwise
            // collapse.
            textObject.setSpace("preserve");
            textObject.setParent(run);
            run.getContent().add(textObject);
        }

        return run;
    }

    /**
     * Reads the arguments as alternating keys and values: createTag("a", 1, "b", x) gives {a=1,
     * b=x}. Keys go through toString, and values stay as given and may be nested maps. A trailing
     * key without a value is dropped, a repeated key keeps its last value, and no arguments give
     * an empty map, which serializes as {}. Being a HashMap, its JSON field order need not follow
     * argument order.
     */
    public static Map<String, Object> createTag(Object... keyValPairs) {
        Map<String, Object> result = new HashMap<>();

        String key = null;
        for (Object o : keyValPairs) {
            if (key == null) {
                key = o.toString();
            }
            else {
                result.put(key, o);
                key = null;
            }
        }

        return result;
    }

    public static String toJson(Map<String, Object> tagMap) {
        return toJson(tagMap, false);
    }

    /**
     * A new ObjectMapper is made on each call; pretty adds line breaks and indentation.
     * Serialization errors are rethrown unchecked, so callers declare nothing.
     */
    public static String toJson(Map<String, Object> tagMap, boolean pretty) {
        ObjectMapper objectMapper = new ObjectMapper();
        if (pretty) {
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        }

        try {
            return objectMapper.writeValueAsString(tagMap);
        }
        catch (JsonProcessingException e) {
            throw new RuntimeException("Failed to generate JSON tag", e);
        }
    }

    /**
     * Wraps a data name: "floor-name" becomes ${floor-name}.
     */
    public static String createDataTag(String tag) {
        return "${" + tag + "}";
    }

    /**
     * Marks a tag: "${nl}" becomes <#${nl}#>, and the JSON {"else":{}} becomes <#{"else":{}}#>.
     */
    public static String encloseInTag(String s) {
        return "<#" + s + "#>";
    }

    /**
     * Always returns <#${nl}#>.
     */
    public static String createNewlineTag() {
        return encloseInTag(createDataTag("nl"));
    }

    /**
     * Appends the image after all current content of p.
     */
    public static void addInlineImageToParagraph(P p, Inline inline) {
        addInlineImageToParagraph(p, p.getContent().size(), inline);
    }

    /**
     * Inserts a new run at index in p's content, shifting later items, so index must lie between 0
     * and the content size. The run holds a w:drawing whose anchor-or-inline list receives the
     * inline.
     */
    public static void addInlineImageToParagraph(P p, int index, Inline inline) {
        // Now add the inline in w:p/w:r/w:drawing
        ObjectFactory factory = new ObjectFactory();
        R run = factory.createR();
        p.getContent().add(index, run);
        Drawing drawing = factory.createDrawing();
        run.getContent().add(drawing);
        drawing.getAnchorOrInline().add(inline);
    }

    /**
     * Width given to footer images, in twips by its name.
     */
    private static final long FOOTER_IMAGE_TWIPS = 800;

    /**
     * Adds bytes as an image part related to sourcePart and returns an Inline ready for
     * addInlineImageToParagraph. Footer images get FOOTER_IMAGE_TWIPS as their width, and other
     * images use the library's own sizing. Any failure, such as unreadable image data, is rethrown
     * as TemplateBuilderException.
     */
    public static Inline createInlineImage(WordprocessingMLPackage wmlp, Part sourcePart,
            byte[] bytes, boolean isFooterImage) throws TemplateBuilderException {

        Inline inlineImage = null;
        try {
            BinaryPartAbstractImage binaryPart = BinaryPartAbstractImage.createImagePart(wmlp,
                    sourcePart, bytes);

            // Every inline made here gets the same id and docPr id.
            int id = 1;
            int docPrId = 2;
            if (isFooterImage) {
                inlineImage = binaryPart.createImageInline("name", "alternative", id, docPrId,
                        FOOTER_IMAGE_TWIPS, false);

            }
            else {
                // The final false embeds the bytes rather than linking to an external file.
                inlineImage = binaryPart.createImageInline("name", "alternative", id, docPrId,
                        false);
            }
        }
        catch (Exception e) {
            throw new TemplateBuilderException(e);
        }

        return inlineImage;
    }
}
