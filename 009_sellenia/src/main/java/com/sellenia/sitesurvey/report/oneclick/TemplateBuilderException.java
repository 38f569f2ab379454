/*
 * Checked exception for failures while building a report template; ReportService wraps any error
 * from building or saving the template in it, and each constructor passes its arguments straight
 * to Exception.
 */
package com.sellenia.sitesurvey.report.oneclick;

public class TemplateBuilderException extends Exception {

    private static final long serialVersionUID = -9087135091816423857L;

    public TemplateBuilderException() {
    }

    public TemplateBuilderException(String message) {
        super(message);
    }

    public TemplateBuilderException(Throwable cause) {
        super(cause);
    }

    public TemplateBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemplateBuilderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
