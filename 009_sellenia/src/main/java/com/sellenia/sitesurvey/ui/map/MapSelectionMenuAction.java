/*
 * Action used only to build the parent map selection menu. It gives the localized menu title and
 * the rule for disabling the menu (survey recorder active, crop tool selected or application
 * locked), and its handler does nothing.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapSelectionMenuAction extends DisableableAction {

    public MapSelectionMenuAction(
            DisableableActionHelper disableableAction) {
        super( 
                Messages.getString("MapSelectionMenuAction.Name"),
                disableableAction.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent event) -> {
            // Do nothing.
        };
    }
}
