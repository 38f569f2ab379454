package com.sellenia.visualization.rf;

/**
 * Turns a location's normalized score into the state the location RF heatmap shows.
 */
public interface LocationRFAreaStateViewer {

    LocationRFMetricState getState(double normalizedLocationScore);
}
