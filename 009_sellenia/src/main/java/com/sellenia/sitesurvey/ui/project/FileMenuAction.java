/*
 * Supplies the localized name under FileMenuAction.Name for the menu that FileMenuUI builds from
 * this action with ActionUtils.createMenu.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileMenuAction extends BaseAction {

	public FileMenuAction() {
	    super(Messages.getString("FileMenuAction.Name"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return null;
    }
}
