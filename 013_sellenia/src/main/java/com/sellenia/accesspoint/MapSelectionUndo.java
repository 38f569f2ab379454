/*
 * Undoable selection change: undo restores the map that was selected before, and redo selects the
 * newly chosen one, both through the owner's map selection.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;

class MapSelectionUndo implements Undoable {

  final Map redoMap;
  final Map undoMap;
  final DefaultMapService owner;

  MapSelectionUndo(DefaultMapService owner, Map redoMap, Map undoMap) {
    this.owner = owner;
    this.redoMap = redoMap;
    this.undoMap = undoMap;
  }

  @Override
  public void redo() {
    owner.mapSelection.select(redoMap);
  }

  @Override
  public void undo() {
    owner.mapSelection.select(undoMap);
  }

}
