/*
 * Undo step recorded by selectMap: undo reselects the map that was active before, and redo selects
 * the chosen map again, both through the owner's active selection.
 */
package com.sellenia.support;

import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;

class SelectMapUndoable implements Undoable {
    final Map map;
    final Map previousMap;
    final MapImportService owner;
    SelectMapUndoable(MapImportService menuHandler, Map map, Map oldMap) {
        this.owner = menuHandler;
        this.map = map;
        this.previousMap = oldMap;
    }

    @Override
    public void redo() {
        owner.activeMapSelection.select(map);
    }

    @Override
    public void undo() {
        owner.activeMapSelection.select(previousMap);
    }
}
