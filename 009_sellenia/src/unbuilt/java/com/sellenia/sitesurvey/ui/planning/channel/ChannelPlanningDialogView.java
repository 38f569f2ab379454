/*
 * JavaFX implementation of the channel-planning dialog view. initialize builds a ContextDialog
 * from ChannelPlanningDialog.fxml on the JavaFX thread. It wires the create-plan callback to the
 * right button and hiding to the left button and the close action. setVisible then shows or hides
 * that same dialog, and reportError shows an error alert on the parent window. The dialog is
 * hidden rather than disposed, so it can be shown again without being rebuilt.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.locale.Messages;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.planning.ChannelPlannerTweaks;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.Alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelPlanningDialogView implements ChannelPlanningDialogViewInterface {

    /**
     * Read once when the class loads; it is true only when the showChannelPlannerTweaks system
     * property is "true", ignoring case.
     */
    public static final boolean ENABLE_CHANNEL_PLANNER_TWEAKS = Boolean.getBoolean("showChannelPlannerTweaks");

    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelPlanningDialogView.class);

    public static final String CHANNEL_PLANNER_FXML = "ChannelPlanningDialog.fxml";
    private final WindowContext parent;
    private final ViewOffsetManager viewOffsetManager;
    private ContextDialog<ChannelPlanningDialogController> contextDialog;

    public ChannelPlanningDialogView(WindowContext parent, ViewOffsetManager viewOffsetManager) {
        this.parent = parent;
        this.viewOffsetManager = viewOffsetManager;
    }

    @Override
    public void initialize(ChannelPlannerModel channelPlannerModel, Consumer<WindowContext> onCreatePlanButtonAction) {
        // contextDialog is assigned only inside this task, so setVisible depends on the task
        // having run first.
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextDialogBuilder contextDialogBuilder = new ContextDialogBuilder(parent);
            // The factory ignores the requested class and always builds a controller holding the
            // model and the offset manager. The hide lambdas read contextDialog when clicked, and
            // by then build has assigned it.
            contextDialog = contextDialogBuilder.setControllerFactory(cls -> new ChannelPlanningDialogController(channelPlannerModel, viewOffsetManager))
                    .setFxmlName(ChannelPlanningDialogView.this.getClass().getResource(CHANNEL_PLANNER_FXML))
                    .setDialogTitle(Messages.getString("DefaultChannelPlanningView.AutoPlannerDialogTitle"))
                    .setRightButtonAction(() -> onCreatePlanButtonAction.accept(parent))
                    .setRightButtonText(Messages.getString("DefaultChannelPlanningView.CreatePlanButtonTitle"))
                    .setLeftButtonAction(() -> contextDialog.hide())
                    .setLeftButtonText(Messages.getString("DefaultChannelPlanningView.CloseButtonTitle"))
                    .setCloseDialogAction(() -> contextDialog.hide())
                    .build();
            // Once the dialog is built, the content controller gets the parent controller and a
            // show/hide listener tied to this dialog.
            ChannelPlanningDialogController contentController = contextDialog.getContentController();
            contentController.initComponentsData(contextDialog.getParentController());
            contentController.initShowHideListener(contextDialog);
        });
    }

    @Override
    public void reportError(PlanningException exception) {
        ContextAlert alert = AlertUtil.createAlert(Alert.AlertType.ERROR,
                Optional.of(Messages.getString("ChannelPlanningView.PlanningIsNotPossibleErrorDialogTitle")),
                exception.getMessage());
        // The alert title is a fixed message, and its body is the exception's own message.
        parent.showAlert(alert);
    }

    @Override
    public void setVisible(boolean isVisible) {
        contextDialog.setVisible(isVisible);

        // The tweaks window opens only on show, never on hide, and only when the system property
        // enabled it.
        if (ENABLE_CHANNEL_PLANNER_TWEAKS && isVisible) {
            ChannelPlannerTweaks.showTweaksWindow();
        }
    }
}
