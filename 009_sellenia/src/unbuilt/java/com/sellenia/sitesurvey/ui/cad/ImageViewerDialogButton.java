/*
 * JavaFX button that opens the layout picker and shows how many layouts exist. The count arrives
 * as a string in layOutAvailableProperty, and a listener turns it into the label text. That
 * listener enables the button only when more than one layout exists. setNumberOfAvailableLayouts
 * counts .jpg files in the CAD working directory and stores the count. Each click builds a new
 * dialog for the window holding the button.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.ToolTipUtil;

import java.io.File;
import java.text.MessageFormat;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Cursor;
import javafx.scene.control.Button;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageViewerDialogButton extends Button {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageViewerDialogButton.class);

    /**
     * Holds the count as text that is parsed back with Integer.parseInt, so only numeric strings
     * may be set.
     */
    SimpleStringProperty layOutAvailableProperty = new SimpleStringProperty();

    public ImageViewerDialogButton(CADImportController cadImportController) {
        super();
        setText(Messages.getString("CADImportView.NoLayoutAvailable"));
        // Stays disabled until a count above one arrives.
        setDisable(true);
        layOutAvailableProperty.addListener((observable, oldValue, newValue) -> {
            int newLayoutsAvailable = Integer.parseInt(newValue);
            // e.g. 3 enables the button and formats 3 into the message, while 1 or 0 shows the
            // no-layout text and disables it.
            if (newLayoutsAvailable > 1) {
                this.setText(MessageFormat.format(Messages.getString("CADImportView.LayoutAvailable"),
                        newLayoutsAvailable));
                this.setDisable(false);
            } else {
                this.setText(Messages.getString("CADImportView.NoLayoutAvailable"));
                this.setDisable(true);
            }
        });
        this.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(Messages.getString("ImageViewerDialogButton.Tooltip"),
                        ToolTipUtil.TOOLTIP_WIDTH_300));

        this.setOnAction(evt -> {
            try {
                ImageViewerDialog imageViewerDialog = new ImageViewerDialog(
                        WindowContext.getWindowParentForNode(this), cadImportController);
                imageViewerDialog.show();
            } catch (Exception e) {
                LOGGER.error("Could not initialise layout selection Dialog", e);
            }
        });

        this.setOnMouseEntered( (mouseEvent) -> this.setCursor(Cursor.HAND));

        this.setOnMouseExited( (mouseEvent) -> this.setCursor(Cursor.DEFAULT));

    }

    public void setNumberOfAvailableLayouts(CADImportController cadImportController) {
        int countLayouts = 0;

        // Uses the same lowercase .jpg rule as ImageViewerController's list, so the count matches
        // the thumbnails shown.
        File workingDir = new File(CADImportController.WORKING_DIR_PATH);
        for (File imgFile : workingDir.listFiles()) {
            if (!imgFile.getName().endsWith(".jpg")) {
                continue;
            }
            countLayouts++;
        }
        // Setting an equal string fires no change event, so a repeated count leaves the button as
        // it is.
        layOutAvailableProperty.set(countLayouts + "");
    }

}
