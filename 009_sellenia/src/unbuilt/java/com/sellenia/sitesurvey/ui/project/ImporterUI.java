/*
 * Runs an import operation behind a two-level progress dialog. startImportWithProgressDialog
 * closes the settings panel and asks the check for permission. On approval it creates and shows
 * the dialog, blocks visualization updates, and runs the ImportOp on the heavy-work executor,
 * passing a cancellation handle and the dialog as the progress reporter. Cancelling from the
 * dialog sets the handle and shows a cancel message on the total-progress line.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.progress.DoubleProgressBarDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImporterUI {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImporterUI.class);

    private final WindowContext parent;
    private final String progressDialogTitle;
    private final ExecutorService heavyWorkExecutor;
    private final VisualizationControl visualizationControl;

    public ImporterUI(WindowContext parent, String progressDialogTitle,
		              ExecutorService heavyWorkExecutor,
		              VisualizationControl visualizationControl) {
	    this.parent = parent;
	    this.progressDialogTitle = progressDialogTitle;
	    this.heavyWorkExecutor = heavyWorkExecutor;
	    this.visualizationControl = visualizationControl;
    }

    public void startImportWithProgressDialog(Check check, ImportOp importOperation) {
        String progressSecondaryTitle = Messages.getString("EkaConnect.Progress.Secondary");
        String progressTertiaryTitle = Messages.getString("EkaConnect.Progress.InitialTotal");
        // One handle is created per import and shared by the dialog's cancel callback and the
        // operation; the operation learns of a cancel only through it.
        CancellationHandle handle = new CancellationHandle();

        // progressDialog is both captured by the UI and used in work task
        // so we adjust its value when it's available
        AtomicReference<DoubleProgressReporter> progressDialog = new AtomicReference<>();

        // Closing the settings panel is queued on the JavaFX thread and does not wait for the
        // check below.
        JavaFXUtil.runLaterInJfxThread(() -> SettingsPanelController.INSTANCE.closeSettings());
        check.allowsToProceed(proceed -> {
            if (proceed) {
                // On cancel, the handle is set first so the worker can stop; the total progress is
                // then reset to 0 with the cancel message, on the JavaFX thread.
                progressDialog.set(new DoubleProgressBarDialog(() -> {
                    handle.cancel();
                    JavaFXUtil.runLaterInJfxThread(() ->
                        progressDialog.get().updateTotalProgressDetails(0, Messages.getString("Cloud.Import.UserCancel.Alert"))
                    );
                    LOGGER.info("User cancelled");
                }, Optional.of(progressDialogTitle), Optional.of(progressTertiaryTitle), Optional.of(progressSecondaryTitle)));
                progressDialog.get().createAndShow();
                // The block is set only after the dialog is shown, and only when the check allowed
                // the import.
                visualizationControl.setShouldBlockVisualizationUpdates(true);
                // The ImportOp runs on heavyWorkExecutor through the dialog's runTask, and reads
                // the reporter from the reference, which is set by now.
                progressDialog.get().runTask(() ->
                    importOperation.doImport(handle, progressDialog.get()), heavyWorkExecutor
                );
            }
        });
    }

    /**
     * Implementations do the import work, report through the given progress reporter, and receive
     * the handle to see a user cancel.
     */
    public interface ImportOp {
        void doImport(CancellationHandle handle, DoubleProgressReporter progress);
    }
}
