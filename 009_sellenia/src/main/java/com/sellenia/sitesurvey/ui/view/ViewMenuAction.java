/*
 * Defines the action that titles the View menu: it carries a localized name and long text, and the
 * shared helper supplies the condition it passes to the superclass.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewMenuAction extends DisableableAction {

    public ViewMenuAction(DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("ViewMenuAction.Name"), disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        setLongText(Messages.getString("ViewMenuAction.LongDescription"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Returns null, so this action adds no handler of its own.
        return null;
    }
}
