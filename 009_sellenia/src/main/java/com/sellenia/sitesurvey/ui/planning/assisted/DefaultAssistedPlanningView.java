/*
 * Implements both view callbacks as no-ops, so the controller can signal the start and end of a
 * run with no visible effect.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.ui.dialog.WindowContext;

public class DefaultAssistedPlanningView implements AssistedPlanningView{
    public DefaultAssistedPlanningView(WindowContext context) {

    }

    @Override
    public void operationStarted() {
    }

    @Override
    public void operationReady() {
    }
}
