/*
 * Tracks whether contours are shown for the currently selected heatmap type. It reads the per-type
 * flag from the display settings and falls back to the type's default. A change of type selection
 * or of display settings re-derives the flag, and listeners are told only when the cached value
 * flips.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.type.AbstractHeatmapType;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;

public class HeatmapContourVisibilityModel implements ContourVisibilityModel {

    private UpdateSupport updateSupport = new UpdateSupport();
    private final HeatmapSystem heatmapSystem;
    private final CurrentDisplaySettings currentDisplaySettings;
    private boolean isVisible;

    public HeatmapContourVisibilityModel(HeatmapSystem heatmapSystem, CurrentDisplaySettings currentDisplaySettings) {
        this.heatmapSystem = heatmapSystem;
        this.currentDisplaySettings = currentDisplaySettings;

        this.heatmapSystem.getTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateVisibility();
            }
        });
        this.currentDisplaySettings.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateVisibility();
            }
        });
        // isVisible starts false, so this first pass notifies only if the first derived value is
        // true; no outside listener can be registered yet at this point.
        updateVisibility();
    }

    void updateVisibility() {
        AbstractHeatmapType currentHeatmapType = (AbstractHeatmapType) heatmapSystem.getTypeSelection().getSelectedObject();
        boolean contourVisible = currentDisplaySettings.isContourVisible(currentHeatmapType.getName(), currentHeatmapType.isContoursEnabledByDefault());
        // Comparing against the cached value suppresses notifications for unchanged results, e.g.
        // a display-settings update that concerns another type.
        if (isVisible != contourVisible) {
            isVisible = contourVisible;
            updateSupport.stateUpdated();
        }
    }

    @Override
    public void setContoursVisible(boolean b) {
        // Writes under the selected type's name, then re-derives, so listeners learn of the change
        // by the same path as outside updates.
        currentDisplaySettings.setContourVisible(heatmapSystem.getTypeSelection().getSelectedObject().getName(), b);
        updateVisibility();
    }

    @Override
    public boolean isContoursVisible() {
        return isVisible;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
}
