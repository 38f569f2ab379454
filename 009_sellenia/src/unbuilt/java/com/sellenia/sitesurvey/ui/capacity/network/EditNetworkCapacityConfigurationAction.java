/*
 * Menu action that opens the network capacity configuration dialog. The constructor builds the
 * view once from the settings manager, window, visualization control, reporting hooks and user
 * settings, and each activation just shows that same view. The title comes from the message
 * bundle, and the helper's application-locked property is passed to the superclass.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EditNetworkCapacityConfigurationAction extends DisableableAction {

    /**
     * Built once per action, so repeated activations reuse one dialog instead of creating a new
     * one.
     */
    private final NetworkCapacityConfigurationView view;

    public EditNetworkCapacityConfigurationAction(final CapacitySettingsManager capSettingsManager,
                                                  final WindowContext windowContext,
                                                  final VisualizationControl visualizationControl,
                                                  final ReportingHooks analyticsService,
                                                  final DisableableActionHelper disableableActionHelper,
                                                  final UserSettings userSettings) {
        super(Messages.getString("NetworkConfiguration.MenuTitle"), disableableActionHelper.applicationLockedProperty());
        view = new NetworkCapacityConfigurationViewUIImpl(windowContext, capSettingsManager, visualizationControl, analyticsService, userSettings);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Always passes true; the dialog is hidden by the view's own close path, not by this
        // action.
        return actionEvent -> view.setVisible(true);
    }
}
