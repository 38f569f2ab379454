/*
 * Supplies a statistics view toggle button and starts statistics calculation.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import javafx.scene.control.ToggleButton;

public interface VisualizationStatisticsController {

	ToggleButton getStatisticsViewButton();

	void calculateStatistics();
}
