/*
 * Builds the usage-profile dialog inside a task passed to JavaFXUtil.runLaterInJfxThread, so
 * contextDialog is assigned only once that task runs, and setVisible needs it to have run. Both
 * the close action and the right button only hide the dialog; hiding fires the controller's hide
 * listener, which writes the selection back and disposes the dialog.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import org.apache.log4j.Logger;

public class UsageProfileView {

    private static final Logger LOGGER = Logger.getLogger(UsageProfileView.class);

    public static final String USAGE_PROFILE_VIEW_FXML = "UsageProfileView.fxml";
    private ContextDialog<UsageProfileController> contextDialog;

    public UsageProfileView(WindowContext windowContext,
                            UsageProfileModel model, Optional<UpdateListener> editListener) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            this.contextDialog = new ContextDialogBuilder(windowContext)
                    .setFxmlName(getClass().getResource(USAGE_PROFILE_VIEW_FXML))
                    .setDialogTitle(Messages.getString("UsageProfileView.HeaderLabel"))
                    .setCloseDialogAction(() -> {
                        contextDialog.hide();
                    })
                    .setRightButtonAction(() -> {
                        contextDialog.hide();
                    }).build();

            UsageProfileController controller = contextDialog.getContentController();
            // The hide listener is registered before the controls are filled, so any hide after
            // construction goes through the write-back path.
            controller.initCloseListener(contextDialog, editListener, model);
            controller.initComponentData(model);

        });

    }

    public void setVisible(boolean b) {
        contextDialog.setVisible(b);
    }
}
