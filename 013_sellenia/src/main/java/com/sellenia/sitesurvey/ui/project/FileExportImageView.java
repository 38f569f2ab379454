/*
 * Opens the image export dialog on the JavaFX thread and connects it to a FileExportImageModel.
 * Export validates the file name through the controller and then calls model.export, whose finish
 * command fires closeEvent, and that event disposes the dialog. Cancel disposes the dialog
 * directly. Whenever the dialog becomes hidden, the close listener is removed and the optional
 * runWhenClosed runs at most once.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

public class FileExportImageView {

    /**
     * Resolved once, when the class is loaded.
     */
    private static final String DIALOG_TITLE = Messages.getString("FileExportImageView.DialogTitle");

    private final WindowContext parent;
    private final FileExportImageModel model;
    private final Optional<Runnable> runWhenClosed;
    private final UpdateSupport closeEvent = new UpdateSupport();
    private ContextDialog<FileExportImageController> contextDialog;
    /**
     * Keeps runWhenClosed from running again if the dialog is hidden more than once.
     */
    private boolean hasRunnableRun = false;

    public FileExportImageView(WindowContext parent, FileExportImageModel model, Optional<Runnable> runWhenClosed) {
        this.parent = parent;
        this.model = model;
        this.runWhenClosed = runWhenClosed;
    }

    public void show() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                    .setDialogTitle(DIALOG_TITLE)
                    .setRightButtonText(Messages.getString("FileExportImageView.ExportImage"))
                    .setRightButtonAction(() -> {
                        // The controller processes the file name on the model before export reads
                        // the directory and name.
                        contextDialog.getContentController().validateFileName(model);
                        // The finish command runs on the export thread, and only after a
                        // successful write.
                        model.export(parent, () -> closeEvent.stateUpdated());
                    })
                    .setLeftButtonText(Messages.getString("FileExportImageView.Cancel"))
                    .setLeftButtonAction(() -> contextDialog.dispose())
                    .setFxmlName(this.getClass().getResource("FileExportImageView.fxml"))
                    .build();

            // The controller is given the model before the dialog is shown.
            contextDialog.getContentController().initData(model);
            contextDialog.show();
            // Kept in a variable so the same listener instance can be removed when the dialog
            // hides.
            UpdateListener runnable = () -> contextDialog.dispose();
            closeEvent.addUpdateListener(runnable);
            // Fires for every way of hiding the dialog, whether by Cancel, after a successful
            // export, or by closing the window.
            contextDialog.getDialog().visible().addListener((observable, wasVisible, isVisible) -> {
                if (!isVisible) {
                    closeEvent.removeUpdateListener(runnable);
                    if (!hasRunnableRun && runWhenClosed.isPresent()) {
                        hasRunnableRun = true;
                        runWhenClosed.get().run();
                    }
                }
            });
        });
    }
}
