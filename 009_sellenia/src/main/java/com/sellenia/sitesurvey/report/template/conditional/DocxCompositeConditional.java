package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;

/**
 * A conditional built from child conditions during parsing. Callers add every child with
 * addCondition, then call conditionDone once.
 */
public abstract class DocxCompositeConditional implements DocxConditional {

    /**
     * Add a condition to the composite.
     * If the condition cannot be added, throws a {@link com.sellenia.sitesurvey.report.template.DocxException}.
     *
     * @param tagSeg is the tag being parsed. Used when generating the exception.
     * @param conditional is the condition to be added.
     */
    public abstract void addCondition(DocxTagSegment tagSeg, DocxConditional conditional);

    /**
     * Warn the composite conditional that no more conditions will be added.
     * This gives potentiality to perform some extra checks like missing conditions.
     * If the composite cannot be completed, throws a {@link com.sellenia.sitesurvey.report.template.DocxException}.
     *
     * @param tagSeg is the tag being parsed. Used when generating the exception.
     */
    public abstract void conditionDone(DocxTagSegment tagSeg);

}
