/*
 * Runtime exception for template errors, carrying a DocxExceptionType, the DocxTagSegment involved
 * and named string parameters. Static factories build each case with fixed parameter names.
 * getMessage gives the bare type name, while getLocalizedDescription fetches bundle text keyed by
 * the type and substitutes the parameters into ${name} placeholders.
 */
package com.sellenia.sitesurvey.report.template;

import com.sellenia.locale.Messages;

import java.util.HashMap;
import java.util.Map;

public class DocxException extends RuntimeException {

    private static final long serialVersionUID = 5405848955475658058L;

    /**
     * Assigned only in the constructors.
     */
    private DocxExceptionType type;

    /**
     * Whatever segment the caller passed; the constructors do not check it for null.
     */
    private final DocxTagSegment tagSeg;

    /**
     * Filled from the alternating key/value arguments; a repeated key overwrites the earlier
     * value.
     */
    private final Map<String, String> paramsMap = new HashMap<String, String>();

    /**
     * Reads the arguments in pairs: "tag-name", "if", "field-name", "type" yields tag-name=if and
     * field-name=type. A trailing key with no value is dropped, and with no arguments the map
     * stays empty. No cause is set, so the factories below produce exceptions without one.
     */
    private DocxException(DocxExceptionType type, DocxTagSegment tagSeg, String... keyValues) {
        this.type = type;
        this.tagSeg = tagSeg;
        String key = null;
        for (String keyOrValue : keyValues) {
            if (key == null) {
                key = keyOrValue;
            } else {
                paramsMap.put(key, keyOrValue);
                key = null;
            }
        }

    }

    /**
     * Pairs arguments the same way as the private constructor but also records a cause; it is the
     * only constructor callable from outside the class.
     */
    public DocxException(Throwable cause, DocxExceptionType type, DocxTagSegment tagSeg, String... keyValues) {
        super(cause);
        this.type = type;
        this.tagSeg = tagSeg;
        String key = null;
        for (String keyOrValue : keyValues) {
            if (key == null) {
                key = keyOrValue;
            } else {
                paramsMap.put(key, keyOrValue);
                key = null;
            }
        }
    }

    @Override
    public String getMessage() {
        // Returns the enum name, such as "JSON_PARSE"; readable text comes from
        // getLocalizedDescription.
        return type.toString();
    }

    public DocxTagSegment getTagSegment() {
        return tagSeg;
    }

    /**
     * The bundle key is "DocxException." plus the type name, for example
     * "DocxException.INTEGRITY_LOOP_NESTING". Each ${key} occurrence is replaced by its value;
     * placeholders with no matching parameter stay as written, and parameters the text does not
     * mention are ignored.
     */
    public String getLocalizedDescription() {
        String localized = Messages.getString("DocxException." + type.name()); //$NON-NLS-1$
        for (String key : paramsMap.keySet()) {
            final String value = paramsMap.get(key);
            localized = localized.replace("${" + key + "}", value); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return localized;
    }

    /**
     * Each factory fixes the parameter names its message may use; here, text containing
     * ${tag-name} and ${field-name} receives the two given strings.
     */
    public static DocxException createRequiredFieldMissing(DocxTagSegment segment, String tagName, String fieldName) {
        return new DocxException(DocxExceptionType.INTEGRITY_REQUIRED_FIELD_MISSING, segment, "tag-name", tagName, "field-name", fieldName); //$NON-NLS-1$
    }

    public static DocxException createUnknownFieldValue(DocxTagSegment segment, String tagName, String fieldName, String fieldValue) {
        return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_FIELD_VALUE, segment, "tag-name", tagName, "field-name", fieldName, "field-value", fieldValue); //$NON-NLS-1$
    }

    public static DocxException createDataUnavailableInContext(DocxTagSegment segment, String dataName) {
        return new DocxException(DocxExceptionType.INTEGRITY_DATA_UNAVAILABLE_IN_CONTEXT, segment, "data-name", dataName); //$NON-NLS-1$
    }

    public static DocxException createDataNotUniqueInContext(DocxTagSegment segment, String dataName) {
        return new DocxException(DocxExceptionType.INTEGRITY_DATA_NOT_UNIQUE_IN_CONTEXT, segment, "data-name", dataName); //$NON-NLS-1$
    }

    public static DocxException createCriterionNotFound(DocxTagSegment segment, String reqName) {
        return new DocxException(DocxExceptionType.INTEGRITY_CRITERION_NOT_FOUND, segment, "req-name", reqName); //$NON-NLS-1$
    }
    
    /**
     * Passes no parameters, so the localized text comes back with no substitutions.
     */
    public static DocxException createDocumentEndedInsideTag(DocxTagSegment segment) {
        return new DocxException(DocxExceptionType.INTEGRITY_DOCUMENT_ENDED_INSIDE_TAG, segment);
    }

    public static DocxException createLoopMissingStart(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_MISSING_START, segment, "loop-type", loopType);
    }

    public static DocxException createLoopMissingEnd(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_MISSING_END, segment, "loop-type", loopType);
    }

    public static DocxException createLoopNesting(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_NESTING, segment, "loop-type", loopType);
    }

    // table loops
    public static DocxException createTableLoopMissingStart(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_MISSING_START, segment, "loop-type", loopType);
    }

    public static DocxException createTableLoopMissingEnd(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_MISSING_END, segment, "loop-type", loopType);
    }

    public static DocxException createTableLoopUnsupported(DocxTagSegment segment, String loopType) {
        return new DocxException(DocxExceptionType.INTEGRITY_LOOP_TABLE_UNSUPPORTED, segment, "loop-type", loopType);
    }

    public static DocxException createDataTagSyntax(DocxTagSegment segment, String dataTag) {
        return new DocxException(DocxExceptionType.SYNTAX_DATA_TAG, segment, "data-tag", dataTag);
    }

    /**
     * Carries both the offending JSON text and the parser's error message, under json-string and
     * json-error.
     */
    public static DocxException createJsonParse(DocxTagSegment segment, String jsonString, String jsonError) {
        return new DocxException(DocxExceptionType.JSON_PARSE, segment, "json-string", jsonString, "json-error",
                jsonError);
    }

    public static DocxException createUnknownTag(DocxTagSegment segment, String tag) {
        return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_TAG, segment, "tag", tag);
    }

    public static DocxException createUnknownData(DocxTagSegment segment, String data) {
        return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_DATA, segment, "data", data);
    }

    /**
     * Fallback for errors outside the listed cases, with free text under description.
     */
    public static DocxException createUnknownError(DocxTagSegment segment, String description) {
        return new DocxException(DocxExceptionType.UNKNOWN, segment, "description", description);
    }

    public static DocxException createInvalidReferenceToVisualization(DocxTagSegment segment) {
        return new DocxException(DocxExceptionType.INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION, segment);
    }

    public static DocxException createInvalidReferenceToVisualizationHeatmap(DocxTagSegment segment) {
        return new DocxException(DocxExceptionType.INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION_HEATMAP, segment);
    }
    
    public static DocxException createUnknownRequirement(DocxTagSegment segment, String identifier) {
        return new DocxException(DocxExceptionType.INTEGRITY_REQUIREMENT_NOT_FOUND, segment, "identifier", identifier);
    }

    public static DocxException createNoRtlsFeatures(DocxTagSegment segment) {
        return new DocxException(DocxExceptionType.INTEGRITY_RTLS_FEATURES_DISABLED, segment);
    }

    public static DocxException createInvalidConditionalCount(DocxTagSegment segment, String tag) {
        return new DocxException(DocxExceptionType.INTEGRITY_INVALID_CONDITIONAL_COUNT, segment, "tag", tag);
    }

    public static DocxException createOnlyDataTagsAllowed(DocxTagSegment segment) {
        return new DocxException(DocxExceptionType.INTEGRITY_ONLY_DATA_TAG_ALLOWED, segment);
    }

    public static DocxException createMissingReference(DocxTagSegment segment, String tag, String shouldReference) {
        return new DocxException(DocxExceptionType.INTEGRITY_MISSING_REFERENCE, segment, "tag", tag, "should-reference", shouldReference);
    }

    public static DocxException createUnknownMapForVisualization(DocxTagSegment segment, String ap) {
        return new DocxException(DocxExceptionType.INTEGRITY_UNKNOWN_MAP_FOR_VISUALIZATION, segment, "ap", ap);
    }

    /**
     * Each constant's name is the suffix of its bundle key, so renaming a constant changes the key
     * that getLocalizedDescription looks up.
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
        INTEGRITY_UNKNOWN_MAP_FOR_VISUALIZATION,
        INTEGRITY_UNKNOWN_TAG,
        INTEGRITY_UNKNOWN_DATA,
        INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION,
        INTEGRITY_INVALID_REFERENCE_TO_VISUALIZATION_HEATMAP,
        INTEGRITY_ONLY_DATA_TAG_ALLOWED,
        INTEGRITY_REQUIREMENT_NOT_FOUND,
        INTEGRITY_RTLS_FEATURES_DISABLED,
        INTEGRITY_INVALID_CONDITIONAL_COUNT,

        /**
         * Kinds outside the integrity group: data-tag syntax, JSON parsing and the unknown
         * fallback.
         */
        SYNTAX_DATA_TAG,
        JSON_PARSE,
        UNKNOWN;

    }

}
