/*
 * Lets callers block visualization updates, block no-change updates, or fire a change.
 */
package com.sellenia.ui.tool;

public interface VisualizationControl {
    void setShouldBlockVisualizationUpdates(boolean block);
    void setShouldBlockVisualizationUpdatesForNoChanges(boolean block);
    void fireVisualizationChanged();
}
