package com.sellenia.visualization;

/**
 * Told when the value of a visualization switch variable changes; a module whose content changes
 * with it tells the given listener.
 */
public interface SwitchListener {

    void switchValueUpdated(String variableName, VisualizationContentChangedListener listener);
}
