/*
 * Holds the one-click report settings and the map, element and band selections, and runs report
 * generation in the background. startReportingTask restarts the shared stop watch and queues a
 * TemplateReportTask on a single-thread executor, so requests run one at a time in submission
 * order. That task calls back into buildTemplateIntoStream to write a DOCX template from the
 * current selections, then uses templateReportService, progressListener and analyticsService,
 * which are package-visible for that reason. Page type, document type, title and cover image are
 * JavaFX properties with defaults, while the task uses the values passed to startReportingTask.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.report.ReportableBandSelection;
import com.sellenia.sitesurvey.report.ReportableElementSelection;
import com.sellenia.sitesurvey.report.ReportableMapSelection;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.application.analysis.AnalysisMode;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class ReportService {
    static final Logger LOGGER = Logger.getLogger(ReportService.class);
    private static final String ONE_CLICK_REPORT_PROGRESS_ID = "ONE_CLICK_REPORT_PROGRESS_ID";
    private static final String ONECLICK_REPORT_SAVE_TEMPLATE = "oneclick_report.save_template";
    /**
     * Looked up once when the class loads, so it follows the locale active at that moment.
     */
    private static final String DEFAULT_REPORT_TITLE = Messages.getString("ReportController.DefaultReportTitlePostfix");
    public static final String DEFAULT_REPORT_COVER_IMAGE_FILE = "report_cover.png";

    /**
     * Share of overall progress given to template building; the task scales its progress reports
     * with it.
     */
    static final Percentage TEMPLATE_CREATION_PERCENTAGE = Percentage.fromPercents(10.0);
    static final Percentage REPORT_CREATION_PERCENTAGE = Percentage.fromPercents(90.0);
    private static final double TOTAL_PROGRESS = 1000;

    final TemplateReportService templateReportService;

    private final ReportableSelection<Map> reportableMaps;
    private final ReportableSelection<Reportable> reportableElements;
    private final ReportableSelection<FrequencyBand> reportableBands;

    private final ObjectProperty<PageType> pageType = new SimpleObjectProperty<>(PageType.A4);
    private final ObjectProperty<DocumentType> documentType = new SimpleObjectProperty<>(
        DocumentType.DOCX);
    private final StringProperty title = new SimpleStringProperty(DEFAULT_REPORT_TITLE);
    private final ObjectProperty<File> coverImage = new SimpleObjectProperty<>();

    private final HeatmapSystem heatmapSystem;

    /**
     * One worker thread: a report queued while another runs waits until the first finishes.
     */
    private final ExecutorService reportExecutor;

    private final MeasurementSelectionModel measurementSelectionModel;
    final ProgressListener progressListener;
    private final LengthUnitSetting lengthUnitSelection;
    final AnalyticsHandler analyticsService;

    /**
     * Shared by all tasks: reset and started in startReportingTask, stopped by the task when it
     * ends, and its elapsed time goes to analytics.
     */
    final StopWatch stopWatch = new StopWatch();
    final String tool = AnalyticsToolUsage.GENERATE_ONE_CLICK_REPORT.getTypeAsString();

    public ReportService(TemplateReportService templateReportService,
        HeatmapSystem heatmapSystem, SiteSurveyDomain siteSurveyDomain,
        ProgressListener progressListener, MeasurementSelectionModel measurementSelectionModel,
        LengthUnitSetting lengthUnitSelection, AnalyticsHandler analyticsService) {
        this.templateReportService = templateReportService;
        this.heatmapSystem = heatmapSystem;
        this.progressListener = progressListener;
        this.measurementSelectionModel = measurementSelectionModel;
        this.lengthUnitSelection = lengthUnitSelection;
        // The three selection models live as long as the service; the map selection registers
        // itself on the domain's map repository.
        reportableMaps = new ReportableMapSelection(siteSurveyDomain);
        reportableElements = new ReportableElementSelection();
        reportableBands = new ReportableBandSelection();
        reportExecutor = Executors.newSingleThreadExecutor();
        this.analyticsService = analyticsService;

        // The default cover is report_cover.png in the application directory; if that directory
        // cannot be resolved, the property falls back to a File for the user home directory
        // itself.
        try {
            File defaultApplicationPath = FilePathsUtil.getDefaultApplicationPath().toFile();
            coverImage.set(new File(defaultApplicationPath, DEFAULT_REPORT_COVER_IMAGE_FILE));
        } catch (IOException e) {
            coverImage.set(new File(FilePathsUtil.USER_HOME));
        }
    }

    public void startReportingTask(File outputFile, PageType pageType,
        DocumentType documentType, byte[] coverPageImage, ReportingTaskListener listener,
        String reportTitle) {
        // Reset before start so the measured time covers only this request, from queueing until
        // the task ends.
        stopWatch.reset();
        stopWatch.start();
        TemplateReportTask task = new TemplateReportTask(this, pageType, coverPageImage,
            reportTitle, outputFile, documentType, listener);
        // Returns at once; results arrive through listener on the executor thread.
        reportExecutor.execute(task);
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

    public File getCoverImage() {
        return coverImage.get();
    }

    public void setCoverImage(File coverImage) {
        this.coverImage.set(coverImage);
    }

    void buildTemplateIntoStream(PageType pageType, byte[] coverPageImage, String reportTitle,
        OutputStream outputStream) throws TemplateBuilderException {
        // Called by TemplateReportTask on the executor thread. The selected analysis mode is told
        // which maps are being reported before anything is built, and reportingDone in finally
        // ends that on success and failure alike; if reporting itself throws, reportingDone is not
        // reached. The caller owns outputStream and closes it.
        AnalysisMode analysisMode = heatmapSystem.getAnalysisModeSelection().getSelectedObject();
        analysisMode.reporting(new HashSet<>(reportableMaps.getSelected()));
        try {
            // Maps go in sorted by name through String.compareTo, which is case sensitive,
            // elements keep catalogue order, and bands go into a HashSet, so their order is not
            // kept.
            ReportSettings reportSettings = new ReportSettings(pageType,
                reportableMaps.getSelected().stream()
                    .sorted((e1, e2) -> e1.getName().compareTo(e2.getName()))
                    .collect(Collectors.toList()),
                new ArrayList<>(reportableElements.getSelected()),
                new HashSet<>(reportableBands.getSelected()), coverPageImage, reportTitle);
            // The helper gets the map selection the analysis mode set up for reporting, not the
            // selection held by this service.
            TemplateBuilderHelper context = new TemplateBuilderHelper(heatmapSystem,
                analysisMode.getReportingActiveMapSelection(), measurementSelectionModel,
                lengthUnitSelection, Optional.of(pageType));
            WordprocessingMLPackage mlPackage = new ReportTemplateBuilder(reportSettings, context)
                .build();
            new SaveToZipFile(mlPackage).save(outputStream);
        } catch (Exception e) {
            // Any failure, unchecked ones included, reaches the caller as a
            // TemplateBuilderException that carries the cause.
            throw new TemplateBuilderException("Unexpected error when saving report template", e);
        } finally {
            analysisMode.reportingDone();
        }
    }
}
