/*
 * Unchecked exception with a message; RequirementsParser throws it for unrecognised criterion
 * types, then skips them.
 */
package com.sellenia.sitesurvey.project.reader;

public class UnknownCriterionTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnknownCriterionTypeException(String message) {
        super(message);
    }
}
