/*
 * Inspector section that loads the FXML table and chooses what it shows: the area summary or a
 * point-based model for an inspected position. It caches the last level-area list and summary
 * model. setNewSummaryModelFrom rebuilds the summary on each call. setNewPointModelFor switches to
 * the point view, or back to the cached summary when the position is cleared. Every model goes to
 * the controller created by getNode, which the constructor runs before any setModel call can reach
 * it.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSectionView;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;

import java.io.IOException;
import java.net.URL;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import org.slf4j.LoggerFactory;

public class NetworkIssuesView extends InspectorSectionView {

	/**
	 * Lets clearing the inspected point restore the summary without rebuilding it.
	 */
	private final ObjectProperty<NetworkIssuesSummaryModel> cachedNetworkIssuesSummaryModel = new SimpleObjectProperty<>();
	private final ObjectProperty<LevelAreaList> cachedLevelAreaList = new SimpleObjectProperty<>();

	private final QuickFrequencyBandFilterModel bandSelectionModel;

	private NetworkIssuesController controller;

	/**
	 * Null while no point is inspected; it is kept so summary refreshes can re-show the point
	 * instead.
	 */
	private Position currentlyInspectedPosition;

	public NetworkIssuesView(QuickFrequencyBandFilterModel bandSelectionModel) {
		super(null);
		this.bandSelectionModel = bandSelectionModel;
		// Loading the node here also assigns controller, which setModel depends on.
		setContent(getNode());
	}

	/**
	 * Each call loads a fresh node and replaces controller, so later models go only to the newest
	 * table.
	 */
	public Node getNode() {
		FXMLLoader loader = new FXMLLoader();
		URL location = NetworkIssuesView.class.getResource("NetworkIssuesView.fxml");
		loader.setLocation(location);

		try {
			Node node = loader.load();
			controller = loader.getController();
			return node;
		} catch (IOException e) {
			LoggerFactory.getLogger(getClass()).error("Could not load " + location);
			// A load failure is wrapped unchecked, so the constructor itself fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void clear() {
		// Nothing to do here.
	}

	@Override
	public void bandChanged() {

	}

	public void setNewSummaryModelFrom(LevelAreaList levelAreaList, HeatmapSystem heatmapSystem, UserDefinedAreaSelectionService userDefinedAreaSelectionService) {
		// Cached first, so the point lookup below reads the new list.
		cachedLevelAreaList.set(levelAreaList);

		// While a point on the active map is inspected, its rows are refreshed instead. The cached
		// summary is rebuilt but not shown in this call.
		if (currentlyInspectedPosition != null && currentlyInspectedPosition.getMap()
																			 .equals(heatmapSystem.getActiveMap())) {

			cachedNetworkIssuesSummaryModel.set(
				NetworkIssuesSummaryModel.createFromLevelAreaList(levelAreaList, userDefinedAreaSelectionService, bandSelectionModel.get().getBands()));
			// The point model is rebuilt from the list just cached, using the currently selected
			// bands.
			setNewPointModelFor(currentlyInspectedPosition);
			return;
		}

		cachedNetworkIssuesSummaryModel.set(
			NetworkIssuesSummaryModel.createFromLevelAreaList(levelAreaList, userDefinedAreaSelectionService, bandSelectionModel.get()
																																											 .getBands()));
		setSummaryModelFromCache();
	}

	public void setNewPointModelFor(Position position) {
		// Stored before any check, so a point without data is still re-inspected on the next
		// summary refresh.
		this.currentlyInspectedPosition = position;
		if (position == null) {
			setSummaryModelFromCache();
			return;
		}

		// Without data the table keeps whatever model it showed before.
		if (isDataAvailable()) {
			ID mapId = position.getMap()
												 .getId();
			// Looks up the detailed value at the point's coordinates on that map.
			DetailedVisualizationValue detailedVisualizationValue = cachedLevelAreaList.get()
																																								 .getDetailedInfoModel()
																																								 .getDetailedValueFor(mapId.toUuid(), position.getPoint()
																																																															.getX(), position.getPoint()
																																																																							 .getY());
			// A point with no network-health value leaves the current model in place.
			if (detailedVisualizationValue == null || !(detailedVisualizationValue instanceof NetworkHealthDetailedVisualizationValue)) {
				return;
			}
			NetworkHealthDetailedVisualizationValue value = (NetworkHealthDetailedVisualizationValue) detailedVisualizationValue;
			setModel(new PointBasedNetworkIssuesModel(value, bandSelectionModel.get()
																			 .getBands()));
		}
	}

	private boolean isDataAvailable() {
		// Null before the first summary call, and LevelAreaList.EMPTY both count as having no
		// data.
		return cachedLevelAreaList.get() != null &&
			!cachedLevelAreaList.get()
													.equals(LevelAreaList.EMPTY);
	}

	private void setSummaryModelFromCache() {
		// Nothing is shown until a summary has been built at least once.
		if (cachedNetworkIssuesSummaryModel.get() != null) {
			setModel(cachedNetworkIssuesSummaryModel.get());
		}
	}

	public void setModel(NetworkIssuesModel model) {
		// The controller applies the model through JavaFXUtil.runLaterInJfxThread.
		controller.setModel(model);
	}
}
