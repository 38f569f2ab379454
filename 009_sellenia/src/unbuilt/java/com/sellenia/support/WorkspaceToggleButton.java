/*
 * Radio button bound to one WorkSpace, labelled and given a tooltip from that workspace, with its
 * style classes swapped between radio-button and toggle-button through JavaFXStyle.
 */
package com.sellenia.support;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.control.RadioButton;
import javafx.scene.control.Tooltip;

public class WorkspaceToggleButton extends RadioButton {
	private final WorkSpace workspace;

	public WorkspaceToggleButton(WorkspaceToggleBar toggleBarView, WorkSpace value) {
		super(value.getLabel());
		this.workspace = value;
		this.setTooltip(new Tooltip(value.getDescription()));
		JavaFXStyle.replaceWithStyleClass(this.getStyleClass(), "toggle-button", "radio-button");
		JavaFXStyle.styleButton(this, false, "font-size-14");

	}

	public WorkSpace getWorkspace() {
		return workspace;
	}
}
