/*
 * Runs one one-click report on the executor thread: it writes a DOCX template for the current
 * selections to a temporary file, optionally keeps a copy beside the output, and turns that
 * template into the final document through templateReportService. Progress and cancellation go
 * through the service's progressListener under a fixed task id, and the outcome reaches the caller
 * only through the ReportingTaskListener. Whatever happens, the temporary file is removed, the
 * progress task is closed, and timing and usage go to the analytics handler.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.sitesurvey.ui.project.PageType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

class TemplateReportTask implements Runnable {

    /**
     * All fields are fixed when the task is queued, so later changes to the service's own settings
     * do not affect a waiting task.
     */
    final PageType pageType;
    final byte[] coverPageImage;
    final String reportTitle;
    final File outputFile;
    final DocumentType documentType;
    final ReportingTaskListener listener;
    final ReportService reportService;

    TemplateReportTask(ReportService reportService, PageType pageType, byte[] coverPageImage,
        String reportTitle, File outputFile, DocumentType documentType,
        ReportingTaskListener listener) {
        this.reportService = reportService;
        this.pageType = pageType;
        this.coverPageImage = coverPageImage;
        this.reportTitle = reportTitle;
        this.outputFile = outputFile;
        this.documentType = documentType;
        this.listener = listener;
    }

    @Override
    public void run() {

        reportService.analyticsService.onSelectionChanged(reportService.tool);

        boolean completed = false;
        // Set from the progress cancel handle, possibly on another thread, which is why it is
        // atomic.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // Filled once templateReportService hands over its own cancel handle; until then a cancel
        // only sets the flag.
        AtomicReference<ProgressCancellationHandle> templateCancellationHandle = new AtomicReference<>(
            null);

        TemplateReportingListener templateReportListener = new TemplateReportingListener() {
            @Override
            public void progressUpdated(String message, double progress) {
                // the whole task is reported on a scale of 1000
                double totalProgress = 1000.0 * ReportService.TEMPLATE_CREATION_PERCENTAGE.of(10)
                    + ReportService.TEMPLATE_CREATION_PERCENTAGE
                    .complementOf(1000.0 * progress);
                reportService.progressListener.taskUpdated("ONE_CLICK_REPORT_PROGRESS_ID", 0, 1000,
                    (int) totalProgress, message);
            }

            @Override
            public void progressCancellationHandleReceived(
                ProgressCancellationHandle cancellationHandle) {
                templateCancellationHandle.set(cancellationHandle);
            }
        };
        reportService.progressListener.taskStarted("ONE_CLICK_REPORT_PROGRESS_ID",
            Messages.getString("TemplateReportAction.ProgressTitle"),
            Messages.getString("TemplateReportAction.ProgressTitle"),
            new ProgressCancellationHandle() {
                @Override
                public void cancel() {
                    // Forwarding the cancel reaches a conversion already running; the flag makes
                    // run skip the remaining steps and withhold reportCompleted.
                    if (templateCancellationHandle.get() != null) {
                        templateCancellationHandle.get().cancel();
                    }
                    synchronized (cancelled) {
                        cancelled.set(true);
                        cancelled.notify();
                    }
                }
            });

        try {
            File template = FilePathsUtil.createTemporaryFile("ess_template", ".docx").toFile();
            OutputStream templateStream = new BufferedOutputStream(new FileOutputStream(template));
            try {
                reportService.buildTemplateIntoStream(pageType, coverPageImage, reportTitle,
                    templateStream);
                // A cancel during template building stops here; the finally blocks still close the
                // stream, delete the temporary file and end the progress task, and no completion
                // is reported.
                if (cancelled.get()) {
                    return;
                }

                if (System.getProperty("oneclick_report.save_template") != null) {
                    // The copy is named after the output file with a known document extension
                    // removed. For example, if the name is "survey.docx" and a type's extension is
                    // "docx", substring keeps 11 - 1 - 4 = 6 characters, giving "survey" and then
                    // "survey.template.docx"; a name with no known extension stays whole, as in
                    // "survey.out.template.docx".
                    File targetDirectory = outputFile.getParentFile();
                    String targetName = outputFile.getName();
                    for (DocumentType knownType : DocumentType.values()) {
                        if (targetName.endsWith("." + knownType.getExtension())) {
                            targetName = targetName.substring(0, targetName.length() - 1
                                - knownType.getExtension().length());
                            break;
                        }
                    }
                    targetName += ".template.docx";
                    File templateFile = new File(targetDirectory, targetName);
                    // When an old copy cannot be deleted it still exists, so the copy below is
                    // skipped and the old file stays.
                    if (templateFile.exists()) {
                        if (!templateFile.delete()) {
                            ReportService.LOGGER.warn("Failed to delete old template file, cannot overwrite it.");
                        }
                    }
                    if (!templateFile.exists()) {
                        FileUtils.copyFile(template, templateFile);
                    }
                }

                reportService.templateReportService.createTemplateReport(template, outputFile,
                    documentType, templateReportListener);
                // A cancel that arrives during conversion leaves completed false.
                if (!cancelled.get()) {
                    completed = true;
                }
            } finally {
                templateStream.close();
                // The temporary template is removed whether building or conversion succeeded or
                // failed.
                if (template.exists()) {
                    template.delete();
                }
            }
        } catch (TemplateBuilderException e) {
            listener.reportUnexpectedError(e);
        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass; it is reported against
            // outputFile even when the file that failed to open is the temporary template.
            listener.reportFileNotFound(outputFile, e);
        } catch (DocxException e) {
            // DocxException is rewrapped so the listener sees one exception type, keeping its
            // localized message and description.
            listener.templateReportingException(new TemplateReportException(e.getLocalizedMessage(),
                e.getLocalizedDescription()));
        } catch (TemplateReportException e) {
            listener.templateReportingException(e);
        } catch (IOException e) {
            listener.reportUnexpectedError(e);
        } catch (Exception e) {
            listener.reportUnexpectedError(e);
        } finally {
            // reportCompleted fires only on an uncancelled success; taskCompleted and the
            // analytics calls run on every path, including the early return and errors.
            if (completed) {
                listener.reportCompleted(outputFile);
            }
            reportService.progressListener.taskCompleted("ONE_CLICK_REPORT_PROGRESS_ID");

            reportService.stopWatch.stop();
            // Analytics receive the display names of the selected top-level elements and the
            // milliseconds elapsed since startReportingTask.
            reportService.analyticsService.onProjectSaved(reportService.tool, null,
                null, null, reportService.getSelectableElements().getSelected().stream()
                    .map(name -> name.getDisplayName()).collect(Collectors.toList()),
                reportService.stopWatch.getTime(),
                null);
            reportService.analyticsService.onLabelChanged(reportService.tool);
        }
    }
}
