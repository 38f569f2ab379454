/*
 * Creates and shows the network configuration dialog. The constructor schedules dialog
 * construction on the JavaFX thread. Both the window close action and the right-hand button run
 * one routine: it reads the form's settings on the JavaFX thread, then, on the Swing thread,
 * applies them, unblocks visualization updates and hides the dialog. setVisible sends reporting
 * events around toggling the dialog, and it needs the scheduled construction to have run first.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.ReportingHooks;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkCapacityConfigurationViewUIImpl implements NetworkCapacityConfigurationView {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkCapacityConfigurationViewUIImpl.class);

    public static final String NETWORK_CONFIG_DIALOG_FXML = "NetworkConfigurationDialog.fxml";
    /**
     * Tool identifier passed to every reporting call in setVisible.
     */
    private final String tool = AnalyticsToolUsage.NETWORK_CONFIGURATION.getTypeAsString();

    /**
     * Assigned inside the scheduled JavaFX task rather than directly in the constructor, so it is
     * null until that task has run.
     */
    private ContextDialog<NetworkConfigurationDialogController> contextDialog;

    private final ReportingHooks analyticsService;

    public NetworkCapacityConfigurationViewUIImpl(final WindowContext window,
                                                  final CapacitySettingsManager settingsManager,
                                                  final VisualizationControl visualizationControl,
                                                  final ReportingHooks analyticsService,
                                                  final UserSettings userSettings) {
        this.analyticsService = analyticsService;

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Captured before contextDialog exists, but it only runs from dialog callbacks, by
            // which time the field is assigned.
            Runnable readTextFieldsRunnable = () -> {
                NetworkConfigurationController networkConfigurationController = contextDialog.getContentController().getNetworkConfigurationController();
                // saveSettings runs on the JavaFX thread, and the map it returns is handed
                // unchanged to updateNetworkCapacitySettings on the Swing thread.
                Map<ApSettingsListable, String> originalValues = networkConfigurationController.saveSettings(settingsManager);

                // Applying settings, unblocking visualization updates (blocked on show by
                // initShowListener) and hiding happen in one Swing task, in that order.
                SwingUtilitiesSellenia.invokeLater(() -> {
                    networkConfigurationController.updateNetworkCapacitySettings(settingsManager, originalValues);
                    visualizationControl.setShouldBlockVisualizationUpdates(false);
                    contextDialog.hide();
                });
            };
            // Closing the window and pressing the right button go through the same routine, so
            // dismissing the dialog also applies the edits.
            contextDialog = new ContextDialogBuilder(window)
                .setFxmlName(this.getClass().getResource(NETWORK_CONFIG_DIALOG_FXML))
                .setDialogTitle(Messages.getString("NetworkConfiguration.NetworkConfigurationDialogTitle"))
                .setCloseDialogAction(() -> readTextFieldsRunnable.run())
                .setRightButtonText(Messages.getString("NetworkConfiguration.CloseButtonText"))
                .setRightButtonAction(() -> readTextFieldsRunnable.run())
                .build();

            // Both calls rely on the content controller, which the build has already loaded from
            // the FXML.
            contextDialog.getContentController().initShowListener(contextDialog, settingsManager, visualizationControl, userSettings);
            contextDialog.getContentController().initDefaultValues(contextDialog, settingsManager);
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // Events go out in a fixed order: onWarning and onPair before the dialog is toggled,
        // onInfo after. The same calls are made whether visible is true or false.
        analyticsService.onWarning(tool);
        analyticsService.onPair(tool, null);
        contextDialog.setVisible(visible);
        analyticsService.onInfo(tool);
    }
}
