/*
 * Action that asks the user to confirm and then stores the current display settings as the global
 * ones. The handler moves to the JavaFX thread to build a Yes/No confirmation and show it through
 * the parent window context. Only a Yes answer hands the save to the AWT thread, where the
 * controller forwards it to the display settings.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class ViewApplyCurentSettingsAsGlobalAction extends BaseAction {

    private final ViewSettingsController viewSettingsController;
    private final WindowContext parent;

    public ViewApplyCurentSettingsAsGlobalAction(WindowContext parent, ViewSettingsController viewSettingsController) {
        super(Messages.getString("ViewApplyCurentSettingsAsGlobalAction.Name"));
        this.parent = parent;
        this.viewSettingsController = viewSettingsController;
        setLongText(Messages.getString("ViewApplyCurentSettingsAsGlobalAction.LongDescription"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                ContextAlert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
                        Optional.of(Messages.getString("ViewApplyCurentSettingsAsGlobalAction.MessageTitle")),
                        Messages.getString("ViewApplyCurentSettingsAsGlobalAction.Message"),
                        ButtonType.YES, ButtonType.NO);

                // An empty response and a No answer both skip the save.
                Optional<ButtonType> response = parent.showAlert(alert);
                if (response.isPresent() && response.get().equals(ButtonType.YES)) {
                    // The save runs on the AWT thread, separate from the JavaFX thread that showed
                    // the dialog.
                    SwingUtilitiesSellenia.runInAwtThread(() -> viewSettingsController.saveCurrentSettings());
                }
            });
        };
    }

}
