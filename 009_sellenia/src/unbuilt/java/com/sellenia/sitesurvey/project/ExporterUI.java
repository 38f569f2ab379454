/*
 * Starts an export once the caller's check approves. It shows the remote-save notice, builds a
 * two-bar progress dialog on the JavaFX thread, and hands the export operation to the heavy-work
 * executor. The operation gets a cancellation handle and the dialog as its progress reporter.
 * Cancelling from the dialog sets the handle, which the export has to poll, and rewrites the total
 * progress line.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.CancelableTask;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.ui.progress.DoubleProgressBarDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExporterUI {

  final static Logger LOGGER = LoggerFactory.getLogger(ExporterUI.class);
  private final WindowContext parent;
  private final String progressDialogTitle;
  private final ExecutorService heavyWorkExecutor;
  private final RemoteSaveInformationHandler remoteSaveInformationHandler;
  private final String remoteSaveInformationMessage;
  private final boolean isCloud;

  /*
   * Handles UI flow for exporting choice e.g the correct message pops up, providing a cancel handle, exporting in a separate thread
   * with a reference that allows to cancel and reporting progress of the export
   */
  public ExporterUI(WindowContext parent,
      String progressDialogTitle,
      ExecutorService heavyWorkExecutor,
      RemoteSaveInformationHandler remoteSaveInformationHandler,
      String remoteSaveInformationMessage,
      boolean isCloud) {
    this.parent = parent;
    this.progressDialogTitle = progressDialogTitle;
    this.heavyWorkExecutor = heavyWorkExecutor;
    this.remoteSaveInformationHandler = remoteSaveInformationHandler;
    this.remoteSaveInformationMessage = remoteSaveInformationMessage;
    this.isCloud = isCloud;
  }

  /**
   * Returns at once; the dialog and the export start later, and nothing happens if the check
   * answers false.
   */
  public void startExportWithProgressDialog(Check allowsToProceed,
      ExportOp export) {

    // inform users about remote save if applicable
    remoteSaveInformationHandler.showInformationIfApplicable(parent, remoteSaveInformationMessage, isCloud);

    CancellationHandle cancel = new CancellationHandle();
    // Holds the dialog so that the cancel callback, created before the dialog exists, can reach it
    // once it is set.
    AtomicReference<DoubleProgressReporter> reference = new AtomicReference<>();
    // Static flag shared with ProjectWriter, raised for every export attempt, including ones the
    // check later refuses.
    ProjectWriter.firstWriteDuringOp = true;

    allowsToProceed.allowsToProceed(
        (allowed) -> {
          if (allowed) {
            // The dialog is built and shown on the JavaFX thread, whatever thread delivers the
            // check's answer.
            JavaFXUtil.runLaterInJfxThread(
                () -> {
                  String label2 = Messages.getString("EkaConnect.Progress.Secondary");
                  String initialLabel2 = Messages.getString("EkaConnect.Progress.InitialTotal");
                  reference
                      .set(
                          new DoubleProgressBarDialog(
                              new CancelableTask() {                                
                                @Override
                                public void cancel() {
                                  // The handle is set first so the export thread sees the cancel;
                                  // the label update is then posted to the JavaFX thread.
                                  cancel.cancel();
                                  JavaFXUtil.runLaterInJfxThread( () -> {
                                    reference.get().updateTotalProgressDetails( 0.0,
                                          Messages.getString("Cloud.Export.UserCancel.Alert"));
                                  });                               
                                  LOGGER.info("User cancelled");
                                }
                              },
                              Optional.of(progressDialogTitle),
                              Optional.of(initialLabel2),
                              Optional.of(label2)));
                  reference.get().createAndShow();
                  // The export runs on the given executor, not on the UI thread, with the dialog
                  // itself as its reporter.
                  reference.get()
                      .runTask(() -> export.export(cancel, reference.get()), heavyWorkExecutor);

                });
          }
        });
  }

  public WindowContext getParent() {
    return parent;
  }

  /**
   * Export work that receives the handle to check for cancellation and the reporter to show
   * progress.
   */
  @FunctionalInterface
  public interface ExportOp {

    void export(CancellationHandle cancel, DoubleProgressReporter progressReporter);
  }

}
