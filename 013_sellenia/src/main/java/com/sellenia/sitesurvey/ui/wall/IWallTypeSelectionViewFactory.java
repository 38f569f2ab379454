/*
 * Creates the pane handed to the wall tool, receiving the command history that the tool also uses.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;

import javafx.scene.layout.Pane;

public interface IWallTypeSelectionViewFactory {

	Pane create(CommandHistory commandExecutor);
}
