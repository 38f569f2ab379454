/*
 * Callback through which report generation passes progress: a total, the current count, a message
 * and string parameters.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import java.util.Map;

public interface DocxReportProgress {
    void progress(int total, int progress, String progressMessage, Map<String, String> params);
}
