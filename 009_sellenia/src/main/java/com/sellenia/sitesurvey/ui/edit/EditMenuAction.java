/*
 * Supplies the localized Edit menu label and passes the application-locked property from the
 * helper to the base action; it returns no event handler of its own.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EditMenuAction extends DisableableAction {

    public EditMenuAction(DisableableActionHelper helper) {
        super(Messages.getString("EditMenuAction.Name"),
                helper.applicationLockedProperty());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return null;
    }

}
