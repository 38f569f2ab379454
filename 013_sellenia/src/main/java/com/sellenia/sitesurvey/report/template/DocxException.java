/*
 * Unchecked error raised while reading a report template. It carries an error kind, the tag
 * segment where it arose (which may be null) and named text parameters. Callers build it through
 * the static factories, each of which fixes the kind and the parameter names its message uses.
 * getMessage gives only the kind's name, while getLocalizedDescription looks up a message text by
 * that name and fills in the parameters.
 */
package com.sellenia.sitesurvey.report.template;

import com.sellenia.locale.Messages;

import java.util.HashMap;
import java.util.Map;

public class DocxException extends RuntimeException {

	private static final long serialVersionUID = 5405848955475658058L;

	/**
	 * Its name() forms the message key in getLocalizedDescription, and its toString() is the plain
	 * message.
	 */
	private DocxExceptionType type;

	/**
	 * May be null; the scanner passes null when an error has no single tag to point at, such as a
	 * part ending inside an open tag.
	 */
	private final DocxTagSegment tagSeg;

	/**
	 * Maps a placeholder name to its value; a repeated name keeps the last value given.
	 */
	private final Map<String, String> paramsMap = new HashMap<>();

	/**
	 * Reads params as alternating name and value, e.g. ("tag", "foo") stores tag -> foo; a
	 * trailing name without a value is never stored because the loop ends while key is still set.
	 */
	private DocxException(DocxExceptionType type, DocxTagSegment tagSeg, String... params) {
		this.type = type;
		this.tagSeg = tagSeg;

		String key = null;

		for (String param : params) {
			if (key == null) {
				key = param;
			} else {
				this.paramsMap.put(key, param);
				key = null;
			}
		}
	}

	/**
	 * Pairs params the same way as the private constructor and keeps cause as the exception cause;
	 * this is the only public constructor, used to wrap a lower-level failure.
	 */
	public DocxException(Throwable cause, DocxExceptionType type, DocxTagSegment tagSeg, String... params) {
		super(cause);
		this.type = type;
		this.tagSeg = tagSeg;

		String key = null;

		for (String param : params) {
			if (key == null) {
				key = param;
			} else {
				this.paramsMap.put(key, param);
				key = null;
			}
		}
	}

	/**
	 * Returns the enum constant name, such as JSON_PARSE, rather than a translated text;
	 * getLocalizedDescription gives that.
	 */
	@Override
	public String getMessage() {
		return this.type.toString();
	}

	public DocxTagSegment getTagSegment() {
		return this.tagSeg;
	}

	/**
	 * Fetches the text under the key "DocxException." plus the type name, then replaces each
	 * ${name} with its value. E.g. a text "Unknown tag ${tag}" with tag -> foo yields "Unknown tag
	 * foo". Placeholders with no stored value stay as written, and a null value makes
	 * String.replace throw a NullPointerException.
	 */
	public String getLocalizedDescription() {
		String string = Messages.getString("DocxException." + this.type.name());

		for (String key : paramsMap.keySet()) {
			String value = paramsMap.get(key);
			string = string.replace("${" + key + "}", value);
		}

		return string;
	}

	/**
	 * Each factory passes the placeholder names its message text expects; here those are tag-name
	 * and field-name.
	 */
	public static DocxException createRequiredFieldMissing(DocxTagSegment tagSeg, String tagName, String fieldName) {
		return new DocxException(DocxExceptionType.INTEGRITY_REQUIRED_FIELD_MISSING, tagSeg, "tag-name", tagName,
				"field-name", fieldName);
	}

	public static DocxException createUnknownFieldValue(DocxTagSegment tagSeg, String tagName, String fieldName,
			String fieldValue) {
		return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_FIELD_VALUE, tagSeg, "tag-name", tagName,
				"field-name", fieldName, "field-value", fieldValue);
	}

	public static DocxException createDataUnavailableInContext(DocxTagSegment tagSeg, String dataName) {
		return new DocxException(DocxExceptionType.INTEGRITY_DATA_UNAVAILABLE_IN_CONTEXT, tagSeg, "data-name",
				dataName);
	}

	public static DocxException createDataNotUniqueInContext(DocxTagSegment tagSeg, String dataName) {
		return new DocxException(DocxExceptionType.INTEGRITY_DATA_NOT_UNIQUE_IN_CONTEXT, tagSeg, "data-name",
				dataName);
	}

	public static DocxException createCriterionNotFound(DocxTagSegment tagSeg, String reqName) {
		return new DocxException(DocxExceptionType.INTEGRITY_CRITERION_NOT_FOUND, tagSeg, "req-name", reqName);
	}

	/**
	 * Takes no parameters, so the message text is used unchanged.
	 */
	public static DocxException createDocumentEndedInsideTag(DocxTagSegment tagSeg) {
		return new DocxException(DocxExceptionType.INTEGRITY_DOCUMENT_ENDED_INSIDE_TAG, tagSeg);
	}

	public static DocxException createLoopMissingStart(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_MISSING_START, tagSeg, "loop-type", loopType);
	}

	public static DocxException createLoopMissingEnd(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_MISSING_END, tagSeg, "loop-type", loopType);
	}

	public static DocxException createLoopNesting(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_NESTING, tagSeg, "loop-type", loopType);
	}

	public static DocxException createTableLoopMissingStart(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_MISSING_START, tagSeg, "loop-type", loopType);
	}

	public static DocxException createTableLoopMissingEnd(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_MISSING_END, tagSeg, "loop-type", loopType);
	}

	public static DocxException createTableLoopUnsupported(DocxTagSegment tagSeg, String loopType) {
		return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_UNSUPPORTED, tagSeg, "loop-type", loopType);
	}

	public static DocxException createDataTagSyntax(DocxTagSegment tagSeg, String dataTag) {
		return new DocxException(DocxExceptionType.SYNTAX_DATA_TAG, tagSeg, "data-tag", dataTag);
	}

	public static DocxException createJsonParse(DocxTagSegment tagSeg, String jsonString, String jsonError) {
		return new DocxException(DocxExceptionType.JSON_PARSE, tagSeg, "json-string", jsonString, "json-error",
				jsonError);
	}

	public static DocxException createUnknownTag(DocxTagSegment tagSeg, String tag) {
		return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_TAG, tagSeg, "tag", tag);
	}

	public static DocxException createUnknownData(DocxTagSegment tagSeg, String data) {
		return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_DATA, tagSeg, "data", data);
	}

	/**
	 * Catch-all kind whose only parameter is a free-form description.
	 */
	public static DocxException createUnknownError(DocxTagSegment tagSeg, String description) {
		return new DocxException(DocxExceptionType.UNKNOWN, tagSeg, "description", description);
	}

	public static DocxException createInvalidReferenceToVisualization(DocxTagSegment tagSeg) {
		return new DocxException(DocxExceptionType.INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION, tagSeg);
	}

	public static DocxException createInvalidReferenceToVisualizationHeatmap(DocxTagSegment tagSeg) {
		return new DocxException(DocxExceptionType.INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION_HEATMAP, tagSeg);
	}

	public static DocxException createUnknownRequirement(DocxTagSegment tagSeg, String identifier) {
		return new DocxException(DocxExceptionType.INTEGRITY_REQUIREMENT_NOT_FOUND, tagSeg, "identifier", identifier);
	}

	public static DocxException createNoRtlsFeatures(DocxTagSegment tagSeg) {
		return new DocxException(DocxExceptionType.INTEGRITY_RTLS_FEATURES_DISABLED, tagSeg);
	}

	public static DocxException createInvalidConditionalCount(DocxTagSegment tagSeg, String tag) {
		return new DocxException(DocxExceptionType.INTEGRITY_INVALID_CONDITIONAL_COUNT, tagSeg, "tag", tag);
	}

	public static DocxException createOnlyDataTagsAllowed(DocxTagSegment tagSeg) {
		return new DocxException(DocxExceptionType.INTEGRITY_ONLY_DATA_TAG_ALLOWED, tagSeg);
	}

	public static DocxException createMissingReference(DocxTagSegment tagSeg, String tag, String shouldReference) {
		return new DocxException(DocxExceptionType.INTEGRITY_MISSING_REFERENCE, tagSeg, "tag", tag, "should-reference",
				shouldReference);
	}

	/**
	 * Each constant names a message key; the prefixes group them into integrity, syntax, JSON
	 * parse and unknown errors.
	 */
	public enum DocxExceptionType {
		INTEGRITY_REQUIRED_FIELD_MISSING,

		INTEGRITY_UNKNOWN_FIELD_VALUE,

		INTEGRITY_DATA_UNAVAILABLE_IN_CONTEXT,

		INTEGRITY_DATA_NOT_UNIQUE_IN_CONTEXT,

		INTEGRITY_CRITERION_NOT_FOUND,

		INTEGRITY_DOCUMENT_ENDED_INSIDE_TAG,

		INTEGRITY_LOOP_MISSING_END,

		INTEGRITY_LOOP_MISSING_START,

		INTEGRITY_LOOP_NESTING,

		INTEGRITY_LOOP_TABLE_MISSING_END,

		INTEGRITY_LOOP_TABLE_MISSING_START,

		INTEGRITY_LOOP_TABLE_UNSUPPORTED,

		INTEGRITY_MISSING_REFERENCE,

		INTEGRITY_UNKNOWN_TAG,

		INTEGRITY_UNKNOWN_DATA,

		INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION,

		INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION_HEATMAP,

		INTEGRITY_ONLY_DATA_TAG_ALLOWED,

		INTEGRITY_REQUIREMENT_NOT_FOUND,

		INTEGRITY_RTLS_FEATURES_DISABLED,

		INTEGRITY_INVALID_CONDITIONAL_COUNT,

		SYNTAX_DATA_TAG,

		JSON_PARSE,

		UNKNOWN;
	}
}
