/*
 * Holds the state of an image export dialog, meaning a target directory, a file name and a format
 * extension held as JavaFX string properties, and carries out the export. The constructor keeps
 * the file name's extension in step with the chosen format. export builds the target file, asks on
 * the JavaFX thread before overwriting an existing file, and records the directory as recently
 * used. It then writes the image on a new "ImageExport" thread, with progress and analytics calls
 * around the write. Subclasses supply the ImageExportService that writes the image and implement
 * resetFields to fill in the default directory and name.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.ui.ImageExportService;
import com.sellenia.sitesurvey.ui.report.TemplateReportErrorDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.apache.log4j.Logger;

public abstract class FileExportImageModel {

    /**
     * Key of the recently used directories list, which export adds to and which subclasses read in
     * resetFields.
     */
    public static final String RECENTLY_USED_FILES_ID_DIR_EXPORT = "FileExportImageView.Directory";
    /**
     * The same id is passed to taskStarted and taskCompleted, so the progress listener can match
     * the start and end of one export.
     */
    public static final String IMAGE_EXPORT_PROGRESS_ID = "IMAGE_EXPORT_PROGRESS_ID";

    private static final Logger LOGGER = Logger.getLogger(FileExportImageModel.class);
    /**
     * Static, so every model instance shares one format value, starting at "png".
     */
    private static final StringProperty formatExtension = new SimpleStringProperty("png");

    private final ImageExportService imageExportService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final ProjectService projectService;
    private final ProgressListener progressListener;
    private final StringProperty exportDirectory = new SimpleStringProperty();
    private final StringProperty exportFileName = new SimpleStringProperty();
    /**
     * Analytics tool type string, passed to the start, track and end usage calls around each
     * export.
     */
    private final String tool;

    /**
     * Replaces everything after the last dot with the extension, or appends one if there is no
     * dot. For example, "map.v2.png" with "jpg" gives "map.v2.jpg", and "heatmap" with "gif" gives
     * "heatmap.gif".
     */
    public static String getNameWithExtension(String heatmapFileName, String extension) {
        String newFileName;
        int index = heatmapFileName.lastIndexOf('.');
        if (index < 0) {
            newFileName = heatmapFileName + "." + extension;
        } else {
            newFileName = heatmapFileName.substring(0, index) + "." + extension;
        }
        return newFileName;
    }

    public FileExportImageModel(RecentlyUsedFilesManager recentlyUsedFilesManager, ProjectService projectService, ProgressListener progressListener, ImageExportService imageExportService) {
        this.tool = AnalyticsToolUsage.IMAGE_EXPORT.getTypeAsString();
        this.imageExportService = imageExportService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.projectService = projectService;
        this.progressListener = progressListener;
        // Keep the file name's extension in line with the selected format
        getFormatExtension().addListener((observable, old, newExtension) -> {
            String fileName = getExportFileName().get();
            String extension = getFormatExtension().get();
            // A name ending in one of the four image extensions has its suffix swapped in place.
            // Any other name goes through getNameWithExtension, which still drops a trailing
            // suffix, so "plan.v2" with "jpg" becomes "plan.jpg".
            if (fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".jpg") || fileName.endsWith(".bmp")) {
                int index = fileName.lastIndexOf('.');
                getExportFileName().set(fileName.substring(0, index + 1) + extension);
            } else {
                getExportFileName().set(getNameWithExtension(fileName, extension));
            }

        });
    }

    public abstract void resetFields();

    /**
     * Walks the recent list in its own order and returns the first directory that still exists on
     * disk. An empty list, or one with only deleted directories, yields defaultValue.
     */
    public String getDefaultPath(RecentlyUsedElementsList<FileEntry> recentDirectories, String defaultValue) {
        for (FileEntry fileEntry : recentDirectories.listRecentlyUsedElements()) {
            File dir = fileEntry.getFile();
            if (dir.exists()) {
                return dir.getAbsolutePath();
            }
        }
        return defaultValue;
    }

    public void export(WindowContext parent, Runnable finishCommand) {
        File file = new File(getExportDirectory().get(), getExportFileName().get());
        // Runs on the background thread started by saveRunnable, so UI work inside it is either
        // delegated or posted to the JavaFX thread.
        Runnable exportRunnable = () -> {

            projectService.startAnalyticsUsageTask(tool);
            projectService.trackUsageForAnalytics(tool, null, null, null, null, null);

            DocxException docxError = null;
            Throwable error = null;
            try {
                progressListener.taskStarted(IMAGE_EXPORT_PROGRESS_ID, Messages.getString("FileExportImageView.DialogTitle"), Messages.getString("FileExportImageModel.ExportingImage"), null);
                // An IOException shows an error dialog and skips finishCommand, so the caller's
                // close action only runs after a successful write.
                try {
                    imageExportService.export(file, getFormatExtension().get());
                    finishCommand.run();
                } catch (IOException e) {
                    ErrorUtils.showDialog(e, parent, SiteSurveyApplication.APPLICATION_DESCRIPTION);
                }
            } catch (Throwable tr) {
                LOGGER.warn("An unexpected error occurred during image exporting", tr);
                error = tr;
            } finally {
                progressListener.taskCompleted(IMAGE_EXPORT_PROGRESS_ID);
                if (docxError != null) {
                    new TemplateReportErrorDialog(parent, docxError);
                } else if (error != null) {
                    // The alert is posted to the JavaFX thread because this code runs on the
                    // export thread.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        parent.showAlert(UIUtil.createAlert(Alert.AlertType.ERROR, Optional.of(Messages.getString("FileExportImageModel.Error")), Messages.getString("FileExportImageModel.UnexpectedException")));
                    });
                }
            }
            // The analytics task is ended after the finally block, because catch (Throwable) stops
            // every exception from the try from escaping the lambda.
            projectService.endAnalyticsUsageTask(tool);
        };
        // The directory, not the file, is stored as recently used, and this happens before the
        // export thread starts, even if the export later fails.
        Runnable saveRunnable = () -> {
            getRecentlyUsedFilesManager().getList(RECENTLY_USED_FILES_ID_DIR_EXPORT).add(new FileEntry(new File(exportDirectory.get())));
            new Thread(exportRunnable, "ImageExport").start();
        };

        // An existing file needs a YES from the user; otherwise saving starts at once on the
        // calling thread.
        if (file.exists()) {
            userApprovesReplacingFile(parent, file, saveRunnable);
        } else {
            saveRunnable.run();
        }
    }

    /**
     * The confirmation is shown asynchronously on the JavaFX thread, and the action runs there
     * only for YES. Choosing NO or closing the alert without a choice leaves an empty or non-YES
     * result and does nothing.
     */
    protected void userApprovesReplacingFile(WindowContext parent, File file, Runnable thingToDoAfterUserChoice) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String description = String.format(Messages.getString("FileExportImageModel.OverwriteConfirmationMessage"), file.getAbsolutePath());
            Optional<ButtonType> result = parent.showAlert(UIUtil.createAlert(Alert.AlertType.WARNING, Optional.of(Messages.getString("FileExportImageView.DialogTitle")), description, ButtonType.YES, ButtonType.NO));
            if (result.isPresent() && ButtonType.YES.equals(result.get())) {
                thingToDoAfterUserChoice.run();
            }
        });
    }

    /**
     * These read-only views expose the same properties that the get* methods return as writable
     * StringProperty.
     */
    public ObservableStringValue formatExtension() {
        return getFormatExtension();
    }

    /**
     * Because the property is static, this changes the format of every model instance and fires
     * their extension listeners.
     */
    public void setFormatExtension(String extension) {
        formatExtension.set(extension);
    }

    public ObservableStringValue exportDirectory() {
        return getExportDirectory();
    }

    public void setExportDirectory(String path) {
        exportDirectory.set(path);
    }

    public ObservableStringValue exportFileName() {
        return getExportFileName();
    }

    public void setExportFileName(String path) {
        exportFileName.set(path);
    }

    public RecentlyUsedFilesManager getRecentlyUsedFilesManager() {
        return recentlyUsedFilesManager;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    /**
     * Returns the live writable property, so callers and subclasses can set or bind it directly.
     */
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
