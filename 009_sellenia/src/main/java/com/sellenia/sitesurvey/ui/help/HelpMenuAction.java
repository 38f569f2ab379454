/*
 * Names the Help menu with a localized label; HelpMenuUI builds the menu from this action and
 * hangs the help items beneath it.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HelpMenuAction extends BaseAction {

    public HelpMenuAction() {
        super(Messages.getString("HelpMenuAction.Name"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return null;
    }
}
