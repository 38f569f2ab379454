/*
 * Connects a workspace toggle bar with a WorkspaceModel both ways: model changes select the
 * matching toggle, and a toggle selection records analytics events and updates the model. Buttons
 * stay disabled while a selection is handled.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;

import java.security.InvalidParameterException;
import java.util.Map;

import javafx.scene.layout.HBox;

public class WorkspaceSwitcher {
	private final WorkspaceModel workspaceModel;
	private final WorkspaceToggleBar toggleBar;
	private final ReportingHooks analytics;

	/**
	 * Immutable map from Map.of; only these four workspaces pass the selection check, and the
	 * label is the value sent with the analytics pair event.
	 */
	private static final Map<WorkSpace, String> workspaceLabels = Map.of(WorkSpace.DESIGN,
			"Design", WorkSpace.INSPECT, "Inspect", WorkSpace.SURVEY,
			"Survey", WorkSpace.LIVE, "Live");


	public WorkspaceSwitcher(WorkspaceModel model, ReportingHooks analytics) {
		this.workspaceModel = model;
		this.toggleBar = new WorkspaceToggleBar();
		this.analytics = analytics;
		bindToggleListeners();
	}

	public WorkspaceModel getWorkspaceModel() {
		return workspaceModel;
	}

	public HBox getToggleBarView() {
		return toggleBar.getView();
	}

	private void bindToggleListeners() {
		// selectWorkspace defers to the JavaFX thread and leaves an equal selection alone, so a
		// model change started by the toggle does not loop back.
		workspaceModel.addListener(workSpace -> toggleBar.selectWorkspace(workSpace));

		toggleBar.getToggleGroup().selectedToggleProperty().addListener((value, toggle,
																		 toggle1) -> {
			toggleBar.disableButtons();
			WorkSpace workSpace = toggleBar.getSelectedWorkspace();
			if (workspaceLabels.containsKey(workSpace)) {
				String eventName = AnalyticsToolUsage.WORKSPACE_CHANGE.getTypeAsString();
				// The three analytics calls are submitted separately to the AnalyticsExecutor, so
				// they run off the JavaFX thread in an order that executor decides.
				AnalyticsExecutor.getInstance().submit(() -> analytics.onWarning(eventName));
				AnalyticsExecutor.getInstance().submit(() -> analytics.onPair(eventName, workspaceLabels.get(workSpace)));
				AnalyticsExecutor.getInstance().submit(() -> analytics.onInfo(eventName));

				// Skips setWorkspace when the model already holds this workspace, e.g. when the
				// toggle was moved by the model listener.
				if (workspaceModel.getWorkspace() != workSpace) {
					workspaceModel.setWorkspace(workSpace);
				}
			} else {
				throw new InvalidParameterException("ToolUsage type string not implemented");
			}
			toggleBar.enableButtons();
		});
	}
}
