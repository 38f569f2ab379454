package com.sellenia.sitesurvey.report.template;

import com.sellenia.sitesurvey.report.template.tags.DocxLoopEndTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;
import com.sellenia.sitesurvey.report.template.tags.DocxTag;

import javax.xml.bind.JAXBElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;

/**
 * Splits a WordprocessingML part into document segments and tag segments at "<#" ... "#>" markers.
 * A tag may span several runs and paragraphs, so scanning is a per-character state machine. Its
 * state lives in fields and carries from one run to the next.
 */
public class DocxScanner {

    private static final String TAG_START = "<#";
    private static final char TAG_START_FIRST_CHAR = TAG_START.charAt(0);
    private static final char TAG_START_SECOND_CHAR = TAG_START.charAt(1);

    private static final String TAG_END = "#>";
    private static final char TAG_END_FIRST_CHAR = TAG_END.charAt(0);
    private static final char TAG_END_SECOND_CHAR = TAG_END.charAt(1);

    /**
     * Not reset between parts. A part may end only in INIT or START_CANDIDATE_FOUND; otherwise
     * parse throws.
     */
    private ScannerState state = ScannerState.INIT;

    /**
     * Lines of the current tag, one for each paragraph it crosses.
     */
    private final List<String> resultTagParagraphs = new ArrayList<>();
    private StringBuilder currResultTag = new StringBuilder();

    /**
     * Plain text outside tags, one entry per paragraph, used as preceding context for each tag. It
     * is not cleared between parts, so a header tag's context can come from the main document.
     */
    private final List<String> documentTextParagraphs = new ArrayList<>();
    private final StringBuilder currTextParagraph = new StringBuilder();

    /**
     * Copy of the run holding a '<', kept until the next char shows whether a tag begins.
     */
    private R startTagCandidate = null;

    // Usually last R element where the tag started. Duplicated at the start
    // of all newly created R segments
    private R latestStartTagRun = null;

    private final WordprocessingMLPackage template;

    public DocxScanner(WordprocessingMLPackage template) {
        this.template = template;
    }

    /**
     * Parse all document sections in given template.
     *
     * @return segments in sequential order
     */
    public Map<DocxSection, List<DocxSegment>> parse() {
        // A HashMap does not keep section order; only segment order within a section is kept.
        Map<DocxSection, List<DocxSegment>> result = new HashMap<>();

        // Main document has to be handled first
        MainDocumentPart mainDoc = template.getMainDocumentPart();
        result.put(DocxSection.MAIN_SECTION, parse(mainDoc));

        // Parse header and footer elements, if found
        RelationshipsPart rels = mainDoc.getRelationshipsPart();
        for (Relationship rel : rels.getRelationships().getRelationship()) {
            if (rel.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/header")) {
                HeaderPart header = (HeaderPart) rels.getPart(rel);
                // Keyed by part name, so two relationships to the same part leave one entry.
                // Headers and footers may hold only data tags.
                result.put(new DocxSection(DocxSection.DocxSectionType.HEADER, header.getPartName().getName()), ensureOnlyDataTags(parse(header)));
            } else if (rel.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer")) {
                FooterPart footer = (FooterPart) rels.getPart(rel);
                result.put(new DocxSection(DocxSection.DocxSectionType.FOOTER, footer.getPartName().getName()), ensureOnlyDataTags(parse(footer)));
            }
        }

        return result;
    }

    /**
     * Throws on the first tag of any other type. A null list is returned unchanged.
     */
    private List<DocxSegment> ensureOnlyDataTags(List<DocxSegment> segments) {
        if (segments == null) {
            return null;
        }

        for (DocxSegment segment : segments) {
            if (segment.getType() == DocxSegmentType.TAG) {
                DocxTagSegment tagSegment = (DocxTagSegment) segment;

                if (tagSegment.getTag().getType() != DocxTagType.DATA) {
                    throw DocxException.createOnlyDataTagsAllowed(tagSegment);
                }
            }
        }

        return segments;
    }

    /**
     * Returns null for a null part. The trailing current segment is always appended, even if it is
     * empty.
     */
    private List<DocxSegment> parse(Object doc) {
        if (doc == null) {
            return null;
        }

        ScannerContext context = new ScannerContext();
        parseDocumentRecursive(context, doc);

        if (state == ScannerState.IN_TAG || state == ScannerState.END_CANDIDATE_FOUND) {
            throw DocxException.createDocumentEndedInsideTag(null);
        }

        context.parsedSegments.add(context.currSegment);
        for (DocxSegment segment : context.parsedSegments) {
            segment.cleanup();
        }

        // Runs after cleanup and before the table fix, so the table fix only sees start and end
        // tags that already pair up by type.
        validateLoopIntegrity(context.parsedSegments);

        new DocxScannerTableHelper(context.parsedSegments).fixTables();

        return context.parsedSegments;
    }

    /**
     * Loop tags must nest: each end closes the most recent open start of the same loop type. For
     * example, A-start, B-start, A-end throws a nesting error.
     */
    private void validateLoopIntegrity(List<DocxSegment> segments) {

        // Stack to match start and end tags
        LinkedList<String> stack = new LinkedList<>();

        for (DocxSegment segment : segments) {
            if (segment.getType() != DocxSegmentType.TAG) {
                continue;
            }

            DocxTagSegment tagSegment = (DocxTagSegment) segment;
            DocxTag tag = tagSegment.getTag();
            if (tag.getType() == DocxTagType.LOOP_START) {
                stack.add(((DocxLoopStartTag) tag).getLoopType());
            } else if (tag.getType() == DocxTagType.LOOP_END) {
                DocxLoopEndTag loopEnd = (DocxLoopEndTag) tag;
                if (stack.isEmpty()) {
                    throw DocxException.createLoopMissingStart(tagSegment, loopEnd.getLoopType());
                }

                String loopTagType = stack.pollLast();
                if (!loopTagType.equals(loopEnd.getLoopType())) {
                    throw DocxException.createLoopNesting(tagSegment, loopEnd.getLoopType());
                }
            }
        }

        if (!stack.isEmpty()) {
            // An unclosed start is reported with no segment and names the innermost open loop
            // type.
            throw DocxException.createLoopMissingEnd(null, stack.peekLast());
        }

    }

    private void parseDocumentRecursive(ScannerContext context, Object currentObject) {

        // Unpack JAXBElements to their primitive values
        if (currentObject instanceof JAXBElement<?> && !"instrText".equals(((JAXBElement<?>) currentObject).getName().getLocalPart())) {
            currentObject = ((JAXBElement<?>) currentObject).getValue();
        }

        // Paragraphs delimit the collected document text and the collected tag text
        boolean isParagraph = (currentObject instanceof P);

        // Store the Text when currentObject is a containing R, and store the other run content
        Text txtElem = null;
        // Non-text run content is re-added after the text in every piece split from this run.
        List<Object> rPrTabChar = new ArrayList<>();

        // Handle the special case if currentObject is a Tr object (table row); we mark the current document parts in segment flags
        if (currentObject instanceof R) {
            // Each Text element is scanned in turn; content between two texts goes with the earlier one.
            for (Object robj : ((R) currentObject).getContent()) {
                if (robj instanceof JAXBElement<?> && !"instrText".equals(((JAXBElement<?>) robj).getName().getLocalPart())) {
                    robj = ((JAXBElement<?>) robj).getValue();
                }

                if (robj instanceof Text) {
                    if (txtElem != null) {
                        locateTagsFromText(context, (R) currentObject, txtElem, rPrTabChar);
                        rPrTabChar.clear();
                    }
                    txtElem = (Text) robj;
                } else {
                    rPrTabChar.add(robj);
                }
            }

            if (txtElem != null) {
                locateTagsFromText(context, (R) currentObject, txtElem, rPrTabChar);
            }
        } else if (currentObject instanceof Tr) {
            // Content before a row closes a segment flagged PRE_TABLE_ROW, so each row begins its
            // own segment. DocxScannerTableHelper relies on this.
            context.currSegment.getFlags().add(DocxSegment.SegmentFlag.PRE_TABLE_ROW);
            context.parsedSegments.add(context.currSegment);
            context.currSegment = new DocxDocumentSegment();
        } else if (isParagraph) {
            // A new paragraph ends the previous paragraph's context entry.
            pushBackTextParagraph();
        }

        // Runs with text were already handled above; everything else is copied here
        if (txtElem == null) {
            // Put start and end elements to the current segment. Text elements outside of
            // R are kept there completely

            // Elements are recorded only while not inside a tag
            if (state == ScannerState.INIT) {
                // Structure met inside a tag is dropped along with the tag text.
                context.currSegment.startElement(currentObject);
            }

            // Recursively process child objects
            if (currentObject instanceof ContentAccessor) {
                ContentAccessor accessor = (ContentAccessor) currentObject;

                for (Object child : accessor.getContent()) {
                    parseDocumentRecursive(context, child);
                }
            }

            // Closing element is recorded only while not inside a tag
            if (state == ScannerState.INIT) {
                context.currSegment.endElement();
            }

        }

        // Handle the special case if currentObject is a Tr object (table row); we mark the current document parts in segment flags
        if (currentObject instanceof Tr) {
            // The segment holding the row, or its tail after a tag, is flagged POST_TABLE_ROW and
            // closed.
            context.currSegment.getFlags().add(DocxSegment.SegmentFlag.POST_TABLE_ROW);
            context.parsedSegments.add(context.currSegment);
            context.currSegment = new DocxDocumentSegment();
        } else if (isParagraph) {
            // Tag text collected within this paragraph becomes one line of the tag.
            pushBackResultTagParagraph();
        }
    }

    private void pushBackTextParagraph() {
        if (currTextParagraph.length() != 0) {
            documentTextParagraphs.add(currTextParagraph.toString());
        }
        currTextParagraph.setLength(0);
    }

    /**
     * Walks the run's text one character at a time. On each split, currentObject and txtElem are
     * replaced by copies that hold only the rest of the text, and pos restarts at 0. For example,
     * "ab<#x#>cd" emits a run "ab", a tag "x", then a run "cd".
     */
    private void locateTagsFromText(ScannerContext context, R currentObject,
                                    Text txtElem, List<Object> rPrTabChar) {
        for (int pos = 0; pos < txtElem.getValue().length(); pos++) {
            char c = txtElem.getValue().charAt(pos);

            switch (state) {
                case IN_TAG:
                    currResultTag.append(c);
                    // The '#' is appended here and removed when the tag closes.
                    if (c == TAG_END_FIRST_CHAR) {
                        state = ScannerState.END_CANDIDATE_FOUND;
                    }
                    break;
                case START_CANDIDATE_FOUND:
                    if (c == TAG_START_SECOND_CHAR) {
                        // The run that held the '<' becomes the formatting reference of the tag
                        // segment.
                        latestStartTagRun = (R) XmlUtils.deepCopy(startTagCandidate);
                        currResultTag.setLength(0);
                        // Text before the tag ends a context entry, even mid-paragraph.
                        pushBackTextParagraph();
                        state = ScannerState.IN_TAG;
                    } else {
                        // Not a tag: the held '<' is emitted as a run of its own, using the
                        // candidate run.
                        Text textElem = (Text) XmlUtils.deepCopy(txtElem);

                        textElem.setSpace("preserve");
                        textElem.setValue(Character.toString(TAG_START_FIRST_CHAR));

                        ++context.runCount;
                        context.currSegment.startElement(startTagCandidate);
                        context.currSegment.startAndEndElement(textElem);
                        for (Object r : rPrTabChar) {
                            context.currSegment.startAndEndElement(XmlUtils.deepCopy(r));
                        }
                        rPrTabChar.clear();
                        context.currSegment.endElement();
                        currTextParagraph.append(TAG_START_FIRST_CHAR);
                        state = ScannerState.INIT;

                        // This was a false alarm; reprocess the same char in INIT state
                        if (c == TAG_START_FIRST_CHAR) {
                            // Only '<' is retried, e.g. in "<<#" the second '<' becomes the new
                            // candidate. Any other char stays in txtElem and is emitted with the
                            // rest of the run.
                            pos--;
                        }
                    }

                    // No longer needed
                    startTagCandidate = null;
                    break;
                case INIT:
                    if (c == TAG_START_FIRST_CHAR) {
                        // Found start of a tag; start dividing parsed segments
                        if (pos != 0) {
                            // Copy the current run from the beginning to the tag start
                            R nonTagRun = (R) XmlUtils.deepCopy(currentObject);

                            // ... and trim the existing text
                            Text txt = (Text) XmlUtils.deepCopy(txtElem);
                            txt.setValue(txtElem.getValue().substring(0, pos));
                            txt.setSpace("preserve");

                            ++context.runCount;
                            context.currSegment.startElement(nonTagRun);
                            context.currSegment.startAndEndElement(txt);
                            for (Object r : rPrTabChar) {
                                context.currSegment.startAndEndElement(XmlUtils.deepCopy(r));
                            }
                            rPrTabChar.clear();
                            context.currSegment.endElement();
                        }

                        // ... and for next rounds, process rest of the text within this same run
                        currentObject = (R) XmlUtils.deepCopy(currentObject);

                        Text txt = (Text) XmlUtils.deepCopy(txtElem);
                        txt.setSpace("preserve");
                        txt.setValue(txtElem.getValue().substring(pos + 1));
                        txtElem = txt;

                        // Start position is after the tag start candidate
                        pos = -1;

                        startTagCandidate = (R) XmlUtils.deepCopy(currentObject);
                        state = ScannerState.START_CANDIDATE_FOUND;
                    } else {
                        currTextParagraph.append(c);
                    }
                    break;
                case END_CANDIDATE_FOUND:
                    if (c == TAG_END_SECOND_CHAR) {
                        // Taken before the tag's own lines join the context list, so a tag never
                        // counts its own text as preceding.
                        List<String> paragraphs = getPrecedingText();
                        // Closes the document segment before the tag; it may be empty.
                        context.parsedSegments.add(context.currSegment);

                        // Store the parsed tag for later processing (without the last char)
                        if (currResultTag.length() != 0) {
                            // For "<#name#>" the buffer holds "name#", which is stored as "name".
                            currResultTag.setLength(currResultTag.length() - 1);
                        }

                        pushBackResultTagParagraph();
                        // Every line ends in '\n', so a one-paragraph tag "name" arrives as
                        // "name\n".
                        String tag = getAndClearResultTag();

                        ++context.tagCount;
                        context.parsedSegments.add(new DocxTagSegment(tag, latestStartTagRun, paragraphs));
                        context.currSegment = new DocxDocumentSegment();

                        // ... and for next rounds, process rest of the text within this same run
                        currentObject = (R) XmlUtils.deepCopy(currentObject);
                        Text txt = (Text) XmlUtils.deepCopy(txtElem);
                        txt.setSpace("preserve");
                        txt.setValue(txtElem.getValue().substring(pos + 1));
                        txtElem = txt;

                        // Start position is outside after the tag
                        pos = -1;
                        state = ScannerState.INIT;
                    } else {
                        currResultTag.append(c);
                        // A lone '#' inside a tag is ordinary tag text.
                        state = ScannerState.IN_TAG;
                    }
                    break;
                default:
                    throw new RuntimeException("Unexpected state");
            }
        }

        // Add all unparsed elements to the current segment
        if ((!txtElem.getValue().isEmpty() || !rPrTabChar.isEmpty())
                && state == ScannerState.INIT) {
            ++context.runCount;
            context.currSegment.startElement(XmlUtils.deepCopy(currentObject));
            context.currSegment.startAndEndElement(txtElem);
            for (Object r : rPrTabChar) {
                context.currSegment.startAndEndElement(XmlUtils.deepCopy(r));
            }
            rPrTabChar.clear();
            context.currSegment.endElement();
        }
    }

    private List<String> getPrecedingText() {
        List<String> paragraphs = new ArrayList<>();
        int totalChars = 0;
        int currIndex = documentTextParagraphs.size() - 1;

        // Read at most four preceding paragraphs, stopping once
        // 200 characters have been collected
        int paragraphCount = 0;
        // The limit is checked before each add, so the total can pass 200. For example, if the
        // last two paragraphs are 100 and 150 chars long, both are taken (250 chars), oldest
        // first.
        while (totalChars < 200
                && currIndex >= 0
                && (++paragraphCount) < 5) {
            paragraphs.add(0, documentTextParagraphs.get(currIndex));
            totalChars += documentTextParagraphs.get(currIndex).length();
            --currIndex;
        }

        return paragraphs;
    }

    private String getAndClearResultTag() {
        StringBuilder sb = new StringBuilder();
        for (String s : resultTagParagraphs) {
            sb.append(s);
            sb.append('\n');

            // Push back to text elements too to not miss e.g. "<# X"
            // or "X #>" parts of the text not in tags.
            documentTextParagraphs.add(s);
        }

        resultTagParagraphs.clear();

        return sb.toString();
    }

    private void pushBackResultTagParagraph() {
        // Empty lines are skipped, so a paragraph with no tag text adds no line.
        if (currResultTag.length() > 0) {
            resultTagParagraphs.add(currResultTag.toString());
            currResultTag.setLength(0);
        }
    }

    /**
     * Per-part state: the segment being built and the finished segments, in order.
     */
    static class ScannerContext {

        DocxDocumentSegment currSegment = new DocxDocumentSegment();

        List<DocxSegment> parsedSegments = new ArrayList<>();

        // Some metrics information
        int tagCount = 0;
        int runCount = 0;

    }

    /**
     * INIT is outside a tag. START_CANDIDATE_FOUND means a '<' was seen. IN_TAG is inside "<#".
     * END_CANDIDATE_FOUND means a '#' was seen inside a tag.
     */
    enum ScannerState {

        INIT,
        START_CANDIDATE_FOUND,
        IN_TAG,
        END_CANDIDATE_FOUND
    }

}
