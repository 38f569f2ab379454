/*
 * Contract for the channel-planning dialog: initialize supplies the model and the create-plan
 * callback, setVisible shows or hides the dialog, and reportError presents a PlanningException.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.ui.dialog.WindowContext;

import java.util.function.Consumer;

public interface ChannelPlanningDialogViewInterface {

    void setVisible(boolean isVisible);

    void initialize(ChannelPlannerModel channelPlannerModel, Consumer<WindowContext> onCreatePlanButtonAction);

    void reportError(PlanningException exception);
}
