package com.sellenia.sitesurvey.report.oneclick;

/**
 * The file formats a report is written in, with their file name extensions.
 */
public enum DocumentType {
    DOCX("docx"),
    PDF("pdf");

    private final String extension;

    DocumentType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
