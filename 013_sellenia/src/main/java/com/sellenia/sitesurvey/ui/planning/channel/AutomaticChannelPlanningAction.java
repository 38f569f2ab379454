/*
 * Menu action that opens the channel planning view. Its label comes from the localized message
 * bundle, and it follows the helper's application-locked property for its disabled state.
 * Triggering it asks the planning controller to show its view with the stored window context as
 * parent.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class AutomaticChannelPlanningAction extends DisableableAction {

    private final ChannelPlanningController planningController;
    private final WindowContext parent;

    public AutomaticChannelPlanningAction(WindowContext parent, ChannelPlanningController planningController, DisableableActionHelper actionHelper) {
        super(Messages.getString("AutomaticChannelPlanningAction.StartChannelPlannerMenuItemText"), //$NON-NLS-1$
                actionHelper.applicationLockedProperty());
        this.parent = parent;
        this.planningController = planningController;
    }

    private void doAction(ActionEvent actionEvent) {
        planningController.showView(parent);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event goes to doAction, which ignores the event object and only opens the view.
        return evt -> doAction(evt);
    }
}
