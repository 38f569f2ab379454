/*
 * JavaFX implementation of ChannelPlanningView. It builds a ContextDialog from the
 * ChannelPlanner.fxml resource and passes the model to that dialog's content controller. The
 * dialog is created on the JavaFX thread. Its right button forwards to the update handler, while
 * the left button and the window close only hide it. Planning errors appear as alerts shown
 * through the parent window context.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Alert;

import org.apache.log4j.Logger;

public class ChannelPlanningViewUIImpl implements ChannelPlanningView {

    private static final Logger LOGGER = Logger.getLogger(ChannelPlanningViewUIImpl.class);
    public static final String CHANNEL_PLANNER_FXML = "ChannelPlanner.fxml";

    private final WindowContext parent;
    /**
     * Assigned only inside the task that initialize posts to the JavaFX thread, so setVisible
     * relies on that task having run first.
     */
    private ContextDialog<ChannelPlannerController> contextDialog;

    public ChannelPlanningViewUIImpl(WindowContext parent) {
        this.parent = parent;
    }


    @Override
    public void initialize(ChannelPlannerModel model, UpdateListener updateHandler) {
        // Building the dialog and its FXML content is deferred to the JavaFX thread, so initialize
        // may return before contextDialog exists.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                    .setFxmlName(getClass().getResource(CHANNEL_PLANNER_FXML))
                    .setDialogTitle(Messages.getString("DefaultChannelPlanningView.AutoPlannerDialogTitle"))
                    .setRightButtonAction(() -> updateHandler.stateUpdated())
                    .setRightButtonText(Messages.getString("DefaultChannelPlanningView.CreatePlanButtonTitle"))
                    .setLeftButtonAction(() -> contextDialog.hide())
                    .setLeftButtonText(Messages.getString("DefaultChannelPlanningView.CloseButtonTitle"))
                    .setCloseDialogAction(() -> contextDialog.hide())
                    .build();

            ChannelPlannerController contentController = contextDialog.getContentController();
            contentController.initComponentsData(model, contextDialog.getParentController());
            contentController.initShowListener(contextDialog);
        });

    }

    @Override
    public void reportError(PlanningException exception) {
        // The title is the same for every PlanningException; only the body changes, taken from
        // exception.getMessage().
        Alert alert = UIUtil.createAlert(Alert.AlertType.ERROR,
                Optional.of(Messages.getString("ChannelPlanningView.PlanningIsNotPossibleErrorDialogTitle")),
                exception.getMessage());

        parent.showAlert(alert);
    }

    @Override
    public void setVisible(boolean showView) {
        contextDialog.setVisible(showView);
    }


}
