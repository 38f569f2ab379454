/*
 * Action that makes one map the active map. Its label is the map's name, read once at
 * construction, and firing it passes that map to the shared active map selection.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapSelectAction extends BaseAction {

    private final ActiveMapSelection activeMapSelection;
    private final Map map;

    public MapSelectAction(ActiveMapSelection activeMapSelection, Map map) {
        super(map.getName());
        
        this.activeMapSelection = activeMapSelection;
        this.map = map;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent t) ->
            activeMapSelection.select(map);
    }

    
}
