/*
 * Evaluates a count condition in a template's if tag. The constructor reads the tag's options map
 * once and fails fast on a missing or malformed entry. matches then builds a report loop over the
 * configured count type, optionally filtered, and compares that loop's total count against a fixed
 * integer.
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

    private final DocxTagSegment tagSeg;

    private final String countType;
    private final DocxComparator comparator;
    private final int compareTo;
    private final DocxFilter filter;

    /**
     * The value must be a Map. The type, comparator and compare-to keys are required and are
     * checked in that order; the first missing key raises a required-field error naming this tag
     * and that key. The filter key is optional, and filter stays null when it is absent.
     */
    public DocxCountConditional(DocxTagSegment tagSeg, Object value) {
        this.tagSeg = tagSeg;
        if (value instanceof Map) {
            Map map = (Map) value;
            if (map.containsKey(TYPE_TAG)) {
                countType = (String) map.get(TYPE_TAG);
            } else {
                throw DocxException.createRequiredFieldMissing(tagSeg, TAG, TYPE_TAG);
            }
            if (map.containsKey(COMPARATOR_TAG)) {
                comparator = DocxComparator.of(tagSeg, TAG, COMPARATOR_TAG, (String) map.get(COMPARATOR_TAG));
            } else {
                throw DocxException.createRequiredFieldMissing(tagSeg, TAG, COMPARATOR_TAG);
            }
            if (map.containsKey(COMPARE_TO_TAG)) {
                // compare-to is read as a string and parsed here, so "3" becomes 3, while "three"
                // or "2.5" raises an unknown-field-value error that carries the raw text.
                try {
                    compareTo = Integer.parseInt((String) map.get(COMPARE_TO_TAG));
                } catch (NumberFormatException e) {
                    throw DocxException.createUnknownFieldValue(tagSeg, TAG, COMPARE_TO_TAG, (String) map.get(COMPARE_TO_TAG));
                }
            } else {

                throw DocxException.createRequiredFieldMissing(tagSeg, TAG, COMPARE_TO_TAG);
            }

            if (map.containsKey("filter")) {
                filter = new DocxFilter((Map<String, String>) map.get("filter"));
            } else {
                filter = null;
            }

        } else {
            throw DocxException.createUnknownFieldValue(tagSeg, "if", TAG, value.toString());
        }
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        // The loop comes from the context's factory, using the current data context with the
        // parsed count type and filter. Only its total count is used; the comparator gets that
        // total as the left operand and compareTo as the right.
        ReportLoop reportLoop = context.getReportLoopFactory().generateLoop(tagSeg,
                context.getDataContext(), filter, TAG, countType);
        return comparator.compare(reportLoop.getTotalCount(), compareTo);
    }
}
