/*
 * Condition that counts the items of a named type and compares the count with a fixed integer. The
 * constructor reads the required "type", "comparator" and "compare-to" fields and an optional
 * "filter" from the count object. It throws a DocxException as soon as a required field is missing
 * or malformed. Each matches call builds a fresh loop through the context's factory and compares
 * its total count.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.ReportLoop;
import com.sellenia.sitesurvey.report.template.tags.DocxComparator;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Map;

public class DocxCountConditional implements DocxConditional {

    public static final String TAG = "count";
    public static final String TYPE_TAG = "type";
    public static final String COMPARATOR_TAG = "comparator";
    public static final String COMPARE_TO_TAG = "compare-to";

    private final String countType;
    private final DocxComparator comparator;
    private final int compareTo;
    private final DocxFilter filter;
    private final DocxTagSegment tagSeg;

    @SuppressWarnings("unchecked")
    public DocxCountConditional(DocxTagSegment tagSeg, Object fieldValue) {
        this.tagSeg = tagSeg;
        // The configuration must be a JSON object; anything else is reported against the "if" tag
        // and the "count" field.
        if (!(fieldValue instanceof Map)) throw DocxException.createUnknownFieldValue(tagSeg, "if", TAG, fieldValue.toString());
        Map<String, Object> map = (Map<String, Object>) fieldValue;
        if (!map.containsKey(TYPE_TAG)) throw DocxException.createRequiredFieldMissing(tagSeg, TAG, TYPE_TAG);
        this.countType = (String) map.get(TYPE_TAG);
        if (!map.containsKey(COMPARATOR_TAG)) throw DocxException.createRequiredFieldMissing(tagSeg, TAG, COMPARATOR_TAG);
        this.comparator = DocxComparator.of(tagSeg, TAG, COMPARATOR_TAG, (String) map.get(COMPARATOR_TAG));
        if (!map.containsKey(COMPARE_TO_TAG)) throw DocxException.createRequiredFieldMissing(tagSeg, TAG, COMPARE_TO_TAG);
        // The value must be a JSON string holding an integer. "3" gives 3, while "three" gives an
        // unknown-field-value error naming "compare-to".
        try {
            this.compareTo = Integer.parseInt((String) map.get(COMPARE_TO_TAG));
        } catch (NumberFormatException ex) {
            throw DocxException.createUnknownFieldValue(tagSeg, TAG, COMPARE_TO_TAG, (String) map.get(COMPARE_TO_TAG));
        }
        // Without "filter", null is passed to the loop factory.
        if (map.containsKey("filter")) {
            this.filter = new DocxFilter((Map<String, Object>) map.get("filter"));
        } else {
            this.filter = null;
        }
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        // The loop is rebuilt on every call, so the count follows the current data context. With
        // compare-to "0", the comparator receives (total, 0).
        ReportLoop loop = context.getReportLoopFactory().generateLoop(tagSeg, context.getDataContext(), filter, "count", countType);
        return comparator.compare(loop.getTotalCount(), compareTo);
    }

}
