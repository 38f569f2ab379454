/*
 * Runs an import operation behind a cancellable dialog with two progress bars.
 * startImportWithProgressDialog first runs a precheck. Only if it passes is the dialog created and
 * shown and visualization updates blocked. The given ImportOp then runs through the dialog on the
 * heavy-work executor, with a shared cancellation handle and the dialog as its progress reporter.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.cad.DoubleProgressBarDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class ImporterUI {
    private static final Logger LOGGER = Logger.getLogger(ImporterUI.class);

    private final WindowContext parent;
    private final String progressDialogTitle;
    private final ExecutorService heavyWorkExecutor;
    private final VisualizationControl visualizationControl;

    public ImporterUI(WindowContext parent, String progressDialogTitle,
                      ExecutorService heavyWorkExecutor, VisualizationControl visualizationControl) {
        this.parent = parent;
        this.progressDialogTitle = progressDialogTitle;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.visualizationControl = visualizationControl;
    }

    public void startImportWithProgressDialog(Check precheck, ImportOp importHandler) {
        String secondaryProgressText = Messages.getString("EkaConnect.Progress.Secondary");
        String initialTotalProgressTitle = Messages.getString("EkaConnect.Progress.InitialTotal");
        CancellationHandle cancellationHandle = new CancellationHandle();

        // The dialog is held in an AtomicReference so that the cancel callback, written before the
        // dialog exists, can reach it later.
        AtomicReference<DoubleProgressReporter> ekaReportRef = new AtomicReference<>();
        precheck.allowsToProceed(preChecksPassed -> {
            if (preChecksPassed) {
                // The cancel callback flags the shared handle, then resets the total progress to
                // 0.0 with a cancellation message on the JavaFX thread.
                ekaReportRef.set(new DoubleProgressBarDialog(Optional.of(parent), () -> {
                    cancellationHandle.cancel();
                    JavaFXUtil.runLaterInJfxThread(
                            () -> ekaReportRef.get().updateTotalProgressDetails(0.0, Messages.getString("Cloud.Import.UserCancel.Alert")));
                    LOGGER.info("User cancelled");
                }, Optional.of(progressDialogTitle), Optional.of(initialTotalProgressTitle), Optional.of(secondaryProgressText)));

                ekaReportRef.get().createAndShow();

                // Blocked just before the task starts, and this method never unblocks it again.
                visualizationControl.setShouldBlockVisualizationUpdates(true);
                // The import receives the same cancellation handle that the dialog's cancel
                // callback flags, and the dialog itself as its reporter.
                ekaReportRef.get().runTask(() -> importHandler.doImport(cancellationHandle, ekaReportRef.get()), heavyWorkExecutor);
            }
        });
    }

    @FunctionalInterface
    public interface ImportOp {
        void doImport(CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter);
    }
}
