/*
 * Supplies an empty BorderPane as the selection view and ignores the command history it receives.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class DummyWallTypeSelectionViewFactory implements
		IWallTypeSelectionViewFactory {

	@Override
	public Pane create(CommandHistory commandExecutor) {
		return new BorderPane();
	}
}
