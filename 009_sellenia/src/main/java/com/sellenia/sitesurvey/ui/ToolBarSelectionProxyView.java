/*
 * Shows one toggle button per tool selection in a centred row and keeps the selected button in
 * step with the tool context. Clicking a button sets the context's tool through the shared
 * toolContext field. updateSelection works the other way: it reads the context and selects the
 * matching button.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class ToolBarSelectionProxyView {

	private static final double TOOLBAR_GAP = 10.0;

	private final HBox selectionBox;
	private final ToggleGroup selectionButtons = new ToggleGroup();
	/**
	 * Package-visible so that each ToolSelectionProxyButton can push its tool into the context
	 * when clicked.
	 */
	final ToolContext toolContext;

	public ToolBarSelectionProxyView(ToolContext toolContext, List<ToolSelect> toolSelects) {
		this.toolContext = toolContext;
		selectionBox = createSelectionBox();
		for (ToolSelect toolSelect : toolSelects) {
			ToolSelectionProxyButton button = new ToolSelectionProxyButton(this, toolSelect.getTool());
			// Putting every button in one ToggleGroup makes them mutually exclusive.
			// updateSelection casts each toggle back to ToolSelectionProxyButton, which holds
			// because only this loop adds toggles.
			selectionButtons.getToggles().add(button);
			selectionBox.getChildren().add(button);
		}
	}

	private HBox createSelectionBox() {
		HBox box = new HBox(TOOLBAR_GAP);
		box.setAlignment(Pos.CENTER);
		return box;
	}

	public HBox getComponent() {
		return selectionBox;
	}

	public void updateSelection() {
		Tool currentTool = toolContext.getTool();
		for (Toggle selectionButton : selectionButtons.getToggles()) {
			ToolSelectionProxyButton button = (ToolSelectionProxyButton) selectionButton;
			if (button.getTool().equals(currentTool)) {
				button.updateSelected();
			}
		}
	}
}
