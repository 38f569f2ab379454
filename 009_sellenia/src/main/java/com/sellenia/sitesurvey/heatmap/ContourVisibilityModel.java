/*
 * Declares a contract for toggling heatmap contour visibility and notifying registered listeners
 * of changes.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;

public interface ContourVisibilityModel {

    void setContoursVisible(boolean areVisible);

    boolean isContoursVisible();

    void addUpdateListener(UpdateListener updateListener);

    void removeUpdateListener(UpdateListener updateListener);
}
