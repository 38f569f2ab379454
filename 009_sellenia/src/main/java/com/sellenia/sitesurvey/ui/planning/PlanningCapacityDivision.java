/*
 * Reports the fraction of capacity on the planning area and accepts update listeners.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;

public interface PlanningCapacityDivision
{

    public abstract double getFractionOfCapacityOnPlanningArea();

    public abstract void addUpdateListener(UpdateListener updateListener);

}
