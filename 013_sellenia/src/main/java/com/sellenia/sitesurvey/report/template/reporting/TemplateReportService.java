/*
 * Builds a report from a DOCX template. The template is loaded with docx4j and its tag segments
 * are parsed; then the body, headers and footers are emptied and DocxReporter regenerates the
 * content from project data. The result is saved to a temporary DOCX, then copied to the output or
 * converted to PDF. Progress goes to a ProgressListener on a 0–10000 scale. A cancel callback sets
 * a shared flag that is checked between stages, and a cancelled run returns quietly without
 * output. Caught errors are held until the listener has been told the task ended, then rethrown.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.performance.TreePerformanceAnalyzer;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxScanner;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.converter.pdf.PdfConverter;
import org.apache.poi.xwpf.converter.pdf.PdfOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.relationships.Namespaces;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.SectPr;

public class TemplateReportService {
    private static final Logger LOGGER = Logger.getLogger(TemplateReportService.class);
    /**
     * One task ID is used for every listener call, so all updates and completions refer to the
     * same progress task.
     */
    private static final String TEMPLATE_REPORT_PROGRESS_ID = "TEMPLATE_REPORT_PROGRESS_ID";
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * Defaults to DOCX and is exposed through documentTypeProperty. createTemplateReport takes its
     * output type as a parameter instead.
     */
    private final ObjectProperty<DocumentType> documentType = new SimpleObjectProperty<DocumentType>(DocumentType.DOCX);
    private final Executor uiExecutor;
    private final SiteSurveyDomain domain;
    private final HeatmapSystem heatmapSystem;
    private final ProjectService projectService;
    private final RequirementsService reqService;
    private final SurveyBookmarkReportingSystem surveyBookmarkReportingSystem;
    private final ViewOffsetManager viewOffsetManager;

    public TemplateReportService(SiteSurveyDomain domain, HeatmapSystem heatmapSystem, ProjectService projectService, RequirementsService reqService,
                                 SurveyBookmarkReportingSystem surveyBookmarkReportingSystem, LengthUnitSetting lengthUnitSelection,
                                 Executor uiExecutor, ViewOffsetManager viewOffsetManager) {
        this.domain = domain;
        this.heatmapSystem = heatmapSystem;
        this.projectService = projectService;
        this.reqService = reqService;
        this.surveyBookmarkReportingSystem = surveyBookmarkReportingSystem;
        this.lengthUnitSelection = lengthUnitSelection;
        this.uiExecutor = uiExecutor;
        this.viewOffsetManager = viewOffsetManager;
    }

    /**
     * Throws TemplateReportException for a missing or unreadable template, a load failure, a save
     * or conversion failure, or any unexpected Throwable. A DocxException from parsing or
     * generation is rethrown unchanged.
     */
    public void createTemplateReport(File templateFile, File outputFile, DocumentType docType, ProgressListener listener) throws DocxException, TemplateReportException {

        // The catch blocks only store what they catch. The finally block rethrows it, so
        // taskCompleted always runs before the caller sees the error.
        DocxException docxException = null;
        TemplateReportException templateReportException = null;
        Throwable throwable = null;

        try {
            TreePerformanceAnalyzer performanceAnalyzer = new TreePerformanceAnalyzer();
            performanceAnalyzer.startTiming("createTemplateReport");
            // The cancel callback sets this flag and notifies under its monitor. Here the flag is
            // only read between stages, and it is also passed to reporter.generate.
            AtomicBoolean cancelled = new AtomicBoolean(false);
            listener.taskStarted(TEMPLATE_REPORT_PROGRESS_ID, Messages.getString("TemplateReportAction.ProgressTitle"), Messages.getString("TemplateReportAction.ProgressLoadingTemplate"), () -> {
                synchronized (cancelled) {
                    cancelled.set(true);
                    cancelled.notify();
                }
            });

            // Every early return leaves no output file and throws nothing. The finally block still
            // marks the task completed.
            if (cancelled.get()) {
                return;
            }

            // A template that is missing or cannot be read goes to the else branch and fails with
            // the NoTemplate message.
            if (templateFile.exists() && templateFile.canRead()) {
                WordprocessingMLPackage wordPackage;
                performanceAnalyzer.startTiming("load-template");
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(templateFile);

                    // Any exception from loading becomes the ErrorLoadingTemplate message, and the
                    // cause is only logged. This path calls taskCompleted here, and the outer
                    // finally calls it again.
                    wordPackage = WordprocessingMLPackage.load(fileInputStream);
                } catch (Exception e) {
                    LOGGER.warn("Error when reading template file: " + templateFile.getAbsolutePath(), e);
                    listener.taskCompleted(TEMPLATE_REPORT_PROGRESS_ID);
                    throw new TemplateReportException(Messages.getString("TemplateReportAction.Error"), Messages.getString("TemplateReportAction.ErrorLoadingTemplate"));
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            // Ignore us, we don't care.
                        }
                    }
                }
                performanceAnalyzer.endTiming();
                if (cancelled.get()) {
                    return;
                }

                // 500 of 10000 shows 5% while the template is being parsed.
                listener.taskUpdated(TEMPLATE_REPORT_PROGRESS_ID, 0, 10000, 500, Messages.getString("TemplateReportAction.ProgressParsingTemplate"));
                DocxScanner scanner = new DocxScanner(wordPackage);
                // Parsing must happen before the body is cleared below, because the segments are
                // read from the template content that the clear removes.
                Map segments = scanner.parse();
                if (cancelled.get()) {
                    return;
                }

                MainDocumentPart mainDocumentPart = wordPackage.getMainDocumentPart();
                // Runs before the clear. docx4j keeps the body's sectPr apart from its content
                // list, so a page size added here survives the clear.
                ensureDocumentHasPageSize(wordPackage);

                // Clear the document body; the report is generated into it
                mainDocumentPart.getContent().clear();

                // Clear header & footer too
                RelationshipsPart relationshipsPart = mainDocumentPart.getRelationshipsPart();
                // Only header and footer parts linked from the main document part are emptied. The
                // casts assume the part behind each HEADER or FOOTER relationship has the matching
                // class.
                for (Relationship relationship : relationshipsPart.getRelationships().getRelationship()) {
                    if (relationship.getType().equals(Namespaces.HEADER)) {
                        HeaderPart part = (HeaderPart) relationshipsPart.getPart(relationship);
                        part.getContent().clear();
                    } else if (relationship.getType().equals(Namespaces.FOOTER)) {
                        FooterPart part = (FooterPart) relationshipsPart.getPart(relationship);
                        part.getContent().clear();
                    }
                }

                // A new reporter is built on every call, so no generation state carries over
                // between reports.
                DocxReporter reporter = new DocxReporter(domain, heatmapSystem, projectService, reqService, surveyBookmarkReportingSystem, lengthUnitSelection, uiExecutor, viewOffsetManager);

                if (cancelled.get()) {
                    return;
                }

                performanceAnalyzer.startTiming("reporter-generate");
                listener.taskUpdated(TEMPLATE_REPORT_PROGRESS_ID, 0, 10000, 1000, Messages.getString("TemplateReportAction.ProgressGeneratingReport"));
                reporter.generate(segments, wordPackage, (currentStep, totalSteps, textId, names) -> {
                    String text = Messages.getString(textId);
                    for (String key : names.keySet()) {
                        // Each "${key}" in the message is replaced by its value. For example,
                        // "Floor ${name}" with name mapped to "Ground" becomes "Floor Ground".
                        text = text.replace("${" + key + "}", names.get(key));
                    }
                    int min = 1000; // We're at 1/10 progress value
                    int max = 8000; // We will now add 80% progress
                    // Maps reporter steps onto 1000–9000. For example, step 3 of 12 gives
                    // ceil(0.25 × 8000) = 2000, so progress is 3000. The last step reaches 9000,
                    // which is the value the save stage starts from.
                    int percentageProgress = min + ((int) Math.ceil((((double) currentStep) / totalSteps) * max));
                    listener.taskUpdated(TEMPLATE_REPORT_PROGRESS_ID, 0, 10000, percentageProgress, text);
                }, cancelled, performanceAnalyzer);
                performanceAnalyzer.endTiming();

                if (cancelled.get()) {
                    return;
                }

                performanceAnalyzer.startTiming("report-save");
                listener.taskUpdated(TEMPLATE_REPORT_PROGRESS_ID, 0, 10000, 9000, Messages.getString("TemplateReportAction.SavingReport"));

                // The generated package is saved once to a temporary DOCX, then copied or
                // converted. The finally block deletes the temporary file on success and on
                // failure.
                File tempFile = FilePathsUtil.createTemporaryFile("ess_report", ".docx").toFile();
                try {
                    wordPackage.save(tempFile);

                    doConversion(tempFile, outputFile, docType, listener);
                } catch (Exception e) {
                    LOGGER.warn("An error occurred when saving the report file: " + outputFile.getAbsolutePath(), e);
                    listener.taskCompleted(TEMPLATE_REPORT_PROGRESS_ID);
                    throw new TemplateReportException(Messages.getString("TemplateReportAction.Error"), Messages.getString("TemplateReportAction.ErrorSavingReport"));
                } finally {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
                // The first endTiming closes "report-save" and the second closes
                // "createTemplateReport", which was opened at the start.
                performanceAnalyzer.endTiming();
                performanceAnalyzer.endTiming();

                // The timing tree is written as XML only when debug logging is on.
                performanceAnalyzer.stopTiming();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(performanceAnalyzer.toXML());
                }
            } else {
                LOGGER.warn("Could not find or read selected template file: " + templateFile.getAbsolutePath());
                listener.taskCompleted(TEMPLATE_REPORT_PROGRESS_ID);
                throw new TemplateReportException(Messages.getString("TemplateReportAction.Error"), Messages.getString("TemplateReportAction.NoTemplate"));
            }
        } catch (DocxException e) {
            LOGGER.warn("An error occurred during template reporting", e);
            docxException = e;
        } catch (TemplateReportException e) {
            templateReportException = e;
        } catch (Throwable e) {
            LOGGER.warn("An unexpected error occurred during template reporting", e);
            throwable = e;
        } finally {
            listener.taskCompleted(TEMPLATE_REPORT_PROGRESS_ID);
            // If more than one holder were set, a DocxException would win, then a
            // TemplateReportException, then the generic wrapper. After a normal run or an early
            // return, nothing is thrown.
            if (docxException != null) {
                throw docxException;
            } else if (templateReportException != null) {
                throw templateReportException;
            } else if (throwable != null) {
                throw new TemplateReportException(Messages.getString("TemplateReportAction.Error"), Messages.getString("TemplateReportAction.UnexpectedException"));
            }
        }
    }

    /**
     * Adds an A4 section only when the template has no sections, so the generated package always
     * declares a page size.
     */
    private void ensureDocumentHasPageSize(WordprocessingMLPackage wmlp) throws Docx4JException {
        MainDocumentPart mainDocumentPart = wmlp.getMainDocumentPart();

        if (wmlp.getDocumentModel().getSections().isEmpty()) {
            SectPr sectPr = new SectPr();
            SectPr.PgSz pgSz = new SectPr.PgSz();
            // Twips are 1/1440 inch, so 11906 × 16838 twips is about 8.27 × 11.69 inches, that is
            // 210 × 297 mm.
            pgSz.setW(new BigInteger("11906", 10)); // A4 width in twips
            pgSz.setH(new BigInteger("16838", 10)); // A4 height in twips
            pgSz.setParent(sectPr);
            sectPr.setPgSz(pgSz);

            sectPr.setParent(mainDocumentPart.getContents().getBody());
            mainDocumentPart.getContents().getBody().setSectPr(sectPr);
            // The document model's section list is read at load time, so it must be refreshed to
            // include the new section.
            wmlp.getDocumentModel().refresh();
        }
    }

    /**
     * Do conversion from source file to target document file. Does a simple
     * copy if both file types are the same.
     *
     * @throws Exception Thrown in case of unexpected error
     */
    private void doConversion(File sourceFile, File targetFile, DocumentType type, ProgressListener listener) throws Exception {
        // The DOCX case copies the file byte for byte. Any other DocumentType constant throws, and
        // the caller reports that as a save error.
        switch (type) {
            case PDF:
                // The progress value stays at 9000 and only the message changes to show the
                // conversion.
                listener.taskUpdated(TEMPLATE_REPORT_PROGRESS_ID, 0, 10000, 9000, Messages.getString("ReportService.ConvertingToPdf"));
                convertToPdf(sourceFile, targetFile);
                break;
            case DOCX:
                Files.copy(sourceFile, targetFile);
                break;
            default:
                throw new Exception("Unknown document type: " + type);
        }
    }

    /**
     * Apache POI reads the saved DOCX into an XWPFDocument, and the PDF converter writes it to the
     * target stream. The target is opened, and so truncated, before the source is parsed. Both
     * streams are closed in the finally block.
     */
    private static void convertToPdf(File sourceFile, File targetFile) throws Exception {
        InputStream inp = null;
        OutputStream out = null;
        try {
            inp = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            XWPFDocument doc = new XWPFDocument(inp);
            PdfOptions pdfOptions = PdfOptions.create();
            PdfConverter.getInstance().convert(doc, out, pdfOptions);
        } finally {
            if (inp != null) {
                inp.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * JavaFX property holding the selected output type, initially DOCX, so that UI code can bind
     * to it.
     */
    public ObjectProperty<DocumentType> documentTypeProperty() {
        return documentType;
    }
}
