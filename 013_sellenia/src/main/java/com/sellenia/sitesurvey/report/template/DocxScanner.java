/*
 * Scans a Word package for template tags written between "<#" and "#>" and turns each part into an
 * ordered list of segments. Document segments hold copies of the content outside tags; tag
 * segments hold the tag text, a copy of its opening run and some preceding paragraph text. parse()
 * handles the main body, then each header and footer reached through its relationships, where only
 * data tags are allowed. A character state machine in instance fields spans runs, paragraphs and
 * parts, so tags may be split across runs or paragraphs. Each part's segments are then cleaned up,
 * checked for loop pairing and passed to the table helper.
 */
package com.sellenia.sitesurvey.report.template;

import com.sellenia.sitesurvey.report.template.tags.DocxLoopEndTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;
import com.sellenia.sitesurvey.report.template.tags.DocxTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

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

public class DocxScanner {

	/**
	 * Only the two characters of each delimiter are used, matched one at a time so a delimiter may
	 * be split across runs.
	 */
	private static final String TAG_START = "<#";
	private static final char TAG_START_FIRST_CHAR = TAG_START.charAt(0);
	private static final char TAG_START_SECOND_CHAR = TAG_START.charAt(1);

	private static final String TAG_END = "#>";
	private static final char TAG_END_FIRST_CHAR = TAG_END.charAt(0);
	private static final char TAG_END_SECOND_CHAR = TAG_END.charAt(1);

	@SuppressWarnings("nls")
	private static final String REL_TYPE_HEADER = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header";

	@SuppressWarnings("nls")
	private static final String REL_TYPE_FOOTER = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer";

	/**
	 * Persists across runs, paragraphs and parts and changes only inside locateTagsFromText;
	 * elements met while it is not INIT are left out of the segments.
	 */
	private ScannerState state = ScannerState.INIT;

	/**
	 * Pieces of the open tag, one per paragraph it spans; they are joined with newlines when the
	 * tag closes.
	 */
	private final List<String> resultTagParagraphs = new ArrayList<>();

	private StringBuilder currResultTag = new StringBuilder();

	/**
	 * Plain text of paragraphs outside tags, newest last; the source of each tag's preceding
	 * context.
	 */
	private final List<String> documentTextParagraphs = new ArrayList<>();

	private final StringBuilder currTextParagraph = new StringBuilder();

	/**
	 * Copy of the run holding a '<' that may start a tag, kept only until the next character
	 * decides.
	 */
	private R startTagCandidate = null;

	/**
	 * Copy of the run where the current tag opened, handed to the tag segment it produces.
	 */
	private R latestStartTagRun = null;

	private final WordprocessingMLPackage template;

	public DocxScanner(WordprocessingMLPackage template) {
		this.template = template;
	}

	/**
	 * Main body goes under MAIN_SECTION; headers and footers are keyed by section type and part
	 * name.
	 */
	public Map<DocxSection, List<DocxSegment>> parse() {
		Map<DocxSection, List<DocxSegment>> parsedDocx = new HashMap<>();
		MainDocumentPart mainDocumentPart = this.template.getMainDocumentPart();
		parsedDocx.put(DocxSection.MAIN_SECTION, parse(mainDocumentPart));

		RelationshipsPart rPart = mainDocumentPart.getRelationshipsPart();

		for (Relationship r : rPart.getRelationships().getRelationship()) {
			if (r.getType().equals(REL_TYPE_HEADER)) {
				HeaderPart headerPart = (HeaderPart) rPart.getPart(r);

				parsedDocx.put(
						new DocxSection(DocxSection.DocxSectionType.HEADER,
								headerPart.getPartName().getName()),
						ensureOnlyDataTags(parse(headerPart)));
			} else if (r.getType().equals(REL_TYPE_FOOTER)) {
				FooterPart footerPart = (FooterPart) rPart.getPart(r);

				parsedDocx.put(
						new DocxSection(DocxSection.DocxSectionType.FOOTER,
								footerPart.getPartName().getName()),
						ensureOnlyDataTags(parse(footerPart)));
			}
		}

		return parsedDocx;
	}

	/**
	 * Passes null through; throws on the first tag segment whose tag is not DATA, otherwise
	 * returns the same list.
	 */
	private List<DocxSegment> ensureOnlyDataTags(List<DocxSegment> segments) {
		if (segments == null) {
			return null;
		}

		for (DocxSegment seg : segments) {
			if (seg.getType() == DocxSegmentType.TAG) {
				DocxTagSegment tagSeg = (DocxTagSegment) seg;

				if (tagSeg.getTag().getType() != DocxTagType.DATA) {
					throw DocxException.createOnlyDataTagsAllowed(tagSeg);
				}
			}
		}

		return segments;
	}

	/**
	 * Each part gets a fresh context but shares the scanner state. A part ending in IN_TAG or
	 * END_CANDIDATE_FOUND fails with no segment to point at. The last open segment is appended
	 * even if empty, then cleanup, loop checks and table fixing run in that order.
	 */
	private List<DocxSegment> parse(Object input) {
		if (input == null) {
			return null;
		}

		ScannerContext ctx = new ScannerContext();
		parseDocumentRecursive(ctx, input);

		if (this.state == ScannerState.IN_TAG || this.state == ScannerState.END_CANDIDATE_FOUND) {
			throw DocxException.createDocumentEndedInsideTag(null);
		}

		ctx.parsedSegments.add(ctx.currSegment);

		for (DocxSegment i : ctx.parsedSegments) {
			i.cleanup();
		}

		validateLoopIntegrity(ctx.parsedSegments);

		DocxScannerTableHelper helper = new DocxScannerTableHelper(ctx.parsedSegments);
		helper.fixTables();

		return ctx.parsedSegments;
	}

	/**
	 * Keeps a stack of open loop types. E.g. start A, start B, end A: pollLast gives B, which
	 * differs from A, so a nesting error is thrown. An end with an empty stack is a missing start,
	 * and loops still open at the end report the innermost one as missing its end.
	 */
	private void validateLoopIntegrity(List<DocxSegment> parsedSegments) {
		LinkedList<String> openTags = new LinkedList<>();

		for (DocxSegment segment : parsedSegments) {
			if (segment.getType() != DocxSegmentType.TAG) {
				continue;
			}

			DocxTagSegment tagSeg = (DocxTagSegment) segment;
			DocxTag tag = tagSeg.getTag();

			switch (tag.getType()) {
			case LOOP_START:
				DocxLoopStartTag loopStartTag = (DocxLoopStartTag) tag;
				openTags.add(loopStartTag.getLoopType());
				break;

			case LOOP_END:
				DocxLoopEndTag loopEndTag = (DocxLoopEndTag) tag;

				if (openTags.isEmpty()) {
					throw DocxException.createLoopMissingStart(tagSeg, loopEndTag.getLoopType());
				}

				String openType = openTags.pollLast();

				if (!openType.equals(loopEndTag.getLoopType())) {
					throw DocxException.createLoopNesting(tagSeg, loopEndTag.getLoopType());
				}
				break;
			default:
				break;
			}
		}

		if (!openTags.isEmpty()) {
			throw DocxException.createLoopMissingEnd(null, openTags.peekLast());
		}
	}

	/**
	 * Walks the element tree depth first. Runs with text go to locateTagsFromText; other elements
	 * are copied into the current segment only outside a tag, and table rows and paragraphs mark
	 * segment and paragraph boundaries.
	 */
	private void parseDocumentRecursive(ScannerContext ctx, Object currObj) {
		if (currObj instanceof JAXBElement) {
			// Field instruction text stays wrapped, so it is not a Text instance and is copied as
			// run content instead of being scanned for tags.
			if (!"instrText".equals(((JAXBElement<?>) currObj).getName().getLocalPart())) {
				currObj = ((JAXBElement<?>) currObj).getValue();
			}
		}

		boolean paragraph = currObj instanceof P;
		Text text = null;
		List<Object> remainder = new ArrayList<>();

		// Each Text is scanned together with the non-text items that follow it up to the next
		// Text; items before the first Text join the first one's list because remainder is cleared
		// only after a scan.
		if (currObj instanceof R) {
			R r = (R) currObj;

			for (Object p : r.getContent()) {
				if (p instanceof JAXBElement) {
					if (!"instrText".equals(((JAXBElement<?>) p).getName().getLocalPart())) {
						p = ((JAXBElement<?>) p).getValue();
					}
				}

				if (p instanceof Text) {
					if (text != null) {
						locateTagsFromText(ctx, r, text, remainder);
						remainder.clear();
					}
					text = (Text) p;
				} else {
					remainder.add(p);
				}
			}

			if (text != null) {
				locateTagsFromText(ctx, r, text, remainder);
			}
		} else if (currObj instanceof Tr) {
			// Document contains a table row. Ensure that when splitting
			// table rows, that the start of this row is in a new segment.

			ctx.currSegment.getFlags().add(DocxSegment.SegmentFlag.PRE_TABLE_ROW);
			ctx.parsedSegments.add(ctx.currSegment);
			ctx.currSegment = new DocxDocumentSegment();
		} else if (paragraph) {
			// Start of paragraph, store the text of the previous one.
			pushBackTextParagraph();
		}

		// Elements without text, including runs with no Text, are bracketed by startElement and
		// endElement around their children.
		if (text == null) {
			if (this.state == ScannerState.INIT) {
				ctx.currSegment.startElement(currObj);
			}

			if (currObj instanceof ContentAccessor) {
				for (Object o : ((ContentAccessor) currObj).getContent()) {
					parseDocumentRecursive(ctx, o);
				}
			}

			if (this.state == ScannerState.INIT) {
				ctx.currSegment.endElement();
			}
		}

		// Closing the row also ends its segment, so the row's content sits in a segment flagged
		// POST_TABLE_ROW for the table helper.
		if (currObj instanceof Tr) {
			ctx.currSegment.getFlags().add(DocxSegment.SegmentFlag.POST_TABLE_ROW);
			ctx.parsedSegments.add(ctx.currSegment);
			ctx.currSegment = new DocxDocumentSegment();
		} else if (paragraph) {
			// Tag text gathered in this paragraph is stored as one piece, so a tag spanning
			// paragraphs keeps its line breaks.
			pushBackResultTagParagraph();
		}
	}

	/**
	 * Stores the finished paragraph text only if it is non-empty, then resets the buffer.
	 */
	private void pushBackTextParagraph() {
		if (this.currTextParagraph.length() != 0) {
			this.documentTextParagraphs.add(this.currTextParagraph.toString());
		}

		this.currTextParagraph.setLength(0);
	}

	/**
	 * Feeds each character through the state machine. When a boundary falls inside the text, the
	 * part before it is written as a copied run, text becomes the rest and i is set to -1 so the
	 * loop restarts at its first character. E.g. "ab<#x#>cd": at '<' the run "ab" is written and
	 * text becomes "#x#>cd"; '#' enters IN_TAG; "x#" is gathered; '>' closes the tag, the trailing
	 * '#' is dropped to give "x", and "cd" is written after the loop.
	 */
	private void locateTagsFromText(ScannerContext ctx, R run, Text text, List<Object> remainder) {
		for (int i = 0; i < text.getValue().length(); i++) {
			char c = text.getValue().charAt(i);

			switch (this.state) {
			case INIT:
				if (c == TAG_START_FIRST_CHAR) {
					// At index 0 there is no text before the '<' to write.
					if (i != 0) {
						// We have some text before the start of the tag, write
						// it out and continue the tag.

						R endRun = XmlUtils.deepCopy(run);
						Text endText = XmlUtils.deepCopy(text);
						endText.setValue(text.getValue().substring(0, i));
						endText.setSpace("preserve"); // NOSONAR
						ctx.runCount++;

						ctx.currSegment.startElement(endRun);
						ctx.currSegment.startAndEndElement(endText);

						for (Object o : remainder) {
							ctx.currSegment.startAndEndElement(XmlUtils.deepCopy(o));
						}

						remainder.clear();
						ctx.currSegment.endElement();
					}

					run = XmlUtils.deepCopy(run);
					Text t2 = XmlUtils.deepCopy(text);

					t2.setSpace("preserve"); // NOSONAR
					t2.setValue(text.getValue().substring(i + 1));
					text = t2;
					i = -1;

					this.startTagCandidate = XmlUtils.deepCopy(run);
					this.state = ScannerState.START_CANDIDATE_FOUND;
				} else {
					this.currTextParagraph.append(c);
				}
				break;
			case START_CANDIDATE_FOUND:
				// Second delimiter character: the tag opens, and the paragraph text so far is
				// stored so that it counts as context before the tag.
				if (c == TAG_START_SECOND_CHAR) {
					this.latestStartTagRun = XmlUtils.deepCopy(this.startTagCandidate);
					this.currResultTag.setLength(0);
					pushBackTextParagraph();

					this.state = ScannerState.IN_TAG;
				} else {
					// Not a tag: the lone '<' is written as its own run inside the candidate run
					// copy, followed by the pending non-text items.
					Text t2 = XmlUtils.deepCopy(text);
					t2.setSpace("preserve"); // NOSONAR
					t2.setValue(Character.toString(TAG_START_FIRST_CHAR));
					ctx.runCount++;

					ctx.currSegment.startElement(this.startTagCandidate);
					ctx.currSegment.startAndEndElement(t2);

					for (Object o : remainder) {
						ctx.currSegment.startAndEndElement(XmlUtils.deepCopy(o));
					}

					remainder.clear();
					ctx.currSegment.endElement();

					// Write out the candidate text.
					this.currTextParagraph.append(TAG_START_FIRST_CHAR);

					// Started a new candidate right away.
					if (c == TAG_START_FIRST_CHAR) {
						// E.g. "<<#": the second '<' is read again in INIT and becomes the new
						// candidate.
						i--;
					}

					this.state = ScannerState.INIT;
				}
				this.startTagCandidate = null;
				break;
			case IN_TAG:
				this.currResultTag.append(c);

				// The '#' is appended before it is known to end the tag; if the next character is
				// not '>', both stay in the tag text.
				if (c == TAG_END_FIRST_CHAR) {
					this.state = ScannerState.END_CANDIDATE_FOUND;
				}
				break;
			case END_CANDIDATE_FOUND:
				if (c == TAG_END_SECOND_CHAR) {
					// Taken before getAndClearResultTag adds the tag's own pieces to the document
					// text, so the context holds only text preceding the tag.
					List<String> contextText = getPrecedingText();
					ctx.parsedSegments.add(ctx.currSegment);

					// Drop the first character of the tag end, which was
					// appended to the tag content.
					if (this.currResultTag.length() != 0) {
						this.currResultTag.setLength(this.currResultTag.length() - 1);
					}

					pushBackResultTagParagraph();

					String fullTag = getAndClearResultTag();
					ctx.tagCount++;
					ctx.parsedSegments.add(new DocxTagSegment(fullTag, this.latestStartTagRun, contextText));
					ctx.currSegment = new DocxDocumentSegment();
					run = XmlUtils.deepCopy(run);
					Text t2 = XmlUtils.deepCopy(text);

					t2.setSpace("preserve"); // NOSONAR
					t2.setValue(text.getValue().substring(i + 1));
					text = t2;
					i = -1;
					this.state = ScannerState.INIT;
				} else {
					this.currResultTag.append(c);
					this.state = ScannerState.IN_TAG;
				}
				break;
			default:
				throw new RuntimeException("Unexpected state");
			}
		}

		//
		// Write out what is left of the run outside of any tag.
		//
		if (text.getValue().isEmpty() && remainder.isEmpty()) {
			return;
		}

		// Text left after a tag opens is not written; only text read in INIT reaches the segment.
		if (this.state == ScannerState.INIT) {
			ctx.runCount++;
			ctx.currSegment.startElement(XmlUtils.deepCopy(run));
			ctx.currSegment.startAndEndElement(text);

			for (Object o : remainder) {
				ctx.currSegment.startAndEndElement(XmlUtils.deepCopy(o));
			}

			remainder.clear();
			ctx.currSegment.endElement();
		}
	}

	/**
	 * Walks paragraphs newest first, taking at most four and stopping once 200 characters are
	 * reached. The limit is checked before adding, so it can be exceeded: 150 and 100 characters
	 * give both paragraphs, 250 characters. The list is returned in document order.
	 */
	private List<String> getPrecedingText() {
		List<String> list = new ArrayList<>();

		int count = 0;
		int charCount = 0;

		for (int i = this.documentTextParagraphs.size() - 1; i >= 0; i--) {
			if (charCount >= 200) {
				break;
			}

			if (++count >= 5) {
				break;
			}

			String paragraph = this.documentTextParagraphs.get(i);
			charCount += paragraph.length();
			list.add(0, paragraph);
		}

		return list;
	}

	/**
	 * Each piece ends with a newline, so a one-paragraph tag "x" becomes "x\n"; the pieces are
	 * also added to the document text, so later tags see them as context.
	 */
	private String getAndClearResultTag() {
		StringBuilder str = new StringBuilder();

		for (String li : this.resultTagParagraphs) {
			str.append(li);
			str.append('\n');

			// Re-add the content of the tag to the document text.
			this.documentTextParagraphs.add(li); // NOSONAR
		}

		this.resultTagParagraphs.clear();

		return str.toString();
	}

	private void pushBackResultTagParagraph() {
		if (this.currResultTag.length() > 0) {
			this.resultTagParagraphs.add(this.currResultTag.toString());
			this.currResultTag.setLength(0);
		}
	}

	/**
	 * Per-part state: the segment being filled, the finished segments, and counts of tags and
	 * written runs.
	 */
	static class ScannerContext {

		DocxDocumentSegment currSegment = new DocxDocumentSegment();

		List<DocxSegment> parsedSegments = new ArrayList<>();

		// Some metrics information
		int tagCount = 0;
		int runCount = 0;
	}

	/**
	 * INIT is outside a tag, START_CANDIDATE_FOUND follows a '<', IN_TAG follows "<#", and
	 * END_CANDIDATE_FOUND follows a '#' inside a tag.
	 */
	enum ScannerState {
		INIT,
		START_CANDIDATE_FOUND,
		IN_TAG,
		END_CANDIDATE_FOUND
	}
}
