/*
 * Menu action that opens the channel planning view through the controller, unless the automatic
 * planning feature check reports the feature disabled. Its label comes from the localized
 * messages, and the base action receives the helper's application-locked property.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class AutomaticChannelPlanningAction extends DisableableAction
{
    private final ChannelPlanningController planningController;

    public AutomaticChannelPlanningAction(ChannelPlanningController planningController, DisableableActionHelper helper)
    {
        super(Messages.getString("AutomaticChannelPlanningAction.StartChannelPlannerMenuItemText"),
                helper.applicationLockedProperty());
        this.planningController = planningController;
    }


    private void doAction(ActionEvent event)
    {
        // When the feature check returns true, the method returns before the view is shown, so the
        // event does nothing else.
        if (FeatureManager.getInstance().isDisabledWithWarning(Feature.AUTOMATIC_PLANNING))
            return;

        planningController.showView();
    }


    @Override
    public Consumer<ActionEvent> eventHandler() {
        return this::doAction;
    }

}
