/*
 * Returns an empty pane and ignores the command history, giving callers a placeholder with no type
 * editor.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.CommandHistory;

import javafx.scene.layout.Pane;

public class DummyAttenuationAreaTypeSelectionViewFactory implements IAttenuationAreaTypeSelectionViewFactory {

    @Override
    public Pane create(CommandHistory commandExecutor) {
        return new Pane();
    }
}
