/*
 * Contract for switching assisted planning on or off and attaching it to a view.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

public interface AssistedPlanningController {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    void connectToView(AssistedPlanningView view);
}
