/*
 * Composite condition that collects child conditions and matches only when each one matches. It
 * checks them in insertion order and stops at the first that fails.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.util.ArrayList;
import java.util.List;

public class DocxAndConditional extends DocxCompositeConditional {

    public static final String TAG = "and";

    private final List<DocxConditional> conditionals = new ArrayList<>();

    @Override
    public void addCondition(DocxTagSegment tagSeg, DocxConditional conditional) {
        conditionals.add(conditional);
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        // With no conditions added, the loop never runs and the result is true.
        for (DocxConditional conditional : conditionals) {
            if (!conditional.matches(context)) return false;
        }
        return true;
    }

    @Override
    public void conditionDone(DocxTagSegment tagSeg) {
        // Don't need to verify anything
    }

}
