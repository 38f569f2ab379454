/*
 * Connects the statistics toggle button, which shows a 26-pixel icon, to a drop-down panel that
 * holds the statistics view. The panel's update listener, and heatmap readiness while the panel is
 * showing, both refresh the view from the heatmap system. Button availability is checked when the
 * controller is built, when the type selection changes and when a visualization becomes ready.
 * calculateStatistics asks the heatmap system to summarize every map in the repository for the
 * selected type.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;

import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class DefaultVisualizationStatisticsController implements VisualizationStatisticsController {

	private final VisualizationStatisticsPanelController dropDownPanelController;
	private final VisualizationStatisticsView statsView;
	private final ToggleButton button;
	private final HeatmapSystem heatmapSystem;
	private final MapRepository mapRepository;

	public DefaultVisualizationStatisticsController(HeatmapSystem heatmapSystem, MapRepository mapRepository, AnalyticsHandler analyticsHandler) {
		this.heatmapSystem = heatmapSystem;
		this.mapRepository = mapRepository;
		Image iconAsJfxImage = IconManager.getIconAsJfxImage("visualization-statistics.png");
		ImageView logo = new ImageView(iconAsJfxImage);
		int iconWidth = 26;
		logo.setFitWidth(iconWidth);
		logo.setFitHeight(iconWidth);
		button = new ToggleButton(null, logo);
		statsView = VisualizationStatisticsView.create();
		// The panel controller calls this listener, which redraws the view from the current
		// heatmap data.
		UpdateListener updateListener = () -> statsView.updateForHeatmap(heatmapSystem);
		dropDownPanelController = new VisualizationStatisticsPanelController(button, statsView.getPane(), updateListener, analyticsHandler);
		// The view is refreshed on readiness only while its panel is open.
		heatmapSystem.addVisualizationReadyListener(() -> {
			if (dropDownPanelController.isShowing()) {
				statsView.updateForHeatmap(heatmapSystem);
			}
		});
		heatmapSystem.getTypeSelection().addSelectionUpdateListener(() -> checkStatisticsCalculationAvailableState());
		heatmapSystem.addVisualizationReadyListener(() -> checkStatisticsCalculationAvailableState());
		// Sets the initial button state before any listener fires.
		checkStatisticsCalculationAvailableState();
	}

	private void checkStatisticsCalculationAvailableState() {
		HeatmapType selectedType = heatmapSystem.getTypeSelection().getSelectedObject();
		// Statistics are offered only when one or no area is selected, the selected type supports
		// them and map statistics exist. Each check runs only if the one before passed.
		boolean available = heatmapSystem.getAreaSelectionProvider().getSelectedAreasOrLargest().size() > 1 ? false : true;
		if (available) {
			available = new VisualizationPropertyHelper(selectedType).supportVisualizationStatistics();
		}
		if (available) {
			if (heatmapSystem.getHeatmapStatisticsPublisher().getStatistics().getMapStatistics().isEmpty()) {
				available = false;
			}
		}
		if (available) {
			// Button state is changed on the JavaFX thread, because listeners may call this from
			// other threads.
			JavaFXUtil.runLaterInJfxThread(() -> button.setDisable(false));
		} else {
			JavaFXUtil.runLaterInJfxThread(() -> button.setDisable(true));
			// Hides the panel whenever statistics become unavailable, so stale content is not left
			// open.
			dropDownPanelController.hidePanel();
		}
	}

	public ToggleButton getStatisticsViewButton() {
		return button;
	}

	public void calculateStatistics() {
		// Every map in the repository is summarized, not just the current one.
		List listAll = mapRepository.listAll();
		heatmapSystem.calculateVisualizationSummaryForMaps(listAll, heatmapSystem.getTypeSelection().getSelectedObject());

	}

	public void cleanup() {
		statsView.cleanup();
	}

	public void hideView() {
		dropDownPanelController.hidePanel();
	}

}
