/*
 * Menu action that shows the network capacity configuration dialog. The view is built once in the
 * constructor, and each event only makes it visible. Enabling follows the application-locked
 * property passed to the DisableableAction superclass.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EditNetworkCapacityConfigurationAction extends DisableableAction {

    private final NetworkCapacityConfigurationView view;

    public EditNetworkCapacityConfigurationAction(NetworkCapacityConfigurator networkCapacityConfigurator,
            WindowContext parentWindowContext, VisualizationControl visualizationControl,
            AnalyticsHandler analyticsService, DisableableActionHelper actionHelper) {
        super(Messages.getString("NetworkConfiguration.MenuTitle"), actionHelper.applicationLockedProperty());
        // Built eagerly, so the dialog's creation is queued on the JavaFX thread as soon as this
        // action exists rather than on first use.
        view = new NetworkCapacityConfigurationViewUIImpl(parentWindowContext, 
                networkCapacityConfigurator, visualizationControl, analyticsService);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (e)->view.setVisible(true);
    }
}
