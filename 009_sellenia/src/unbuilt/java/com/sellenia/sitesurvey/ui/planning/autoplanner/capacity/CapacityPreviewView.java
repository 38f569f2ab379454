/*
 * Contract for the capacity preview: initialize it with a model and estimate, then set and query
 * its visibility.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner.capacity;

import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;

public interface CapacityPreviewView {

    void setVisible(boolean visible);

    boolean isVisible();
    
    void initialize(AutoPlannerModel model, CapacityPlanningEstimate estimate);
}
