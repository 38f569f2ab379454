package com.sellenia.sitesurvey.report.template.reporting;

/**
 * A template report that could not be made, with the title and description the user is shown.
 */
public class TemplateReportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorTitle;
    private final String errorDescription;

    public TemplateReportException(String errorTitle, String errorDescription) {
        super(errorTitle + ": " + errorDescription);
        this.errorTitle = errorTitle;
        this.errorDescription = errorDescription;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
