/*
 * Unchecked exception carrying separate error and warning lists, which are attached after
 * construction through the two setters.
 */
package com.sellenia.tracking;

import java.util.List;

public class ValidationException extends RuntimeException {
    protected List errors;
    protected List warnings;
    public void setWarnings(List warnings) {
        this.warnings = warnings;
    }
    public void setErrors(List errors) {
        this.errors = errors;
    }
}
