/*
 * Reverses a map removal at the selection level: undo selects the removed map again and redo
 * selects the replacement map chosen at deletion.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Map;

class MapDeletionUndo implements Undoable {

  final Map redoMap;
  final Map undoMap;
  final DefaultMapService owner;

  MapDeletionUndo(DefaultMapService owner, Map redoMap, Map undoMap){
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
