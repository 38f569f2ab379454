/*
 * Builds the device profile dialog from DeviceProfileView.fxml and gives its controller the model
 * and the optional update listener. After that it only lets the caller show or hide the dialog.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

public class DeviceProfileView {

    public static final String DEVICE_PROFILE_VIEW_FXML = "DeviceProfileView.fxml";
    private ContextDialog<DeviceProfileController> contextDialog;

    public DeviceProfileView(WindowContext windowContext, DeviceProfileModel model,
            Optional<UpdateListener> updateListener) {
        // The close action and the right button both just hide the dialog. The lambdas read
        // contextDialog only when they run, and by then the field has been assigned.
        contextDialog = new ContextDialog.ContextDialogBuilder(windowContext)
                .setFxmlName(getClass().getResource(DEVICE_PROFILE_VIEW_FXML))
                .setDialogTitle(Messages.getString("DeviceProfileView.HeaderLabel"))
                .setCloseDialogAction(() -> contextDialog.hide())
                .setRightButtonAction(() -> contextDialog.hide())
                .build();
        DeviceProfileController contentController = contextDialog.getContentController();
        contentController.initCloseListener(contextDialog, updateListener);
        contentController.initComponentData(model);
    }

    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }
}
