package com.sellenia.ui.tool;

/**
 * A visualization control that does nothing, for tools and commands that have no visualization to
 * control. Use the shared INSTANCE.
 */
public class NullVisualizationControl implements VisualizationControl {

    public static final NullVisualizationControl INSTANCE = new NullVisualizationControl();

    @Override
    public void setShouldBlockVisualizationUpdates(boolean block) {
    }

    @Override
    public void setShouldBlockVisualizationUpdatesForNoChanges(boolean block) {
    }

    @Override
    public void fireVisualizationChanged() {
    }
}
