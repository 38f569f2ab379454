/*
 * Stands in for a ChannelPlanningView before a real one is connected, ignoring every call made to
 * it.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.planning.api.system.PlanningException;

public class NullChannelPlanningView implements ChannelPlanningView
{
    /**
     * One shared instance, since it holds no state.
     */
    public static final ChannelPlanningView NULL_VIEW = new NullChannelPlanningView();

    @Override
    public void setVisible(boolean visible)
    {
    }

    @Override
    public void initialize(ChannelPlannerModel model, UpdateListener planAndDeployListener)
    {
    }

    @Override
    public void reportError(PlanningException error)
    {
    }
}
