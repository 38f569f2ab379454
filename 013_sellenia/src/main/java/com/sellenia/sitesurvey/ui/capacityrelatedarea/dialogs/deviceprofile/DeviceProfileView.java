/*
 * Builds the device profile dialog from an FXML file beside this class, with a localized title and
 * with both the close and right buttons hiding it. It then hands the model and the optional close
 * listener to the dialog's content controller.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import org.apache.log4j.Logger;

public class DeviceProfileView {
    private static final Logger LOGGER = Logger.getLogger(DeviceProfileView.class);
    public static final String DEVICE_PROFILE_VIEW_FXML = "DeviceProfileView.fxml";
    
    private ContextDialog<DeviceProfileController> contextDialog;

    public DeviceProfileView(WindowContext owner, DeviceProfileModel model, Optional<UpdateListener> closeListener) {
        // contextDialog is assigned only inside this runnable, so setVisible fails until the
        // runnable has run.
        JavaFXUtil.runLaterInJfxThread(() -> {
            this.contextDialog = new ContextDialogBuilder(owner).setFxmlName(getClass().getResource(DEVICE_PROFILE_VIEW_FXML))
                .setDialogTitle(Messages.getString("DeviceProfileView.HeaderLabel"))
                .setCloseDialogAction(() -> contextDialog.hide())
                .setRightButtonAction(() ->  contextDialog.hide())
                .build();
            
            DeviceProfileController contentController = contextDialog.getContentController();
            contentController.initCloseListener(contextDialog, closeListener, model);
            contentController.initComponentData(model);
        });
    }
    
    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }
}
