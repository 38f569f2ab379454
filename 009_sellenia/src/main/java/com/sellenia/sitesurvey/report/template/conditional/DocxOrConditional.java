/*
 * Logical OR over any number of child conditions collected through addCondition; matches checks
 * them in insertion order and returns true at the first child that matches.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.util.ArrayList;
import java.util.List;

public class DocxOrConditional extends DocxCompositeConditional {
    public static final String TAG = "or";
    private final List<DocxConditional> conditionals;

    /**
     * Unlike the not condition, no child count is enforced, so an or tag with zero children is
     * accepted and then never matches.
     */
    @Override
    public void conditionDone(DocxTagSegment ts) {
        // NOP
    }

    public DocxOrConditional() {
        conditionals = new ArrayList<>();
    }

    @Override
    public void addCondition(DocxTagSegment ts, DocxConditional conditional) {
        conditionals.add(conditional);
    }

    @Override
    public boolean matches(DocxConditionalContext conditionalContext) {
        for (DocxConditional conditional : conditionals) {
            if (conditional.matches(conditionalContext)) {
                return true;
            }
        }
        return false;
    }

}
