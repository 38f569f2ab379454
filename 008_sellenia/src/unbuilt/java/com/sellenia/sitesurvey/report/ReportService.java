/*
 * Builds a site survey report from the selected maps and report elements and writes it as a PDF or
 * RTF file on a background thread. startReportingTask queues a job that opens the file, lays out
 * the document through buildReportIntoStream and passes failures to the supplied error reporter.
 * Before the report is created, the selected analysis mode is switched into reporting for the
 * chosen maps, and a done action later ends reporting and clears its active map. createReport
 * returns the same kind of report without writing it and without touching the analysis mode.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.concurrency.ProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.sitesurvey.ui.report.ReportType;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * A report builder based on input maps and selections. Writes the report as a
 * PDF or RTF document.
 */
public class ReportService {

    protected final RequirementsService requirementsService;
    protected final SiteSurveyDomain domain;
    /**
     * The user's picked maps and report elements; both objects are passed to the report builder as
     * they are, so choices made through getSelectableMaps and getSelectableElements reach the next
     * report.
     */
    protected final ReportableSelection<Map> reportableMaps;
    protected final ReportableSelection<SelectableReportElement> reportableElements;
    private final HeatmapSystem heatmapSystem;
    private final ExecutorService reportExecutor;
    private final SelectableReportElementBuilder selectableReportElementBuilder;

    public ReportService(RequirementsService requirementsService, HeatmapSystem heatmapSystem,
            SiteSurveyDomain domain, ProgressListener progressListener) {
        this.requirementsService = requirementsService;
        this.heatmapSystem = heatmapSystem;
        this.domain = domain;
        this.reportableMaps = new ReportableMapSelection(domain);
        this.reportableElements = new ReportableElementSelection(domain, heatmapSystem,
                requirementsService);
        this.selectableReportElementBuilder = new SelectableReportElementBuilder(domain, heatmapSystem,
                progressListener);
        // A single worker thread: at most one report is written at a time, and later requests wait
        // in submission order.
        reportExecutor = Executors.newSingleThreadExecutor();
    }

    public void startReportingTask(final File outputFile, final PageType pageType, final ReportType reportType,
            final BufferedImage coverPageImage, final ReportingTaskErrorReporter errorReporter,
            final String reportTitle) {
        Runnable reportRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
                    try {
                        buildReportIntoStream(pageType, reportType, coverPageImage, reportTitle, output);
                        try {
                            // Try to open the saved report file
                            Desktop.getDesktop().open(outputFile);
                        } catch (Exception ignored) {
                            // Failing to open the file is ignored
                        }
                    } finally {
                        // Closes the stream whether or not building succeeded; an IOException
                        // thrown by close lands in the IOException handler below.
                        output.close();
                    }
                } catch (DocumentException ex) {
                    errorReporter.reportUnexpectedError(ex);
                } catch (FileNotFoundException ex) {
                    errorReporter.reportFileNotFound(outputFile, ex);
                } catch (IOException ex) {
                    errorReporter.reportUnexpectedError(ex);
                }
            }
        };
        reportExecutor.execute(reportRunnable);
    }

    private DocWriter attachWriter(Document document, OutputStream output, ReportType reportType)
            throws DocumentException {
        if (reportType == ReportType.PDF) {
            PdfWriter writer = PdfWriter.getInstance(document, output);
            // iText then places images strictly in the order they are added, instead of letting
            // later text fill the space ahead of an image that did not fit.
            writer.setStrictImageSequence(true);
            return writer;
        } else if (reportType == ReportType.RTF) {
            return RtfWriter2.getInstance(document, output);
        }
        // Any other report type throws here, before the document is opened.
        throw new IllegalArgumentException("Unknown report type");
    }

    public Report createReport(BufferedImage coverPageImage, String reportTitle) {
        return selectableReportElementBuilder.createReport(coverPageImage, reportTitle, getSelectableMaps(),
                getSelectableElements(), new BaseObjectSelection(), new DummyRunnable());
    }

    /**
     * No-op done action for reports built by createReport.
     */
    static class DummyRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    public ReportableSelection<Map> getSelectableMaps() {
        return reportableMaps;
    }

    public ReportableSelection<SelectableReportElement> getSelectableElements() {
        return reportableElements;
    }

    private void buildReportIntoStream(PageType pageType, ReportType reportType, BufferedImage coverPageImage,
            String reportTitle, OutputStream output) throws DocumentException {
        Document document = new Document(pageType.getSize());
        // Only the left margin changes, to 57 units of 1/72 inch (about 2 cm); the other three
        // keep the page defaults read back from the document.
        document.setMargins(57.0f, document.rightMargin(), document.topMargin(),
                document.bottomMargin());

        DocWriter writer = attachWriter(document, output, reportType);
        // The writer must be attached before open so that iText routes the content to it.
        document.open();

        @SuppressWarnings("unchecked")
        final AnalysisMode selectedAnalysisMode = (AnalysisMode) heatmapSystem.getAnalysisModeSelection().getSelectedObject();
        // Puts the analysis mode into reporting for the selected maps before the report is built;
        // the done action below ends it.
        selectedAnalysisMode.reporting(reportableMaps.getSelected());
        // Not run here but handed to the report builder; when run, it ends reporting and selects
        // NullMap so no map stays active for reporting.
        Runnable reportingDoneAction = new Runnable() {
            @Override
            public void run() {
                selectedAnalysisMode.reportingDone();
                selectedAnalysisMode.getReportingActiveMapSelection().select(NullMap.INSTANCE);
            }
        };
        Report report = selectableReportElementBuilder.createReport(coverPageImage, reportTitle, reportableMaps,
                reportableElements, selectedAnalysisMode.getReportingActiveMapSelection(), reportingDoneAction);
        // Writes all content into the document; document.close afterwards finishes the output, and
        // the caller closes the stream.
        report.appendTo(document, writer);

        document.close();
    }

}
