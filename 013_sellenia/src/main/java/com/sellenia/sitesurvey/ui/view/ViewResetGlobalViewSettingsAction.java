/*
 * Asks the user to confirm, then resets the view settings through ViewSettingsController. It uses
 * the same thread hand-offs as ViewApplyCurentSettingsAsGlobalAction: the dialog runs on the
 * JavaFX thread and the work on the AWT thread.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ViewResetGlobalViewSettingsAction extends BaseAction {

    private final WindowContext parent;
    private final ViewSettingsController viewSettingsController;

    public ViewResetGlobalViewSettingsAction(WindowContext parent, ViewSettingsController viewSettingsController) {
        super(Messages.getString("ViewResetGlobalViewSettingsAction.Name"));
        this.parent = parent;
        this.viewSettingsController = viewSettingsController;
        // The long text comes from the ShortDescription message key.
        setLongText(Messages.getString("ViewResetGlobalViewSettingsAction.ShortDescription"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (evt) -> {
            // Scheduling onto the JavaFX thread lets the handler be fired from any thread, while
            // the Alert is still built and shown on the thread JavaFX needs.
            JavaFXUtil.runLaterInJfxThread(() -> {
                Alert alert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION,
                        Optional.of(Messages.getString("ViewResetGlobalViewSettingsAction.MessageTitle")), Messages
                                .getString("ViewResetGlobalViewSettingsAction.Message"), ButtonType.YES, ButtonType.NO);
                Optional<ButtonType> result = parent.showAlert(alert);

                // Anything other than an explicit YES, including an empty result, skips the reset.
                if (result.isPresent() && result.get().equals(ButtonType.YES)) {
                    // resetViewSettings runs on the AWT thread, not on the JavaFX thread that
                    // showed the dialog.
                    SwingUtilitiesSellenia.runInAwtThread(viewSettingsController::resetViewSettings);
                }
            });
        };
    }

}
