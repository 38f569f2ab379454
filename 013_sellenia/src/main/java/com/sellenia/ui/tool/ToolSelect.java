/*
 * Describes a toolbar entry that pairs a tool with its display node, and shares inline JavaFX CSS
 * background styles for its default, hover and selected looks.
 */
package com.sellenia.ui.tool;

import com.sellenia.commons.graphics.ColorUtils;

import javafx.scene.Node;

public interface ToolSelect {
	String DEFAULT_BACKGROUND_COLOR = "-fx-background-color: transparent";
	String HOVER_BACKGROUND_COLOR = "-fx-background-color: #d8e6f2";
	String SELECTED_BACKGROUND_COLOR = "-fx-background-color: " + ColorUtils.TOOLBAR_SELECTED_COLOR;

	void select();

	Tool getTool();

	Node getNode();

	boolean hasTool(Tool tool);
}
