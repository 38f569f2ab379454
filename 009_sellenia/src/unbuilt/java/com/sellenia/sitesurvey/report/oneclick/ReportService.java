/*
 * Produces a one-click report in two stages on a background thread. It first builds a DOCX
 * template from the selected maps, report elements and bands, the cover and footer images and a
 * title, then has TemplateReportService render the final document from it. startReportingTask
 * queues this work on a single worker thread, reports progress under one id with the template
 * stage counted as a fixed share, and forwards cancellation to the rendering task. It then tells a
 * ReportingTaskListener about success or the kind of failure. Timing and selected element names go
 * to the analytics hooks after each run.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.report.ReportableBandSelection;
import com.sellenia.sitesurvey.report.ReportableElementSelection;
import com.sellenia.sitesurvey.report.ReportableMapSelection;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.wifi.FrequencyBand;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for producing One-Click Report.
 */
public class ReportService {
    static final Logger LOGGER = LoggerFactory.getLogger(ReportService.class);

    /**
     * Id under which the whole run is started, updated and completed on progressListener.
     */
    private static final String ONE_CLICK_REPORT_PROGRESS_ID = "ONE_CLICK_REPORT_PROGRESS_ID";
    /**
     * System property name; when it is set to any value, a copy of the built template is kept next
     * to the output file.
     */
    private static final String ONECLICK_REPORT_SAVE_TEMPLATE = "oneclick_report.save_template";

    private static final String DEFAULT_REPORT_TITLE = Messages.getString("ReportController.DefaultReportTitlePostfix");

    private static final String DEFAULT_REPORT_COVER_IMAGE_FILE = "backgrounds/report_cover.png";
    private static final String DEFAULT_REPORT_FOOTER_IMAGE_FILE = "backgrounds/report_footer.png";

    /**
     * Raw image bytes placed into the template; they stay null if the bundled default cannot be
     * read and no later changeCover or changeFooter call sets them.
     */
    private byte[] coverImage;
    private byte[] footerImage;
    /**
     * Cover and footer share this field, so it holds the path passed to whichever of changeCover
     * or changeFooter ran last.
     */
    private Path lastUsedPathForImages;

    /**
     * Template building counts as the first share of overall progress, and rendering fills the
     * second share as it advances.
     */
    static final Percentage TEMPLATE_CREATION_PERCENTAGE = Percentage.fromPercents(10.0);
    static final Percentage REPORT_CREATION_PERCENTAGE = Percentage.fromPercents(90.0);
    /**
     * Progress is sent to progressListener as an integer from 0 to this value, which gives finer
     * steps than whole percents.
     */
    private static final double TOTAL_PROGRESS = 1000.0;

    final TemplateReportService templateReportService;
    private final ReportableSelection<Map> reportableMaps;
    private final ReportableSelection<Reportable> reportableElements;
    private final ReportableSelection<FrequencyBand> reportableBands;

    /**
     * User choices with the defaults A4, DOCX and a localized title; startReportingTask receives
     * its page type, document type and title as arguments and does not read these properties.
     */
    private final ObjectProperty<PageType> pageType = new SimpleObjectProperty<>(PageType.A4);
    private final ObjectProperty<DocumentType> documentType = new SimpleObjectProperty<>(DocumentType.DOCX);
    private final StringProperty title = new SimpleStringProperty(DEFAULT_REPORT_TITLE);

    private final HeatmapSystem heatmapSystem;
    /**
     * Single worker thread, so queued report runs execute one after another and never at the same
     * time.
     */
    private final ExecutorService reportExecutor;

    private final MeasurementSelectionModel measurementSelectionModel;
    final ProgressListener progressListener;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    final ReportingHooks analyticsService;
    /**
     * Reset and started on the calling thread in startReportingTask and stopped in the worker's
     * finally block, so the reported duration includes any time the run waited in the queue.
     */
    final StopWatch stopWatch = new StopWatch();
    final String tool = AnalyticsToolUsage.GENERATE_ONE_CLICK_REPORT.getTypeAsString();

    public ReportService(TemplateReportService templateReportService, HeatmapSystem heatmapSystem, SiteSurveyDomain domain,
            ProgressListener progressListener, MeasurementSelectionModel measurementSelectionModel,
            LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection, ReportingHooks analyticsService) {
        this.templateReportService = templateReportService;
        this.heatmapSystem = heatmapSystem;
        this.progressListener = progressListener;
        this.measurementSelectionModel = measurementSelectionModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        // The selections are created here rather than passed in; only the map selection depends on
        // the domain.
        reportableMaps = new ReportableMapSelection(domain);
        reportableElements = new ReportableElementSelection();
        reportableBands = new ReportableBandSelection();
        reportExecutor = Executors.newSingleThreadExecutor();

        this.analyticsService = analyticsService;

        // Loads the bundled images through changeCover and changeFooter, which also set
        // lastUsedPathForImages to the default application path; a read failure is only logged.
        initDefaultCover();
        initDefaultFooter();
    }

    private void initDefaultCover() {
        try (final InputStream coverIS = ReportService.class.getClassLoader().getResourceAsStream(
                DEFAULT_REPORT_COVER_IMAGE_FILE)) {
            changeCover(coverIS.readAllBytes(), FilePathsUtil.getDefaultApplicationPath());
        } catch (IOException ioe) {
            LOGGER.error("Default cover image not found {}", DEFAULT_REPORT_COVER_IMAGE_FILE);
        }
    }

    private void initDefaultFooter() {
        try (final InputStream footerIS = ReportService.class.getClassLoader().getResourceAsStream(
                DEFAULT_REPORT_FOOTER_IMAGE_FILE)) {
            changeFooter(footerIS.readAllBytes(), FilePathsUtil.getDefaultApplicationPath());
        } catch (IOException ioe) {
            LOGGER.error("Default footer image not found {}", DEFAULT_REPORT_FOOTER_IMAGE_FILE);
        }
    }

    /**
     * @param reportingListener
     *            will be notified when the report creating task is completed or fails.
     */
    public void startReportingTask(File outputFile, PageType pageType, DocumentType type, ReportingTaskListener reportingListener,
            String initReportTitle) {

        // Returns at once and the run happens on reportExecutor; the stopwatch restarts here so
        // each run is timed from the moment it is requested.
        stopWatch.reset();
        stopWatch.start();

        Runnable doCreateReportTask = new Runnable() {
            @Override
            public void run() {

                // Called once at the start of every run, before any progress is reported.
                analyticsService.onWarning(tool);

                // abortFlag records a user cancel; cancellationHandle receives the rendering
                // task's handle once TemplateReportService starts that task, so a cancel can reach
                // it.
                final AtomicBoolean abortFlag = new AtomicBoolean(false);
                final AtomicReference<ProgressCancellationHandle> cancellationHandle = new AtomicReference<>(null);

                // Maps the rendering task's progress into the share left after template creation.
                // The fraction done is (currentValue - min) / (max - min) in double arithmetic:
                // with min 0, max 200 and current 50 it is 0.25. The value sent is then
                // TOTAL_PROGRESS times the template share plus a quarter of the report share.
                final ProgressListener templateProgressListener = new ProgressListener() {
                    @Override
                    public void taskUpdated(Object task, int min, int max, int currentValue, String description) {
                        double percentage = TEMPLATE_CREATION_PERCENTAGE.getValue()
                                + REPORT_CREATION_PERCENTAGE.getValue() * ((double) (currentValue - min) / (max - min));
                        progressListener.taskUpdated(
                                ONE_CLICK_REPORT_PROGRESS_ID, 0, (int) TOTAL_PROGRESS, (int) (TOTAL_PROGRESS * percentage), description);
                    }

                    // Does not forward the start to progressListener; it only keeps the handle so
                    // the outer cancel can call it.
                    @Override
                    public void taskStarted(Object task, String title, String description,
                            ProgressCancellationHandle cancelHandle) {
                        cancellationHandle.set(cancelHandle);
                    }

                    // Completion is reported once for the whole run, in the outer finally block.
                    @Override
                    public void taskCompleted(Object task) {
                        // do nothing.
                    }
                };

                // Registers the whole run with a handle that first cancels the rendering task, if
                // it has started, and then sets abortFlag. A cancel during template building only
                // sets the flag, which is checked once building returns.
                progressListener.taskStarted(ONE_CLICK_REPORT_PROGRESS_ID,
                        Messages.getString("TemplateReportAction.ProgressTitle"),
                        Messages.getString("TemplateReportAction.ProgressTitle"),
                        new ProgressCancellationHandle() {
                            @Override
                            public void cancel() {
                                if (cancellationHandle.get() != null) {
                                    cancellationHandle.get().cancel();
                                }

                                synchronized (abortFlag) {
                                    abortFlag.set(true);
                                    abortFlag.notify();
                                }
                            }
                        });
                // Becomes true only when rendering returns without an exception and no cancel has
                // arrived; it decides whether reportCompleted is called.
                boolean wasSuccess = false;
                try {
                    // Temporary template file, deleted in the inner finally block whether the run
                    // succeeds, fails or is aborted.
                    File templateFile = FilePathsUtil.createTemporaryFile("ess_template", ".docx").toFile();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(templateFile));
                    try {
                        // 1. Build the report template into a temp file.
                        buildTemplateIntoStream(pageType, initReportTitle, out);

                        // Returning here still runs both finally blocks. The temporary file is
                        // removed, and completion and analytics are still reported, but
                        // reportCompleted is not called.
                        if (abortFlag.get()) {
                            // aborted
                            return;
                        }

                        // when the system property is set, keep a copy of the template next to the output file
                        if (System.getProperty(ONECLICK_REPORT_SAVE_TEMPLATE) != null) {
                            File outputFolder = outputFile.getParentFile();
                            String outputFileName = outputFile.getName();
                            // Strips the first known DocumentType extension, so an output named
                            // base plus a known extension gets a copy named base.template.docx;
                            // other names keep their full text before .template.docx.
                            for (DocumentType documentType : DocumentType.values()) {
                                String des = "." + documentType.getExtension();
                                if (outputFileName.endsWith(des)) {
                                    outputFileName = outputFileName.substring(0, outputFileName.length() - des.length());
                                    break;
                                }
                            }
                            String templateFileName = outputFileName + ".template.docx";
                            File templateTempFile = new File(outputFolder, templateFileName);
                            // An existing copy is replaced; if it cannot be deleted, a warning is
                            // logged and the old copy stays, because the copy below runs only when
                            // no file exists.
                            if (templateTempFile.exists() && !templateTempFile.delete()) {
                                LOGGER.warn("Failed to delete old template file, cannot overwrite it.");
                            }
                            if (!templateTempFile.exists()) {
                                FileUtils.copyFile(templateFile, templateTempFile);
                            }
                        }

                        // 2. Do the actual report creation.
                        templateReportService.createTemplateReport(templateFile, outputFile, type, templateProgressListener,
                                true);

                        // A cancel that arrives during rendering leaves wasSuccess false even when
                        // rendering returns normally.
                        wasSuccess = !abortFlag.get();
                    } finally {
                        out.close();
                        if (templateFile.exists()) {
                            templateFile.delete();
                        }
                    }

                } catch (TemplateBuilderException e) {
                    reportingListener.reportUnexpectedError(e);
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is caught before IOException, its supertype, so it
                    // reaches reportFileNotFound together with outputFile.
                    reportingListener.reportFileNotFound(outputFile, e);
                } catch (DocxException e) {
                    // Converted into a TemplateReportException that carries its localized message
                    // and description, so the listener gets both rendering error types through one
                    // method.
                    reportingListener.templateReportingException(
                            new TemplateReportException(e.getLocalizedMessage(), e.getLocalizedDescription()));
                } catch (TemplateReportException e) {
                    reportingListener.templateReportingException(e);
                } catch (IOException e) {
                    reportingListener.reportUnexpectedError(e);
                } catch (Exception e) {
                    reportingListener.reportUnexpectedError(e);
                } finally {
                    // Runs after every outcome: reportCompleted is called only on success, while
                    // completion on progressListener and the analytics calls happen every time.
                    if (wasSuccess) {
                        reportingListener.reportCompleted(outputFile);
                    }
                    // Tell the progress listener that the task completed:
                    progressListener.taskCompleted(ONE_CLICK_REPORT_PROGRESS_ID);

                    stopWatch.stop();

                    // The analytics carry the display names of the report elements selected at the
                    // end of the run and the stopwatch time in milliseconds.
                    TaskParams params = new TaskParams.Builder()
                        .reportOptions(getSelectableElements().getSelected().stream().map(Reportable::getDisplayName)
                                .collect(Collectors.toList()))
                        .duration(stopWatch.getTime())
                        .build();

                    analyticsService.onTask(tool, null, params);
                    analyticsService.onInfo(tool);
                }
            }
        };

        reportExecutor.execute(doCreateReportTask);
    }

    public ReportableSelection<Map> getSelectableMaps() {
        return reportableMaps;
    }

    public ReportableSelection<Reportable> getSelectableElements() {
        return reportableElements;
    }

    public ReportableSelection<FrequencyBand> getReportableBands() {
        return reportableBands;
    }

    public HeatmapSystem getHeatmapSystem() {
        return heatmapSystem;
    }

    public PageType getPageType() {
        return pageType.get();
    }

    public void setPageType(PageType pageType) {
        this.pageType.set(pageType);
    }

    public DocumentType getDocumentType() {
        return documentType.get();
    }

    public ObjectProperty<DocumentType> documentTypeProperty() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType.set(documentType);
    }

    public String getTitle() {
        return title.get();
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    public byte[] getCoverImage() {
        return coverImage;
    }

    public byte[] getFooterImage() {
        return footerImage;
    }

    public Path getLastUsedPathForImages() {
        return lastUsedPathForImages;
    }

    /**
     * Stores the given array itself rather than a copy and records srcFile as the last used image
     * path.
     */
    public void changeCover(byte[] imageData, Path srcFile) {
        coverImage = imageData;
        lastUsedPathForImages = srcFile;
    }

    public void changeFooter(byte[] imageData, Path srcFile) {
        footerImage = imageData;
        lastUsedPathForImages = srcFile;
    }

    public boolean projectContainsGeneratedSurveys() {
        return templateReportService.projectContainsGeneratedSurveys();
    }

    void buildTemplateIntoStream(PageType pageType, String title, OutputStream out) throws TemplateBuilderException {

        // The selected analysis mode is told which maps are being reported before the build, and
        // reportingDone in the finally block ends that state even when the build fails.
        AnalysisMode analysisMode = heatmapSystem.getAnalysisModeSelection().getSelectedObject();
        analysisMode.reporting(new HashSet<>(reportableMaps.getSelected()));

        // Elements and bands are copied into new collections, so later selection changes do not
        // alter the settings of this build.
        try {

            // maps are sorted by name
            ReportSettings reportSettings = new ReportSettings(pageType, reportableMaps.getSelected().stream()
                    .sorted((m1, m2) -> m1.getName().compareTo(m2.getName())).collect(Collectors.toList()),
                    new ArrayList<>(reportableElements.getSelected()),
                    new HashSet<>(reportableBands.getSelected()), coverImage, footerImage, title);
            // The helper gets the mode's reporting active map selection, read only after the
            // reporting call above has been made with the selected maps.
            TemplateBuilderHelper helper = new TemplateBuilderHelper(heatmapSystem,
                    analysisMode.getReportingActiveMapSelection(), measurementSelectionModel,
                    lengthUnitSelection, txPowerUnitSelection, Optional.of(pageType));
            WordprocessingMLPackage reportPackage = new ReportTemplateBuilder(reportSettings, helper).build();
            // Writes the whole package as a zip into out; the caller owns the stream and closes
            // it.
            new SaveToZipFile(reportPackage).save(out);
        } catch (Exception e) {
            // Any failure, runtime exceptions included, is wrapped here, and startReportingTask
            // reports it as an unexpected error.
            throw new TemplateBuilderException("Unexpected error when saving report template", e);
        } finally {
            analysisMode.reportingDone();
        }
    }
}
