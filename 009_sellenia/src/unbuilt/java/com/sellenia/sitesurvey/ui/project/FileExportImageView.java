/*
 * Shows the image export dialog for a model and runs an optional callback once the dialog is
 * hidden. Building and showing happen on the JavaFX thread, and the controller receives the model
 * before the dialog is shown. The export button validates the file name, disposes the dialog and
 * then calls model.export with the parent window.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

public class FileExportImageView {
    private static final String DIALOG_TITLE = Messages.getString("FileExportImageView.DialogTitle");
    private final WindowContext parent;
    private final FileExportImageModel model;
    private final Optional<Runnable> runWhenClosed;
    private ContextDialog<FileExportImageController> contextDialog;
    /**
     * Guards the close callback so it runs at most once, even if the dialog's visibility turns
     * false again later.
     */
    private boolean hasRunnableRun = false;

    public FileExportImageView(WindowContext parent,
                               FileExportImageModel model,
                               Optional<Runnable> runWhenClosed) {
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
                        // Validation runs while the controller still exists and before export
                        // reads the model's directory and file name.
                        contextDialog.getContentController().validateFileName(model);
                        contextDialog.dispose();
                        model.export(parent);
                    })
                    .setLeftButtonText(Messages.getString("FileExportImageView.Cancel"))
                    .setLeftButtonAction(() -> contextDialog.dispose())
                    .setFxmlName(getClass().getResource("FileExportImageView.fxml"))
                    .build();
            contextDialog.getContentController().initData(model);
            contextDialog.show();
            contextDialog.getDialog().visible().addListener((observable, oldValue, newValue) -> {
                // Only a change to hidden triggers the callback; an empty runWhenClosed makes the
                // listener do nothing.
                if (!newValue && !hasRunnableRun && runWhenClosed.isPresent()) {
                    hasRunnableRun = true;
                    runWhenClosed.get().run();
                }
            });
        });
    }
}
