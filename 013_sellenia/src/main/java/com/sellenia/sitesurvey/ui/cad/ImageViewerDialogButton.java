/*
 * Button that shows how many layouts are available and opens the layout picker when clicked.
 * setNumberOfAvailableLayouts counts the .jpg files in the working directory and stores the count
 * as text in a property, whose listener parses it back and updates the label and enabled state.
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

import org.apache.log4j.Logger;

public class ImageViewerDialogButton extends Button {

    private static final Logger LOGGER = Logger.getLogger(ImageViewerDialogButton.class);
    SimpleStringProperty layOutAvailableProperty = new SimpleStringProperty();

    public ImageViewerDialogButton( CADImportController controller ) {
        setText(Messages.getString("CADImportView.NoLayoutAvailable"));
        setDisable(true);
        // Only counts above one enable the button: 3 gives the LayoutAvailable text with 3, while
        // 0 or 1 leave it disabled with the NoLayoutAvailable text. The listener fires only when
        // the stored text changes.
        layOutAvailableProperty.addListener((observable, oldValue, newValue) -> {
        	int layoutsNumber = new Integer(newValue);
        	if(layoutsNumber > 1 ) {
        		setText(MessageFormat.format(Messages.getString("CADImportView.LayoutAvailable"), layoutsNumber));
        		setDisable(false);
        	} else {
        		setText(Messages.getString("CADImportView.NoLayoutAvailable"));
        		setDisable(true);
        	}

        });
        setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("ImageViewerDialogButton.Tooltip"), ToolTipUtil.TOOLTIP_WIDTH_300));
        setOnAction(event -> {
            try {
                // A new dialog is created on each click, using the window that holds this button
                // as its parent.
                new ImageViewerDialog(WindowContext.getWindowParentForNode(this), controller).show();
            } catch (Exception e) {
                LOGGER.error("Could not initialise layout selection Dialog", e);
            }
        });
        setOnMouseEntered( e -> {
            setCursor(Cursor.HAND);
        });

        setOnMouseExited( e -> {
            setCursor(Cursor.DEFAULT);
        });
    }

	public void setNumberOfAvailableLayouts(CADImportController controller) {
		int layoutNumber = 0;
		// Counts with the same lowercase .jpg rule as the picker's list, so the button count and
		// the thumbnails agree.
		for(final File fileEntry : new File(CADImportController.WORKING_DIR_PATH).listFiles()) {
			if(fileEntry.getName().endsWith(".jpg")) {
				layoutNumber++;
			}
		}
		layOutAvailableProperty.set( "" + layoutNumber);
	}
	
}
