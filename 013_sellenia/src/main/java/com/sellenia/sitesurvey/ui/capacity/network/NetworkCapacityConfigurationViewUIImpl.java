/*
 * Swing-facing view that owns the JavaFX network configuration dialog. The constructor queues
 * dialog creation on the JavaFX thread. Closing the dialog or pressing its right-hand button reads
 * the edited per-band settings on that thread. It then writes them to the configurator, unblocks
 * visualization updates and hides the dialog on the Swing thread. setVisible reports tool usage to
 * the analytics handler before and after showing or hiding the dialog.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class NetworkCapacityConfigurationViewUIImpl implements NetworkCapacityConfigurationView {

    private static final Logger LOGGER = Logger.getLogger(NetworkCapacityConfigurationViewUIImpl.class);
    public static final String NETWORK_CONFIG_DIALOG_FXML = "NetworkConfigurationDialog.fxml";
    
    private final String tool = AnalyticsToolUsage.NETWORK_CONFIGURATION.getTypeAsString();
    private final AnalyticsHandler analyticsService;
    
    /**
     * Stays null until the queued JavaFX lambda in the constructor has run; both the commit
     * runnable and setVisible read it.
     */
    private ContextDialog<NetworkConfigurationDialogController> dialog;
    
    @SuppressWarnings("restriction")
    public NetworkCapacityConfigurationViewUIImpl(WindowContext parentWindowContext,
            NetworkCapacityConfigurator networkCapacityConfigurator,
            VisualizationControl visualizationControl,
            AnalyticsHandler analyticsService) {
        this.analyticsService = analyticsService;
        
        // Create the dialog in the JFX thread; the dialog field is assigned from this JFX lambda.
        JavaFXUtil.runLaterInJfxThread(()->{
           // Shared by the close action and the right button, so both ways of leaving the dialog
           // save the edits identically.
           Runnable commitChangesDataFromView = ()-> {
               NetworkConfigurationController ctrl = dialog.getContentController().getNetworkConfigurationController();
               // Collected on the JavaFX thread because it reads the dialog's controls; only the
               // resulting map crosses to the Swing thread.
               Map<FrequencyBand, NetworkCapacitySettingsFX> allValues = ctrl.saveSettings(networkCapacityConfigurator);
               // Submit the gathered data to the Model in the Swing thread
               SwingUtilities.invokeLater(()->{
                  ctrl.updateNetworkCapacitySettings(networkCapacityConfigurator, allValues);
                  // Undoes the block that the dialog's show listener sets to true when the dialog
                  // opens, so visualization resumes only after the settings are committed.
                  visualizationControl.setShouldBlockVisualizationUpdates(false);
                  dialog.hide();
               });
           } ;
            dialog = new ContextDialog.ContextDialogBuilder(parentWindowContext)
                    .setFxmlName(getClass().getResource(NETWORK_CONFIG_DIALOG_FXML))
                    .setDialogTitle(Messages.getString("NetworkConfiguration.NetworkConfigurationDialogTitle"))
                    .setCloseDialogAction(()->commitChangesDataFromView.run())
                    .setRightButtonText(Messages.getString("NetworkConfiguration.CloseButtonText"))
                    .setRightButtonAction(()->commitChangesDataFromView.run())
                    .build();
            // 1) Track the DialogController who will setup the listeners that are needed
            dialog.getContentController().initShowListener(dialog, networkCapacityConfigurator, visualizationControl );
            // 2) Update the default values in the dialog
            dialog.getContentController().initDefaultValues(dialog, networkCapacityConfigurator);
        });
    }
    
    @Override
    @SuppressWarnings("restriction")
    public void setVisible(boolean visible) {
        // These analytics calls run whether visible is true or false, and the label event always
        // follows the dialog call.
        analyticsService.onSelectionChanged(tool);
        analyticsService.onProjectSaved(tool, null, null, null, null, null, null);
        dialog.setVisible(visible);
        analyticsService.onLabelChanged(tool);
    }
}
