/*
 * Opens the layout picker in a dialog built from ImageViewer.fxml on the JavaFX thread, sized to
 * 80% of the parent's width and 75% of its height, so a 1000x800 parent gives 800x600. Cancel and
 * the close action just dispose it. Select checks the chosen thumbnail and, for a different
 * non-blank layout, asks the CAD import controller to restart with it.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ImageViewerDialog {


    private final WindowContext parent;
    private final CADImportController cadImportController;
    private ContextDialog<ImageViewerController> contextDialog;
    private ImageViewerController controller;

    public ImageViewerDialog(final WindowContext parent,CADImportController cadImportController) throws IOException {
        this.parent = parent;
        this.cadImportController = cadImportController;
    }

    public void show() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // Building, wiring the controller and showing all run inside one runLater block,
                // so the FXML controller exists before setCadImportController is called; any
                // failure is only logged.
                contextDialog = new ContextDialogBuilder<ImageViewerController>(parent)
                        .setFxmlName(getClass().getResource("ImageViewer.fxml"))
                        .setDialogTitle(Messages.getString("ImageViewerDialog.Title")).setConstantSize((int) (parent.getWidth()*0.8), (int)(parent.getHeight()*0.75))
                        .setLeftButtonAction(()->contextDialog.dispose())
                        .setCloseDialogAction(()-> contextDialog.dispose())

                        .setLeftButtonText(Messages.getString("ImageViewerDialog.CancelButton"))
                        .setRightButtonAction(()->handleSelect())
                        .setRightButtonText(Messages.getString("ImageViewerDialog.SelectButton"))
                        .build();
                controller = contextDialog.getContentController();
                // Passing the controller here also preselects the current layout in the thumbnail
                // list.
                controller.setCadImportController(cadImportController);
                contextDialog.show();
                contextDialog.getDialog().setLocationRelativeToParent();

            } catch (Exception exception) {
                Logger.getLogger(ImageViewerDialog.class).error("Failed to open ImageViewerDialog fxml view", exception);
            }
        });
    }

	private void handleSelect() {
		ImageWithName selectedItem = controller.getThumbNailList().getSelectionModel().getSelectedItem();
		// With nothing selected or a blank placeholder selected, the click does nothing and the
		// dialog stays open.
		if (selectedItem != null && !selectedItem.getImage().equals(ImageViewerController.BLANK_IMAGE_WATERMARKED)) {
			// restart only if layout is different
			if (!cadImportController.getCurrentLayoutName().equalsIgnoreCase(selectedItem.getName())) {
				contextDialog.dispose();
				// The restart is posted to the Swing event thread, after the dialog has been
				// disposed.
				SwingUtilities.invokeLater(() -> {
					 cadImportController.disposeViewAndRestartWithLayout(selectedItem.getName());
				});
			} else {
				contextDialog.dispose();
			}
		}
	}


}
