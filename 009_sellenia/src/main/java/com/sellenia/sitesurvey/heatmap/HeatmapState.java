/*
 * Holds the active heatmap and the selected visualization mode, each with its own listener list.
 * Setting either value stores it and then notifies that list synchronously on the caller's thread.
 * Copy-on-write lists let listeners add or remove registrations while a notification is still
 * iterating.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HeatmapState {

    private List<UpdateListener> heatmapChangeListeners = new CopyOnWriteArrayList<>();
    private List<UpdateListener> modeChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts as Heatmap.EMPTY rather than null, so the getter returns a value before any heatmap
     * is published.
     */
    private Heatmap activeHeatmap = Heatmap.EMPTY;
    private VisualizationMode selectedVisualizationMode = VisualizationModes.DEFAULT_MODE;

    public Heatmap getActiveHeatmap() {
        return activeHeatmap;
    }

    public void publishNewHeatmap(Heatmap activeHeatmap) {
        this.activeHeatmap = activeHeatmap;
        // Listeners are told even when the same heatmap is published again, because there is no
        // equality check.
        fireStateUpdated(heatmapChangeListeners);
    }

    public VisualizationMode getSelectedVisualizationMode() {
        return selectedVisualizationMode;
    }

    public void setSelectedVisualizationMode(VisualizationMode selectedVisualizationMode) {
        this.selectedVisualizationMode = selectedVisualizationMode;
        fireStateUpdated(modeChangeListeners);
    }

    public void onHeatmapChange(UpdateListener updateListener) {
        heatmapChangeListeners.add(updateListener);
    }

    public void onModeChange(UpdateListener updateListener) {
        modeChangeListeners.add(updateListener);
    }

    public void removeOnHeatmapChange(UpdateListener updateListener) {
        heatmapChangeListeners.remove(updateListener);
    }

    private void fireStateUpdated(List<UpdateListener> listeners) {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }
}
