/*
 * Builds the map toolbar row for one workspace from a list of tool selections and refreshes the
 * options panel beside it whenever the current tool changes. The constructor creates the row
 * through MapToolBarUI, appends an options panel, then calls update with the context's tool.
 * update rebuilds that panel and, in the design workspace, also drives the shared settings panel.
 * The controller remembers the last tool from its own list and hands it back from
 * getNextActiveTool when a tool from another toolbar is passed in.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.map.MapToolBarUI;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;
import com.sellenia.support.WorkSpace;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ToolBarController {

	private static final Insets SEPARATOR_PADDING = new Insets(0.0, 5.0, 0.0, 5.0);
	public static final double OPTIONS_HBOX_SPACING = 10;
	public static final double OPTIONS_COMBOBOX_MAX_WIDTH = 234;
	public static final double OPTIONS_WIDE_COMBOBOX_MAX_WIDTH = 325.0;

	private final WorkSpace workSpace;
	private final ToolContext toolContext;
	private final List<ToolSelect> availableTools;
	private final HBox toolBar;
	private final SimpleObjectProperty<Tool> currentToolProperty = new SimpleObjectProperty<>();
	private final boolean replaceToolsWithInfo;
	private MapToolBarUI toolBarUI;
	private HBox toolOptionsPanel;

	public ToolBarController(WorkSpace workSpace, ToolContext toolContext, ToolSystem toolSystem,
			List<ToolSelect> availableTools, boolean replaceToolsWithInfo) {
		this.workSpace = workSpace;
		this.toolContext = toolContext;
		this.availableTools = availableTools;
		this.replaceToolsWithInfo = replaceToolsWithInfo;
		// The first tool in the list becomes the initial remembered tool, so the list must not be
		// empty or get(0) throws.
		currentToolProperty.set(availableTools.get(0).getTool());
		toolBar = createToolRow(toolSystem);
		HBox.setHgrow(toolBar, Priority.SOMETIMES);
		// This call must come after createToolRow, because update's deferred body uses toolBarUI
		// and toolOptionsPanel, which are set there.
		update(toolContext.getTool());
	}

	public boolean shouldShowInfoInsteadOfTools() {
		return replaceToolsWithInfo;
	}

	private HBox createToolRow(ToolSystem toolSystem) {
		toolBarUI = new MapToolBarUI(availableTools, WorkSpace.DESIGN.equals(workSpace));
		HBox toolBar = toolBarUI.getToolBar();
		toolBar.setOnMouseClicked(
			mouseEvent -> toolSystem.showDisabledNoticeIfApplicable(mouseEvent.getPickResult().getIntersectedNode()));
		toolOptionsPanel = new HBox();
		toolOptionsPanel.setAlignment(Pos.CENTER_LEFT);
		toolBar.getChildren().add(toolOptionsPanel);
		return toolBar;
	}

	public void update(Tool currentTool) {
		if (toolContext.isCropTool()) {
			// Leave the toolbar contents untouched while the crop tool is active
			return;
		}
		// Only the crop check runs on the calling thread. Everything else goes through
		// JavaFXUtil.runLaterInJfxThread and uses the currentTool captured when update was called.
		JavaFXUtil.runLaterInJfxThread(() -> {
			updateToolSelection();
			toolOptionsPanel.getChildren().clear();

			boolean editTool = currentTool instanceof EditTool;

			// Edit tools get no leading separator, which is why the size check below treats them
			// separately.
			if (!editTool) {
				Separator toolbarSeparator = createToolbarSeparator();
				toolOptionsPanel.getChildren().add(toolbarSeparator);
			}

			SettingsPanelController settingsPanelController = SettingsPanelController.INSTANCE;
			
			currentTool.getCompactOptionsNode(settingsPanelController).ifPresent(node -> {
				if (!toolOptionsPanel.getChildren().contains(node)) {
					toolOptionsPanel.getChildren().add(node);
				}
			});

			// Only the design workspace touches the shared settings panel: a comprehensive options
			// node is shown there, and a null node closes the panel.
			if (WorkSpace.DESIGN.equals(workSpace)) {
				Node comprehensiveOptionsNode = currentTool.getComprehensiveOptionsNode(settingsPanelController.closeSettingsNodeListener());
				if (comprehensiveOptionsNode != null) {
					settingsPanelController.showSettingsNode(comprehensiveOptionsNode);
				} else {
					settingsPanelController.closeSettings();
				}
			}


			// For other tools the panel counts as filled only when it holds more than the lone
			// separator; for example, a separator plus one compact node gives size 2. An edit tool
			// passes with any content, even none.
			if (toolOptionsPanel.getChildren().size() > 1 || editTool) {
				toolBar.getChildren().add(toolOptionsPanel);
			}
		});
	}

	private void updateToolSelection() {
		toolBarUI.updateTools();
	}

	public static Separator createToolbarSeparator() {
		Separator separator = new Separator(Orientation.VERTICAL);
		separator.setPadding(SEPARATOR_PADDING);
		return separator;
	}

	public WorkSpace getWorkSpace() {
		return workSpace;
	}

	public HBox getToolbar() {
		return toolBar;
	}

	public boolean isMyTool(Tool tool) {
		for (ToolSelect toolSelect : availableTools) {
			if (toolSelect.hasTool(tool)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A tool outside this toolbar's list leaves the remembered tool unchanged, so the remembered
	 * tool is returned instead of the one passed in.
	 */
	public Tool getNextActiveTool(Tool tool) {
		// NullTool is passed through; tools of this toolbar are remembered as current
		if (NullTool.getInstance().equals(tool)) {
			return tool;
		}

		if (isMyTool(tool)) {
			currentToolProperty.set(tool);
		}

		return getCurrentTool();
	}

	public Tool getCurrentTool() {
		return currentToolProperty.get();
	}

}
