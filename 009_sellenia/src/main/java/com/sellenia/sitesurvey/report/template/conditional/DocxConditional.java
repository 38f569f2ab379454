package com.sellenia.sitesurvey.report.template.conditional;

/**
 * A true or false test on report data, used by the conditional template tags.
 */
public interface DocxConditional {

    /**
     * Checks whether this conditional matches the given context.
     *
     * @param context is the current processing context.
     * @return true if the conditional matches, false otherwise.
     */
    boolean matches(DocxConditionalContext context);

}
