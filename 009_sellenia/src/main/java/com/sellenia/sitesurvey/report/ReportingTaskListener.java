/*
 * Callback interface a report-producing task uses to announce its outcome: the finished file, or
 * one of four failure kinds (missing file, uncreatable folder, template error, unexpected
 * exception).
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;

import java.io.File;
import java.io.FileNotFoundException;

public interface ReportingTaskListener {

    void reportUnexpectedError(Exception e);

    void reportFileNotFound(File file, FileNotFoundException e);

    void reportCanNotCreateFolderForFile(File file);

    void templateReportingException(TemplateReportException te);

    void reportCompleted(File file);
}
