/*
 * Lets the user pick a target file and writes the calibration export archive there in the
 * background. execute does nothing unless the access point source holds at least one access point.
 * It then shows a blocking save dialog with a zip filter, passes the chosen file through
 * FileUtils.checkExtension with zip, and skips a file that exists but cannot be written. The
 * export runs in a SwingWorker under a progress task. Afterwards, on the Swing event thread, it
 * either shows an error dialog or notifies the listener set through onExported.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.export.wcs.calibration.CiscoWcsCalibrationExportService;
import com.sellenia.sitesurvey.project.export.wcs.calibration.WcsAccessPointSource;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Export WCS calibration files action.
 */
public class ExportWcsCalibrationAction {
    private static final String ZIP = "zip";
    final WindowContext parent;
    final CiscoWcsCalibrationExportService service;
    final TaskService taskService;
    /**
     * Set by onExported and called after each successful export; done() calls it without a null
     * check, so it must be set before an export finishes.
     */
    UpdateListener listener;
    private final WcsAccessPointSource wcsAccessPointSource;

    /**
     * Create action.
     *  @param parent  parent window
     * @param service the actual export service
     * @param taskService ref to app task service
     * @param wcsAccessPointSource source of the access points to export
     */
    public ExportWcsCalibrationAction(WindowContext parent, CiscoWcsCalibrationExportService service, TaskService taskService, WcsAccessPointSource wcsAccessPointSource) {
        this.parent = parent;
        this.service = service;
        this.taskService = taskService;
        this.wcsAccessPointSource = wcsAccessPointSource;
    }

    /**
     * The access point list is fetched on each call, so the check reflects the source's current
     * contents.
     */
    private boolean isEnabled() {
        return !wcsAccessPointSource.getAccessPoints().isEmpty();
    }

    /**
     * Execute export if {@link #isEnabled()}.
     */
    public void execute() {
        if (isEnabled()) {
            FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(null);
            chooser.setMultiSelectionEnabled(false);
            chooser.setAcceptAllFileFilterUsed(true); // user can still use any file filter
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                    Messages.getString("ExportWcsCalibrationAction.ZipFileTypeDescription"), ZIP));
            // Blocks until the dialog closes; an empty Optional or an empty list means the user
            // chose nothing, and nothing happens.
            Optional<List<File>> result = chooser.showSaveDialogBlocking(parent);

            if (result.isPresent() && !result.get().isEmpty()) {
                // Only the first entry of the returned list is used.
                File overwrite = result.get().get(0);
                // A new file, or an existing writable one, goes ahead; an existing read-only file
                // is skipped with no message.
                if (!overwrite.exists() || overwrite.canWrite()) {
                    export(FileUtils.checkExtension(overwrite, ZIP));
                }
            }
        }
    }

    // Do the export in a worker thread
    private void export(final File file) {
        new SwingWorker<Exception, Object>() {
            @Override
            protected Exception doInBackground() throws Exception {
                // The progress task starts on the worker thread and is completed in finally, so it
                // ends even when the export throws.
                Task task = taskService.start(new Object(), Messages.getString("ExportWcsCalibrationAction.ProgressDialogTitle"));
                try {
                    // The stream is created inside the try, so a FileNotFoundException from
                    // opening the file is returned as the result rather than thrown.
                    service.exportToStream(new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    return e;
                } catch (IOException e) {
                    // I/O failures are returned, not thrown, so done() shows them through the
                    // normal result path. Other exceptions escape doInBackground and reach done()
                    // as an ExecutionException from get().
                    return e;
                } finally {
                    task.complete();
                }
                return null;
            }

            @Override
            protected void done() {
                try {
                    // get() does not wait here, because done() runs on the Swing event thread only
                    // after doInBackground has finished.
                    Exception exception = get();
                    if (exception != null) {
                        ErrorUtils.showDialog(exception, parent, SiteSurveyApplication.APPLICATION_DESCRIPTION);
                    } else {
                        // A null result means the export completed without an I/O failure.
                        listener.stateUpdated();
                    }
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    // Errors that escaped doInBackground are shown in the same kind of dialog; an
                    // interrupt is ignored, so neither the dialog nor the listener runs.
                    ErrorUtils.showDialog(e, parent, SiteSurveyApplication.APPLICATION_DESCRIPTION);
                }
            }
        }.execute();
    }

    /**
     * Sets the listener notified after a successful export.
     *
     * @param listener listener to be run after export
     */
    public void onExported(UpdateListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;
    }
}
