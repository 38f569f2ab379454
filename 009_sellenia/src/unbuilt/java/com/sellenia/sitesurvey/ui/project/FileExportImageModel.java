/*
 * Holds the image export dialog's state and performs the export. The export directory, file name
 * and format extension are JavaFX string properties. Subclasses set the directory and name in
 * resetFields, and a listener keeps the name's extension in step with the format. export resolves
 * the target file, asks before overwriting it, records the directory as recently used and then
 * runs the export on a separate thread, reporting progress and analytics usage around it.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.sitesurvey.ui.report.TemplateReportErrorDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileExportImageModel {

    /**
     * Key of the recently used list of export directories; export adds to it and subclasses read
     * it to choose a default directory.
     */
    public static final String RECENTLY_USED_FILES_ID_DIR_EXPORT = "FileExportImageView.Directory";
    public static final String IMAGE_EXPORT_PROGRESS_ID = "IMAGE_EXPORT_PROGRESS_ID";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileExportImageModel.class);

    /**
     * Static, so all instances share one format and it keeps its value across dialogs and
     * resetFields calls; it starts as png.
     */
    private static final StringProperty formatExtension = new SimpleStringProperty("png");

    private final MapImageExportService mapImageExportService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final ProjectService projectService;
    private final ProgressListener progressListener;

    private final StringProperty exportDirectory = new SimpleStringProperty();
    private final StringProperty exportFileName = new SimpleStringProperty();
    private final String tool = AnalyticsToolUsage.IMAGE_EXPORT.getTypeAsString();
    /**
     * Passed to the export service on the worker thread right before each export.
     */
    private boolean includeLegend = false;

    public FileExportImageModel(RecentlyUsedFilesManager recentlyUsedFilesManager,
                         ProjectService projectService,
                         ProgressListener progressListener,
                         MapImageExportService mapImageExportService) {
        this.mapImageExportService = mapImageExportService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.projectService = projectService;
        this.progressListener = progressListener;

        // Replace a known image extension with the new one, otherwise apply the new extension
        getFormatExtension().addListener((observable, oldValue, newValue) -> {
            String fileName = getExportFileName().get();
            String extension = (String) getFormatExtension().get();
            // Example: switching "plan.png" to jpg keeps everything up to and including the last
            // dot, giving "plan.jpg". Other names go through getNameWithExtension, so "plan"
            // becomes "plan.jpg". The check is case-sensitive, so "PLAN.PNG" takes the second
            // branch.
            if (fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".jpg")
                    || fileName.endsWith(".bmp")) {
                int dotIndex = fileName.lastIndexOf('.');
                getExportFileName().set(fileName.substring(0, (dotIndex + 1)) + extension);
            } else {
                getExportFileName().set(getNameWithExtension(fileName, extension));
            }
        });
    }

    /**
     * Replaces whatever follows the last dot, or appends the extension when there is no dot.
     * ("a.b.png", "gif") gives "a.b.gif" and ("site", "gif") gives "site.gif".
     */
    public static String getNameWithExtension(String name, String extension) {
        int dotIndex = name.lastIndexOf('.');
        String nameWithExtension;
        if (dotIndex < 0) {
            nameWithExtension = name + "." + extension;
        } else {
            nameWithExtension = name.substring(0, dotIndex) + "." + extension;
        }
        return nameWithExtension;
    }

    public abstract void resetFields();

    /**
     * Returns the absolute path of the first entry, in the list's order, whose file still exists.
     * An empty list, or one with only missing entries, yields defaultDirectory.
     */
    public String getDefaultPath(RecentlyUsedElementsList<FileEntry> list, String defaultDirectory) {
        for (FileEntry fileEntry : list.listRecentlyUsedElements()) {
            File file = fileEntry.getFile();
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return defaultDirectory;
    }

    public boolean isHeatmapValidForExport() {
        return mapImageExportService.isValidForHeatmap();
    }

    public void setIncludeLegend(boolean includeLegend) {
        this.includeLegend = includeLegend;
    }

    public void export(WindowContext context) {
        // Directory and name are read once, when export is called, so later edits to the
        // properties do not change this export's target.
        File outputFile = new File(getExportDirectory().get(), getExportFileName().get());

        Runnable exportTask = () -> {
            projectService.startAnalyticsUsageTask(tool);
            projectService.trackUsageForAnalytics(tool, null, null, null, null, null);
            DocxException reportException = null;
            Throwable unexpectedException = null;
            try {
                getProgressListener().taskStarted(IMAGE_EXPORT_PROGRESS_ID,
                        Messages.getString("FileExportImageView.DialogTitle"),
                        Messages.getString("FileExportImageModel.ExportingImage"), null);
                try {
                    mapImageExportService.setIncludeLegend(includeLegend);
                    mapImageExportService.export(outputFile, (String) getFormatExtension().get());
                } catch (IOException ioException) {
                    ErrorUtils.showDialog(ioException, context, SiteSurveyApplication.APPLICATION_DESCRIPTION);
                }
            } catch (Throwable th) {
                LOGGER.warn("An unexpected error occurred during image exporting", th);
                unexpectedException = th;
            } finally {
                // Placed in finally so the progress task started above is closed on success, on an
                // I/O error and on any other Throwable.
                getProgressListener().taskCompleted(IMAGE_EXPORT_PROGRESS_ID);
                if (reportException != null) {
                    new TemplateReportErrorDialog(context, reportException);
                } else if (unexpectedException != null) {
                    // Posted to the JavaFX thread because this code runs on the ImageExport worker
                    // thread.
                    JavaFXUtil
                            .runLaterInJfxThread(
                                    () -> context.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional
                                            .of(Messages.getString("FileExportImageModel.Error")),
                                            Messages.getString("FileExportImageModel.UnexpectedException"))));
                }
            }
            // Closes the analytics usage task opened at the start of exportTask. It is reached
            // after the finally block because every Throwable from the export is caught above.
            projectService.endAnalyticsUsageTask(tool);
        };
        Runnable ifNoFileExistsOrUserApproves = () -> {
            // The directory is recorded before the thread starts, so a later resetFields that
            // reads this list can default to it.
            getRecentlyUsedFilesManager().getList(RECENTLY_USED_FILES_ID_DIR_EXPORT)
                    .add(new FileEntry(new File(getExportDirectory().get())));
            // The export itself runs on a new thread named ImageExport, off the thread that called
            // export or approved the overwrite.
            new Thread(exportTask, "ImageExport").start();
        };
        if (outputFile.exists()) {
            userApprovesReplacingFile(context, outputFile, ifNoFileExistsOrUserApproves);
        } else {
            ifNoFileExistsOrUserApproves.run();
        }
    }

    /**
     * Shows a Yes/No warning on the JavaFX thread and runs ifUserApproves on that thread only when
     * YES is chosen. NO, or a dialog closed without an answer, starts nothing and leaves the file
     * as it is.
     */
    protected void userApprovesReplacingFile(WindowContext context, File file, Runnable ifUserApproves) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String confirmReplaceFile = String.format(
                    Messages.getString("FileExportImageModel.OverwriteConfirmationMessage"),
                    file.getAbsolutePath());
            Optional<ButtonType> answer = context.showAlert(AlertUtil.createAlert(AlertType.WARNING,
                    Optional.of(Messages.getString("FileExportImageView.DialogTitle")),
                    confirmReplaceFile, ButtonType.YES, ButtonType.NO));
            if (answer.isPresent() && ButtonType.YES.equals(answer.get())) {
                ifUserApproves.run();
            }
        });
    }

    public ObservableStringValue formatExtension() {
        return getFormatExtension();
    }

    public void setFormatExtension(String ext) {
        formatExtension.set(ext);
    }

    public ObservableStringValue exportDirectory() {
        return getExportDirectory();
    }

    public void setExportDirectory(String directory) {
        exportDirectory.set(directory);
    }

    public ObservableStringValue exportFileName() {
        return getExportFileName();
    }

    public void setExportFileName(String fileName) {
        exportFileName.set(fileName);
    }

    public RecentlyUsedFilesManager getRecentlyUsedFilesManager() {
        return recentlyUsedFilesManager;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public StringProperty getExportDirectory() {
        return exportDirectory;
    }

    public StringProperty getExportFileName() {
        return exportFileName;
    }

    public StringProperty getFormatExtension() {
        return formatExtension;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
