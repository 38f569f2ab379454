/*
 * Turns the raw text of one template tag into a parsed JSON map and a concrete tag object. The
 * constructor parses the text with parseTag, then checks for known keys in a fixed order. The
 * first key found picks the tag class, which receives this segment and that key's nested map. A
 * map with none of the keys raises a DocxException. The run holding the tag and the text before it
 * are kept for the tag classes and later processing.
 */
package com.sellenia.sitesurvey.report.template;

import com.sellenia.sitesurvey.report.template.tags.DocxBookmarkTag;
import com.sellenia.sitesurvey.report.template.tags.DocxCountTag;
import com.sellenia.sitesurvey.report.template.tags.DocxDataTag;
import com.sellenia.sitesurvey.report.template.tags.DocxElseTag;
import com.sellenia.sitesurvey.report.template.tags.DocxEndIfTag;
import com.sellenia.sitesurvey.report.template.tags.DocxIfTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopEndTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.report.template.tags.DocxTag;
import com.sellenia.sitesurvey.report.template.tags.DocxUseRequirementTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationLegendTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationStatisticsTag;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationTag;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.docx4j.wml.R;

public class DocxTagSegment extends DocxSegment {

    /**
     * A trimmed tag starting with this marker is shorthand for a data tag: the text inside its
     * braces becomes the data type.
     */
    private static final String SIMPLIFIED_DATA_TAG_PREFIX = "$";

    /**
     * One static mapper is shared by every segment, and parseTag reads each tag into a plain Map
     * with it.
     */
    private static ObjectMapper jsonObjectMapper = new ObjectMapper();

    /**
     * The text exactly as given, before trimming or rewriting; toString returns it and error
     * messages quote it.
     */
    private final String asString;
    private final Map<String, Object> parsed;
    private final DocxTag tag;
    private final List<String> precedingText;
    /**
     * Only the data, count, if, else and endif tags get this run passed to their constructors.
     */
    private final R tagRun;

    /**
     * Creates a tag segment from the given content.
     * The parsed content should be a JSON-parseable map.
     * However, if the parsed content string does not begin with a "{",
     * such a { is inserted in the beginning, and a } added to the end.
     * This way it is possible to specify just the content of what would be between { }.
     */
    @SuppressWarnings("unchecked")
    public DocxTagSegment(String parsedContent, R tagRun, List<String> precedingText) {
        super(DocxSegmentType.TAG);
        this.tagRun = tagRun;
        this.precedingText = precedingText;
        asString = parsedContent;
        if (asString == null) {
            parsed = null;
        } else {
            this.parsed = parseTag(asString);
        }
        // The keys are tested in this order and the first one present wins, so a map holding both
        // "data" and "count" becomes a data tag and "count" is ignored. The chosen key's value
        // must be a JSON object, since it is cast to Map.
        if (this.parsed.containsKey("loop-start")) {
            tag = new DocxLoopStartTag(this, (Map) this.parsed.get("loop-start"));
        } else if (this.parsed.containsKey("loop-end")) {
            tag = new DocxLoopEndTag(this, (Map) this.parsed.get("loop-end"));
        } else if (this.parsed.containsKey("data")) {
            tag = new DocxDataTag(this, (Map) this.parsed.get("data"), tagRun);
        } else if (this.parsed.containsKey("visualization")) {
            tag = new DocxVisualizationTag(this, (Map) this.parsed.get("visualization"));
        } else if (this.parsed.containsKey("visualization-statistics")) {
            tag = new DocxVisualizationStatisticsTag(this, (Map) this.parsed.get("visualization-statistics"));
        } else if (this.parsed.containsKey("visualization-legend")) {
            tag = new DocxVisualizationLegendTag(this, (Map) this.parsed.get("visualization-legend"));
        } else if (this.parsed.containsKey("use-requirement")) {
            tag = new DocxUseRequirementTag(this, (Map) this.parsed.get("use-requirement"));
        } else if (this.parsed.containsKey("count")) {
            tag = new DocxCountTag(this, (Map) this.parsed.get("count"), tagRun);
        } else if (this.parsed.containsKey("if")) {
            tag = new DocxIfTag(this, (Map) this.parsed.get("if"), tagRun);
        } else if (this.parsed.containsKey("else")) {
            tag = new DocxElseTag(this, (Map) this.parsed.get("else"), tagRun);
        } else if (this.parsed.containsKey("endif")) {
            tag = new DocxEndIfTag(this, (Map) this.parsed.get("endif"), tagRun);
        } else if (this.parsed.containsKey("survey-bookmark")) {
            tag = new DocxBookmarkTag(this, (Map) this.parsed.get("survey-bookmark"));
        } else if (this.parsed.containsKey("picture-note-image")) {
            // The three note-image keys all build DocxNoteImageTag and differ only in the tag type
            // and the key name passed along.
            tag = new DocxNoteImageTag(DocxTagType.PICTURE_NOTE, this,
                    (Map) this.parsed.get("picture-note-image"),
                    "picture-note-image");
        } else if (this.parsed.containsKey("ap-note-image")) {
            tag = new DocxNoteImageTag(DocxTagType.ACCESS_POINT_NOTE, this,
                    (Map) this.parsed.get("ap-note-image"),
                    "ap-note-image");
        } else if (this.parsed.containsKey("note-image")) {
            tag = new DocxNoteImageTag(DocxTagType.NOTE_IMAGE, this,
                    (Map) this.parsed.get("note-image"),
                    "note-image");
        } else {
            // The error names the first key in the map's iteration order, or an empty name when
            // the map has no keys at all, as with "{}".
            throw DocxException.createUnknownTag(this, this.parsed.isEmpty() ? "" : this.parsed.keySet().iterator().next());
        }
    }

    public String getAsString() {
        return asString;
    }

    /**
     * For shorthand input this map holds the expanded form, with the single key "data", not the
     * text the user typed.
     */
    public Map<String, Object> getParsed() {
        return parsed;
    }

    public DocxTag getTag() {
        return tag;
    }

    @Override
    public void cleanup() {
        // Nothing to do
    }

    @Override
    public String toString() {
        return asString;
    }

    public R getTagRun() {
        return tagRun;
    }

    public List<String> getPrecedingText() {
        return precedingText;
    }

    /**
     * Rewrites the text into strict JSON in steps: it expands the "$" shorthand, wraps bare
     * content in braces, and turns typographic quotes into straight ones. It then parses the
     * result and wraps any parser failure in a DocxException.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parseTag(String content) {
        content = content.trim();

        if (content.startsWith(SIMPLIFIED_DATA_TAG_PREFIX)) {
            // Only the first '{' and the next '}' after it matter, so any text between the "$" and
            // '{', or after the '}', is dropped.
            int openIndex = content.indexOf('{');
            if (openIndex == -1) throw DocxException.createDataTagSyntax(this, asString);
            int closeIndex = content.indexOf('}', openIndex + 1);
            if (closeIndex == -1) throw DocxException.createDataTagSyntax(this, asString);
            String simpleField = content.substring(openIndex + 1, closeIndex);
            // Example: "$ {level}" becomes {"data": {"type": "level"}}, which then skips the brace
            // wrapping below because it already starts with '{'.
            content = "{\"data\": {\"type\": \"" + simpleField + "\"}}";
        }

        // This lets a tag be written as just its body. For example, "data": {"type": "x"} becomes
        // {"data": {"type": "x"}}.
        if (!content.startsWith("{")) {
            content = "{" + content + "}";
        }
        // Make JSON also accept smart-quotes
        content = content.replace('“', '"').replace('”', '"');
        // Guillemets are mapped to straight double quotes as well. The replacement runs over the
        // whole text, including inside string values.
        content = content.replace('«', '"').replace('»', '"');

        try {
            return jsonObjectMapper.readValue(content, Map.class);
        } catch (Exception ex) {
            // The error keeps the original input text together with the parser's message.
            throw DocxException.createJsonParse(this, asString, ex.getMessage());
        }
    }

}
