package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.visualization.NextGenerationVisualization;

/**
 * Creates the visualization of the heatmap kind with the given name.
 */
public interface VisualizationFactory {

    NextGenerationVisualization createVisualization(String name);
}
