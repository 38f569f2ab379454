/*
 * Undo step recorded by removeActiveMap: undo selects previousMap and redo selects map. Both
 * change only the active selection, not the map repository.
 */
package com.sellenia.support;

import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;

class DeleteMapUndoable implements Undoable {
    final Map map;
    final Map previousMap;
    final MapImportService owner;

    DeleteMapUndoable(MapImportService owner, Map map, Map previousMap) {
        this.owner = owner;
        this.map = map;
        this.previousMap = previousMap;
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
