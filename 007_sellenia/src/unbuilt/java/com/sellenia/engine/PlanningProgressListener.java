/*
 * Single-task progress listener for planning that writes debug log lines on start, completion and
 * abort through the planning facade's logger. Each message is written only when debug logging is
 * enabled.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.PlanningFacade;
import com.sellenia.progress.SingleTaskProgressListener;

public class PlanningProgressListener implements SingleTaskProgressListener
{
    
    final PlanningFacade planningFacade;

    public PlanningProgressListener(PlanningFacade facade) {
        planningFacade = facade;
    }

    @Override
    public void taskStarted()
    {
        if(PlanningFacade.getLogger().isDebugEnabled()) {
            PlanningFacade.getLogger().debug("Planning started");
        }
    }

    /**
     * Progress values are ignored, so frequent updates cost nothing here.
     */
    @Override
    public void taskProgress(double progress)
    {
    }

    @Override
    public void taskCompleted()
    {
        if(PlanningFacade.getLogger().isDebugEnabled()) {
            PlanningFacade.getLogger().debug("Planning completed");
        }
    }

    @Override
    public void taskAborted()
    {
        if(PlanningFacade.getLogger().isDebugEnabled()) {
            PlanningFacade.getLogger().debug("Planning aborted");
        }
    }

}
