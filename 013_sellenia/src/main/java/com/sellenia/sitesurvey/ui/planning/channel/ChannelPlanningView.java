/*
 * Abstracts the channel-planning window so a controller can initialize it with a model and update
 * handler, show or hide it, and report planning errors.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.planning.api.system.PlanningException;

public interface ChannelPlanningView {

    void setVisible(boolean showView);

    void initialize(ChannelPlannerModel model, UpdateListener updateHandler);

    void reportError(PlanningException exception);

}
