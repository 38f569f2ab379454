/*
 * Builds a horizontal row of radio-style buttons, one per WorkSpace constant, grouped in one
 * ToggleGroup so a single one is selected. Selection requests go through the JavaFX thread and
 * only change the toggle when it differs, while disableButtons and enableButtons switch all
 * buttons together.
 */
package com.sellenia.support;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class WorkspaceToggleBar {
	/**
	 * 10 px spacing between buttons.
	 */
	private final HBox container = new HBox(10);
	private final ToggleGroup toggleGroup = new ToggleGroup();
	private final HashSet<WorkspaceToggleButton> buttons = new HashSet<>();
	private final Label rightLabel;
	private final Label leftLabel;

	public WorkspaceToggleBar() {
		for (WorkSpace workspace : WorkSpace.values()) {
			addButton(workspace);
		}
		// Goes through selectWorkspace, so the default selection takes effect on the JavaFX
		// thread.
		selectWorkspace(WorkSpace.defaultWorkspace());

		container.setAlignment(Pos.CENTER);

		rightLabel = createDemoLabel(true);
		leftLabel = createDemoLabel(false);

	}

	private void addButton(WorkSpace value) {
		WorkspaceToggleButton button = new WorkspaceToggleButton(this, value);
		toggleGroup.getToggles().add(button);
		buttons.add(button);
		container.getChildren().add(button);
	}

	private Label createDemoLabel(boolean isRight) {
		Label label = new Label("- DEMO -");
		JavaFXStyle.styleLabel(label, "font-color-primary-accent", "font-size-18");
		// Insets run top, right, bottom, left: the right label gets 50 px on its right, the left
		// label 50 px on its left.
		label.setPadding(new Insets(0, isRight ? 50 : 0, 0, isRight ? 0 : 50));
		return label;
	}

	public ToggleGroup getToggleGroup() {
		return toggleGroup;
	}

	public HBox getView() {
		return container;
	}

	public WorkSpace getSelectedWorkspace() {
		// The cast holds because addButton puts only WorkspaceToggleButtons in the group; callers
		// need a toggle to be selected.
		WorkspaceToggleButton selected = (WorkspaceToggleButton)toggleGroup.getSelectedToggle();
		return selected.getWorkspace();
	}

	public void selectWorkspace(WorkSpace workspace) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			// The null check comes first so getSelectedWorkspace is only called with a selection;
			// an equal selection is left alone, so the group's listener does not fire again.
			if (toggleGroup.getSelectedToggle() == null || !getSelectedWorkspace().equals(workspace)) {
				toggleGroup.selectToggle(findButton(workspace));
			}
		});
	}

	/**
	 * Linear search over the set; a workspace with no button falls back to the default workspace's
	 * button.
	 */
	private WorkspaceToggleButton findButton(WorkSpace workspace) {
		for (WorkspaceToggleButton button : buttons) {
			if (button.getWorkspace().equals(workspace)) {
				return button;
			}
		}
		return findButton(WorkSpace.defaultWorkspace());
	}

	public void disableButtons() {
		for (RadioButton button : buttons) {
			button.setDisable(true);
		}
	}

	public void enableButtons() {
		for (RadioButton button : buttons) {
			button.setDisable(false);
		}
	}
}
