/*
 * Creates a type selection pane tied to the given command history.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.CommandHistory;

import javafx.scene.layout.Pane;

public interface IAttenuationAreaTypeSelectionViewFactory {
    Pane create(CommandHistory commandExecutor);
}
