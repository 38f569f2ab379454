/*
 * Negates a single child condition. Children are collected through addCondition, conditionDone
 * then insists on exactly one, and matches returns the opposite of that child's result.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.util.ArrayList;
import java.util.List;

public class DocxNotConditional extends DocxCompositeConditional {
    public static final String TAG = "not";
    private final List<DocxConditional> conditionals;

    @Override
    public void conditionDone(DocxTagSegment ts) {
        // Zero children or more than one raise an exception built from the tag segment, for
        // example a not tag that wraps two conditions.
        if (conditionals.size() != 1) {
            throw DocxException.createInvalidConditionalCount(ts, TAG);
        }
    }

    public DocxNotConditional() {
        conditionals = new ArrayList<>();
    }

    @Override
    public void addCondition(DocxTagSegment ts, DocxConditional conditional) {
        conditionals.add(conditional);
    }

    @Override
    public boolean matches(DocxConditionalContext conditionalContext) {
        // With no child the result is true rather than an error.
        if (conditionals.isEmpty()) {
            return true;
        } else {
            return !conditionals.get(0).matches(conditionalContext);
        }
    }

}
