/*
 * Controls the content of the network configuration dialog. On FXML initialization it loads the
 * inner settings view into the border pane's centre and keeps that view's controller. The owning
 * view then calls initShowListener and initDefaultValues. These register a per-show refresh that
 * blocks visualization updates and reloads the form, and they add two footer buttons: one saves
 * the form as user defaults, the other resets to system defaults. Each button is confirmed by a
 * warning alert on the JavaFX thread, and its work is done through runInAwtThread.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.support.CapacitySettingsManager;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkConfigurationDialogController {

    private Logger LOGGER = LoggerFactory.getLogger(NetworkConfigurationDialogController.class);

    public static final String NETWORK_CONFIG_FXML = "NetworkConfiguration.fxml";

    /**
     * Preferred size and x offsets for the two footer buttons. With width 148, the first spans x
     * 20 to 168 and the second starts at 180, leaving a 12-pixel gap.
     */
    public static final int BUTTON_PREF_WIDTH = 148;
    public static final int BUTTON_PREF_HEIGHT = 27;
    public static final int SETDEFAULTS_BUTTON_LAYOUT_X = 20;
    public static final int SYSTEMDEFAULTS_BUTTON_LAYOUT_X = 180;

    @FXML
    private BorderPane borderPane;

    @FXML
    private VBox verticalBox;

    /**
     * Both buttons are created in initSetDefaultsButtons, so they are null until initDefaultValues
     * runs.
     */
    private Button setDefaultsButton;
    private Button systemDefaultsButton;
    /**
     * Set by loadSettingsPane during initialize; it stays null if loading the inner FXML fails.
     */
    private NetworkConfigurationController networkConfigurationController;

    @FXML
    private void initialize() {
        try {
            // An IOException is only logged, leaving the centre empty and
            // networkConfigurationController null for the later init calls.
            loadSettingsPane();
        } catch (IOException e) {
            LOGGER.error("Cannot load network configuration FXMLs", e);
        }
    }

    private void applyButtonStyling(Button button) {
        JavaFXStyle.styleButton(button);
        button.setPrefSize(BUTTON_PREF_WIDTH, BUTTON_PREF_HEIGHT);
        // Fixed y offset inside the footer pane; the caller sets x per button.
        button.setLayoutY(7);
    }

    private void loadSettingsPane() throws IOException {

        FXViewAndController viewAndController = UIUtil.loadView(NetworkConfigurationDialogController.class.getResource(NETWORK_CONFIG_FXML));
        // The cast requires the inner FXML to declare a NetworkConfigurationController as its
        // controller.
        networkConfigurationController = (NetworkConfigurationController) viewAndController.getController();

        borderPane.setCenter(viewAndController.getNode());
    }

    public void initDefaultValues(ContextDialog<NetworkConfigurationDialogController> contextDialog, CapacitySettingsManager allSettings) {
        // The buttons must exist before the handlers below are attached to them.
        initSetDefaultsButtons(contextDialog);

        systemDefaultsButton.setOnAction((actionEvent -> {

            WindowContext ownerWindow = WindowContext.getWindowParentForNode(systemDefaultsButton);
            Optional<ButtonType> answer = ownerWindow.showAlert(AlertUtil.createAlert(
                AlertType.WARNING,
                Optional.of(Messages.getString("NetworkConfiguration.ResetToSystemDefaultsMessageTitle")),
                Messages.getString("NetworkConfiguration.ResetToSystemDefaultsMessage"),
                ButtonType.OK, ButtonType.CANCEL));

            // Only an explicit OK proceeds; Cancel or closing the alert leaves the settings
            // untouched.
            if(answer.isPresent() && ButtonType.OK.equals(answer.get())) {
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // The reset is skipped when settings are already default, but the view is
                    // refreshed either way, so unsaved edits in the form are replaced.
                    if (!allSettings.isDefault()) {
                        allSettings.resetUserSettingsToDefaults();
                        allSettings.resetSettings();
                    }
                    networkConfigurationController.updateView(allSettings);
                });
            }
        }));

        setDefaultsButton.setOnAction((actionEvent -> {
            // saveSettings runs before the alert opens, so it runs even if the user cancels; only
            // the update and the save call wait for OK.
            Map<ApSettingsListable, String> originalValues = networkConfigurationController.saveSettings(allSettings);

            // Both buttons sit in the same footer pane, so looking up the owner through
            // systemDefaultsButton gives the same window.
            WindowContext ownerWindow = WindowContext.getWindowParentForNode(systemDefaultsButton);
            Optional<ButtonType> answer = ownerWindow.showAlert(AlertUtil.createAlert(
                AlertType.WARNING,
                Optional.of(Messages.getString("NetworkConfiguration.SetDefaultsMessageTitle")),
                Messages.getString("NetworkConfiguration.SetDefaultsMessage"),
                ButtonType.OK, ButtonType.CANCEL));

            if(answer.isPresent() && ButtonType.OK.equals(answer.get())) {
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // Applies the form values to the manager first, then saves them, in that order
                    // on one task.
                    networkConfigurationController.updateNetworkCapacitySettings(allSettings, originalValues);
                    allSettings.saveSettings();
                });
            }
        }));
    }

    private void initSetDefaultsButtons(ContextDialog<NetworkConfigurationDialogController> contextDialog) {
        Pane pane = contextDialog.getFooterButtonsPane();

        setDefaultsButton = new Button(Messages.getString("NetworkConfiguration.SetAsDefaultsButtonText"));
        pane.getChildren().add(setDefaultsButton);
        applyButtonStyling(setDefaultsButton);
        setDefaultsButton.setLayoutX(SETDEFAULTS_BUTTON_LAYOUT_X);

        systemDefaultsButton = new Button(Messages.getString("NetworkConfiguration.DefaultsButtonText"));
        pane.getChildren().add(systemDefaultsButton);
        applyButtonStyling(systemDefaultsButton);
        systemDefaultsButton.setLayoutX( SYSTEMDEFAULTS_BUTTON_LAYOUT_X );
    }

    public void initShowListener(ContextDialog<NetworkConfigurationDialogController> controller,
                                 CapacitySettingsManager capSettingsManager,
                                 VisualizationControl visualizationControl,
                                 UserSettings userSettings) {
        // Runs on every show: it blocks visualization updates until the view's close path unblocks
        // them, then reloads the form and BSS coloring components from the current settings.
        controller.addShowUpdateListener(() ->
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                visualizationControl.setShouldBlockVisualizationUpdates(true);
                networkConfigurationController.updateView(capSettingsManager);
                networkConfigurationController.initBSSColoringComponents(userSettings);
            })
        );

        // Runs once at setup rather than on each show.
        networkConfigurationController.initNumericalTextFields(capSettingsManager);
    }

    public NetworkConfigurationController getNetworkConfigurationController() {
        return networkConfigurationController;
    }
}
