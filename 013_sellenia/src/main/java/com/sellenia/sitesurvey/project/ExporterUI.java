/*
 * Runs an export operation behind a two-bar progress dialog. startExportWithProgressDialog first
 * shows remote-save information and then asks the Check asynchronously. If the check allows it,
 * the dialog is built and shown on the JavaFX thread. The ExportOp then runs on the heavy-work
 * executor, with a shared cancellation handle and the dialog as its reporter. If the check does
 * not allow it, the optional trace is logged and cleared instead.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.CancelableTask;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.ui.cad.DoubleProgressBarDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Shows progress dialog while exporting.
 *
 */

public class ExporterUI {

    static final Logger LOGGER = Logger.getLogger(ExporterUI.class);
    private final WindowContext parent;
    private final String progressDialogTitle;
    private final ExecutorService heavyWorkExecutor;
    private final String remoteSaveInformationMessage;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final boolean isCloud;

    public ExporterUI(final WindowContext parent, final String progressDialogTitle, final ExecutorService heavyWorkExecutor, final RemoteSaveInformationHandler remoteSaveInformationHandler, final String remoteSaveInformationMessage, final boolean isCloud) {
        this.parent = parent;
        this.progressDialogTitle = progressDialogTitle;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.remoteSaveInformationMessage = remoteSaveInformationMessage;
        this.isCloud = isCloud;
    }

    /**
     * Runs the export with a progress dialog if the check allows to proceed, otherwise logs the trace if present.
     * @param traceBuilder - trace to be logged when the export does not proceed.
     */
    public void startExportWithProgressDialog(final Check check, final Optional<XrayTraceBuilder> traceBuilder, final ExportOp op) {
        remoteSaveInformationHandler.showInformationIfApplicable(parent, remoteSaveInformationMessage, isCloud);
        // One handle per export, shared by the dialog's cancel action and the running ExportOp.
        final CancellationHandle handle = new CancellationHandle();
        // The cancel callback is built inside the dialog's constructor call, before the dialog
        // exists, so it reaches the dialog through this reference, which is filled just after.
        final AtomicReference<DoubleProgressReporter> reference = new AtomicReference<>();
        check.allowsToProceed(allowed -> {
            if (allowed) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    final String secondaryText = Messages.getString("EkaConnect.Progress.Secondary");
                    final String initialTotalText = Messages.getString("EkaConnect.Progress.InitialTotal");
                    reference.set(new DoubleProgressBarDialog(Optional.of(parent),
                            new CancelableTask() {

                                @Override
                                public void cancel() {
                                    // The handle is flagged before the message update is posted,
                                    // so the export sees the cancellation without waiting on the
                                    // JavaFX thread.
                                    handle.cancel();
                                    JavaFXUtil.runLaterInJfxThread(() -> {
                                        reference.get().updateTotalProgressDetails(0.0d, Messages.getString("Cloud.Export.UserCancel.Alert"));
                                    });
                                    LOGGER.info("User cancelled");
                                }
                            },
                            Optional.of(progressDialogTitle),
                            Optional.of(initialTotalText),
                            Optional.of(secondaryText)
                    ));
                    reference.get().createAndShow();
                    // Copied into a local, so the task lambda captures this dialog directly rather
                    // than rereading the reference.
                    final DoubleProgressReporter progressReporter = reference.get();
                    reference.get().runTask(()
                            -> op.export(handle, progressReporter)
                            , heavyWorkExecutor);
                });
            } else {
                if (traceBuilder.isPresent()) {
                    EntityUtils.logTrace(traceBuilder.get());
                }
            }
        });
    }

    public WindowContext getParent() {
        return parent;
    }

    /**
     * The export work itself. It is run on heavyWorkExecutor and receives the export's
     * cancellation handle and its progress dialog as reporter.
     */
    public interface ExportOp {

        void export(CancellationHandle cancel, DoubleProgressReporter reporter);
    }
}
