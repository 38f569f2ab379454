/*
 * Shows the layout picker as a child window of the given parent and acts on what the user picks.
 * show builds the dialog from ImageViewer.fxml on the JavaFX thread, sizes it from the parent,
 * gives the CAD import controller to the content controller, and then displays it. The right
 * button applies the choice; the left button and closing the window only dispose the dialog.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.io.IOException;

import org.slf4j.LoggerFactory;

/**
 * 
 *         ImageViewerDialog is a dialog that presents all the available layouts in the dwg file
 * 
 *         Opens from the Layout button label
 *
 *
 */
public class ImageViewerDialog {

    private final WindowContext parent;
    private final CADImportController cadImportController;

    /**
     * Both are assigned only inside the JavaFX-thread task in show, so they stay null until it
     * runs; the button actions read them later.
     */
    private ContextDialog<ImageViewerController> contextDialog;
    private ImageViewerController controller;

    /**
     * Constructors
     * 
     * @param parent The dialog displays as a child window relative to the parent
     * 
     * @throws IOException
     */
    public ImageViewerDialog(WindowContext parent, CADImportController cadImportController) throws IOException {
        this.parent = parent;
        this.cadImportController = cadImportController;
    }

    public void show() {
        // Construction is queued on the JavaFX thread, so show returns before the dialog exists,
        // and build failures are only logged.
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // Size is truncated to int, e.g. a 1000x800 parent gives an 800x600 dialog.
                contextDialog = new ContextDialogBuilder(parent) //
                        .setFxmlName(
                                getClass().getResource("ImageViewer.fxml")) //
                        .setDialogTitle(Messages.getString("ImageViewerDialog.Title"))
                        .setConstantSize((int) (parent.getWidth() * 0.80), (int) (parent.getHeight() * 0.75))
                        .setLeftButtonAction(() -> contextDialog.dispose())
                        .setCloseDialogAction(() -> contextDialog.dispose())
                        .setLeftButtonText(Messages.getString("ImageViewerDialog.CancelButton"))
                        .setRightButtonAction(() -> handleSelect())
                        .setRightButtonText(Messages.getString("ImageViewerDialog.SelectButton")).build();

                controller = contextDialog.getContentController();
                // Called after getContentController and before show, so the current layout is
                // already selected when the dialog appears.
                controller.setCadImportController(cadImportController);
                contextDialog.show();
                contextDialog.getDialog().setLocationRelativeToParent();
            } catch (Exception e) {
                LoggerFactory.getLogger(ImageViewerDialog.class).error("Failed to open ImageViewerDialog fxml view", e);
            }
        });
    }

    private void handleSelect() {
        ImageWithName activeImage = controller.getThumbNailList().getSelectionModel().getSelectedItem();
        // With nothing selected or a blank layout selected, the dialog stays open and nothing
        // happens.
        if (activeImage != null && !activeImage.getImage().equals(ImageViewerController.BLANK_IMAGE_WATERMARKED)) {
            // Names are compared ignoring case; choosing the current layout only closes the
            // dialog, while any other layout closes it and then restarts the import view with that
            // layout on the Swing thread.
            if (cadImportController.getCurrentLayoutName().equalsIgnoreCase(activeImage.getName())) {
                contextDialog.dispose();
            } else {
                contextDialog.dispose();
                // Reload new selected image into representation view
                SwingUtilitiesSellenia.invokeLater(
                    () -> cadImportController.disposeViewAndRestartWithLayout(activeImage.getName()));
            }
        }
    }

}
