/*
 * Builds the usage profile dialog from its FXML resource and connects its content controller to
 * the model. The close action and the right button both just hide the dialog. The controller then
 * receives the dialog, the optional update listener and the model, and afterwards loads the model
 * data. The dialog is not shown here; the caller shows it through setVisible.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageProfileView {

    private ContextDialog<UsageProfileController> contextDialog;

    public static final String USAGE_PROFILE_VIEW_FXML = "UsageProfileView.fxml";
    private static final Logger LOGGER = LoggerFactory.getLogger(UsageProfileView.class);

    public UsageProfileView(WindowContext windowContext,
            UsageProfileModel usageProfileModel, Optional<UpdateListener> userDefinedAreaUpdateListener) {

        // The lambdas refer to contextDialog, which is assigned only when build returns; they run
        // later, on user action, so the field is set by then.
        contextDialog = new ContextDialogBuilder(windowContext).setFxmlName(
                getClass().getResource(USAGE_PROFILE_VIEW_FXML))
                .setDialogTitle(Messages.getString("UsageProfileView.HeaderLabel"))
                .setCloseDialogAction(() -> contextDialog.hide())
                .setRightButtonAction(() -> contextDialog.hide())
                .build();

        // initCloseListener is called before initComponentData, so the close handling is wired up
        // before the components receive the model data.
        UsageProfileController contentController = contextDialog.getContentController();
        contentController.initCloseListener(contextDialog, userDefinedAreaUpdateListener, usageProfileModel);

        contentController.initComponentData(usageProfileModel);
    }

    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }


}
