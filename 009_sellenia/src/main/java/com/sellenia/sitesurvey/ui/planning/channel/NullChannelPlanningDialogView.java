/*
 * No-op implementation of ChannelPlanningDialogViewInterface: every method ignores its arguments,
 * so callers can hold a view without null checks. NULL_VIEW is one shared instance, which works
 * because the class keeps no state.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.ui.dialog.WindowContext;

import java.util.function.Consumer;

public class NullChannelPlanningDialogView implements ChannelPlanningDialogViewInterface {

    public static final ChannelPlanningDialogViewInterface NULL_VIEW = new NullChannelPlanningDialogView();

    @Override
    public void setVisible(boolean isVisible) {
        // do nothing
    }

    @Override
    public void initialize(ChannelPlannerModel channelPlannerModel, Consumer<WindowContext> onCreatePlanButtonAction) {
        // do nothing
    }

    @Override
    public void reportError(PlanningException exception) {
        // do nothing
    }

}
