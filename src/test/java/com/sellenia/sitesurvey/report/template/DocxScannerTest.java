package com.sellenia.sitesurvey.report.template;

import com.sellenia.sitesurvey.report.template.DocxException.DocxExceptionType;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The template scanner finds the program's tags in a DOCX and refuses templates whose tags do not fit
 * together.
 */
public class DocxScannerTest {

    private static WordprocessingMLPackage template(String... paragraphs) throws Exception {
        WordprocessingMLPackage template = WordprocessingMLPackage.createPackage();
        for (String paragraph : paragraphs) {
            template.getMainDocumentPart().addParagraphOfText(paragraph);
        }
        return template;
    }

    private static List<DocxTagSegment> tags(WordprocessingMLPackage template) {
        Map<DocxSection, List<DocxSegment>> sections = new DocxScanner(template).parse();
        List<DocxTagSegment> tags = new ArrayList<>();
        for (DocxSegment segment : sections.get(DocxSection.MAIN_SECTION)) {
            if (segment.getType() == DocxSegmentType.TAG) {
                tags.add((DocxTagSegment) segment);
            }
        }
        return tags;
    }

    private static void assertRefused(DocxExceptionType type, String... paragraphs) throws Exception {
        try {
            tags(template(paragraphs));
            fail("accepted a template that should be refused with " + type);
        } catch (DocxException e) {
            assertEquals(type.toString(), e.getMessage());
        }
    }

    @Test
    public void findsLoopAndDataTagsWithTheirParameters() throws Exception {
        List<DocxTagSegment> tags = tags(template(
                "Buildings:",
                "<#\"loop-start\": {\"type\": \"building\", \"filter\": {\"include\": {\"name\": \"Main\"}}}#>",
                "Building <#${building-name}#> of the project",
                "<#\"loop-end\": {\"type\": \"building\"}#>"));

        assertEquals(3, tags.size());
        assertEquals(DocxTagType.LOOP_START, tags.get(0).getTag().getType());
        DocxLoopStartTag loopStart = (DocxLoopStartTag) tags.get(0).getTag();
        assertEquals("building", loopStart.getLoopType());
        assertEquals("Main", loopStart.getFilter().getInclude().get("name"));
        assertEquals(null, loopStart.getFilter().getExclude());
        assertEquals(DocxTagType.DATA, tags.get(1).getTag().getType());
        assertEquals(DocxTagType.LOOP_END, tags.get(2).getTag().getType());
    }

    @Test
    public void refusesUnknownAndBadlyWrittenTags() throws Exception {
        assertRefused(DocxExceptionType.INTEGRITY_UNKNOWN_TAG, "<#\"no-such-tag\": {}#>");
        assertRefused(DocxExceptionType.JSON_PARSE, "<#\"loop-start\": {\"type\": #>");
        assertRefused(DocxExceptionType.SYNTAX_DATA_TAG, "<#$building-name#>");
        assertRefused(DocxExceptionType.INTEGRITY_REQUIRED_FIELD_MISSING, "<#\"loop-start\": {}#>", "<#\"loop-end\": {}#>");
    }

    @Test
    public void refusesLoopsThatDoNotPairUp() throws Exception {
        assertRefused(DocxExceptionType.INTEGRITY_LOOP_MISSING_START, "<#\"loop-end\": {\"type\": \"aps\"}#>");
        assertRefused(DocxExceptionType.INTEGRITY_LOOP_MISSING_END, "<#\"loop-start\": {\"type\": \"aps\"}#>");
        assertRefused(DocxExceptionType.INTEGRITY_LOOP_NESTING,
                "<#\"loop-start\": {\"type\": \"building\"}#>",
                "<#\"loop-start\": {\"type\": \"floors\"}#>",
                "<#\"loop-end\": {\"type\": \"building\"}#>",
                "<#\"loop-end\": {\"type\": \"floors\"}#>");
    }
}
