/*
 * Disabled placeholder item shown when there are no maps. It has no event handler, because a
 * disabled item cannot be fired.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapSelectionNoMapsAction extends BaseAction {

    public MapSelectionNoMapsAction() {
        super(Messages.getString("MapSelectionNoMapsAction.Name"));
        setDisabled(true);
    }
    
    @Override
    public Consumer<ActionEvent> eventHandler() {
        return null;
    }

}
