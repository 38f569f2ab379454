package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;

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

import org.apache.log4j.Logger;

/**
 * Controller of the Network Configuration Dialog.
 *
 */
public class NetworkConfigurationDialogController {

    private Logger LOGGER = Logger.getLogger(NetworkConfigurationDialogController.class);

    public static final String NETWORK_CONFIG_FXML = "NetworkConfiguration.fxml";
    public final static int BUTTON_PREF_WIDTH = 148;
    public final static int BUTTON_PREF_HEIGHT = 27;
    public final static int SETDEFAULTS_BUTTON_LAYOUT_X = 20;
    public final static int SYSTEMDEFAULTS_BUTTON_LAYOUT_X = 180;

    @FXML
    private BorderPane borderPane;
    @FXML
    private VBox verticalBox;
    private Button setDefaultsButton;
    private Button systemDefaultsButton;

    private NetworkConfigurationController networkConfigurationController;

    /**
     * FXMLLoader calls this after injecting borderPane, so the settings pane can be placed in its
     * center. A load failure is only logged, which leaves networkConfigurationController null for
     * later calls.
     */
    @FXML
    private void initialize() {
        try {
            loadSettingsPane();
        } catch (IOException e) {
            LOGGER.error("Cannot load network configuration FXMLs", e);
        }
    }

    /**
     * Both footer buttons share one size and vertical offset. The x offsets 20 and 180 leave a 12
     * px gap after the 148 px wide first button (20 + 148 = 168).
     */
    private void applyCommonButtonSettings(Button button) {
        button.setPrefSize(BUTTON_PREF_WIDTH, BUTTON_PREF_HEIGHT);
        button.setLayoutY(7);
    }


    private void loadSettingsPane() throws IOException {
        FXViewAndController networkSettingsView = UIUtil.loadView(NetworkConfigurationDialogController.class.getResource(NETWORK_CONFIG_FXML));
        // The cast relies on NetworkConfiguration.fxml declaring NetworkConfigurationController as
        // its controller.
        this.networkConfigurationController = (NetworkConfigurationController) networkSettingsView.getController();

        this.borderPane.setCenter(networkSettingsView.getNode());
    }

    /**
     * Initialize the two default to buttons in this dialog
     * @param dialog - dialog whose footer holds the buttons
     * @param networkCapacityConfigurator - configurator the buttons act on
     */
    public void initDefaultValues(ContextDialog<NetworkConfigurationDialogController> dialog, NetworkCapacityConfigurator networkCapacityConfigurator) {
        // The buttons must exist before their handlers are attached below. Calling this method
        // twice would add a second pair to the footer.
        this.initSetDefaultsButtons(dialog);
        // Show 2 buttons for resetting to some default values
        // Setup the action of these buttons
        systemDefaultsButton.setOnAction(event -> {
            Optional<?> resetToSystemDefaults = WindowContext.getWindowParentForNode(systemDefaultsButton).showAlert(
                    UIUtil.createAlert(AlertType.WARNING,
                            Optional.of(Messages.getString("NetworkConfiguration.ResetToSystemDefaultsMessageTitle")), 
                            Messages.getString("NetworkConfiguration.ResetToSystemDefaultsMessage"), ButtonType.OK, ButtonType.CANCEL));
            // An empty result, as when the alert is closed without a choice, counts as cancel.
            if (resetToSystemDefaults.isPresent() && ButtonType.OK.equals(resetToSystemDefaults.get())) {
                // Model changes run on the AWT thread, not on the JFX thread that handles the
                // click.
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // Refresh the view with new default values
                    if (!networkCapacityConfigurator.matchesDefaults()) {
                        // The reset happens only when the configurator differs from its defaults,
                        // but the view is refreshed either way.
                        networkCapacityConfigurator.resetUserSettings();
                        networkCapacityConfigurator.resetSettings();
                    }
                    networkConfigurationController.updateView(networkCapacityConfigurator);
                });
            }
        });
        
        setDefaultsButton.setOnAction(event -> {
            // The field values are captured before the confirmation alert opens. They are applied
            // only if the user confirms with OK.
            Map<FrequencyBand, NetworkCapacitySettingsFX> fieldValues = networkConfigurationController.saveSettings(networkCapacityConfigurator);
            Optional<?> setAsDefaults = WindowContext.getWindowParentForNode(systemDefaultsButton).showAlert(
                    UIUtil.createAlert(AlertType.WARNING, 
                            Optional.of(Messages.getString("NetworkConfiguration.SetDefaultsMessageTitle")),
                            Messages.getString("NetworkConfiguration.SetDefaultsMessage"), ButtonType.OK, ButtonType.CANCEL));
            if (setAsDefaults.isPresent() && ButtonType.OK.equals(setAsDefaults.get())) {
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // Field values are pushed into the model first, and only then persisted as the
                    // new defaults.
                    networkConfigurationController.updateNetworkCapacitySettings(networkCapacityConfigurator, fieldValues);
                    networkCapacityConfigurator.saveSettings();
                });
            }
        });
    }

    private void initSetDefaultsButtons(ContextDialog<NetworkConfigurationDialogController> dialog) {
        // The dialog contains 2 buttons for resetting to some default values
        // Reference this dialog and initialize the 2 children JFX buttons
        // sitting in the dialogs button pane.
        Pane footerButtonsPane = dialog.getFooterButtonsPane();
        // Show 2 buttons
        setDefaultsButton = new Button(Messages.getString("NetworkConfiguration.SetAsDefaultsButtonText"));
        // Buttons are added to the dialog footer pane and placed by absolute layout coordinates.
        footerButtonsPane.getChildren().add(setDefaultsButton);
        this.applyCommonButtonSettings(setDefaultsButton);
        setDefaultsButton.setLayoutX(SETDEFAULTS_BUTTON_LAYOUT_X);

        systemDefaultsButton = new Button(Messages.getString("NetworkConfiguration.DefaultsButtonText"));
        footerButtonsPane.getChildren().add(systemDefaultsButton);
        this.applyCommonButtonSettings(systemDefaultsButton);
        systemDefaultsButton.setLayoutX(SYSTEMDEFAULTS_BUTTON_LAYOUT_X);
    }

    /**
     * Fetches the data from the Model (NetworkCapacityConfigurator) and set them in the GUI view
     *  
     * @param dialog - dialog to listen to
     * @param networkCapacityConfigurator - model providing the data
     * @param visualizationControl - control whose updates are blocked while the dialog is shown
     */
    public void initShowListener(
            ContextDialog<NetworkConfigurationDialogController> dialog,
            NetworkCapacityConfigurator networkCapacityConfigurator, VisualizationControl visualizationControl) {
        // This runs on every show of the dialog, so the view is reloaded from the model each time.
        // Visualization updates then stay blocked until the commit path in the view unblocks them.
        UpdateListener addContextDialogDataFromModel = ()->{
            SwingUtilitiesSellenia.runInAwtThread(()->{
                // Tell the VisualizationControl that it shouldn't update during Network Configuration.
                visualizationControl.setShouldBlockVisualizationUpdates(true);
                // Gather the data from the Model needed in this view and pass them to the dialog's view  
                networkConfigurationController.updateView(networkCapacityConfigurator);
            });
        } ;
        // Add a listener to the dialog's "show" event that will fetch the data from the model
        // and put it in the view (the dialog).
        dialog.addShowUpdateListener(addContextDialogDataFromModel);
        // Tell each dangerouse field (Numeric only) to react appropriately when text changes.
        networkConfigurationController.initNumericalTextFields(networkCapacityConfigurator);
    }

    /**
     * Returns null if loading NetworkConfiguration.fxml failed in initialize.
     */
    public NetworkConfigurationController getNetworkConfigurationController() {
        return this.networkConfigurationController;
    }
}
