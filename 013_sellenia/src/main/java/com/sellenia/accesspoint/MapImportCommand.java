/*
 * An undoable command that creates a map with no scale from the task's name and image and reports
 * it to the task's callback. Undo deletes the map and selects another one; redo adds the same map
 * back and selects it.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.NullScale;

import java.util.Collections;

class MapImportCommand implements Command {
    final MapImportTask task;
    Map map;

    MapImportCommand(MapImportTask task) {
        this.task = task;
    }

    @Override
    public void undo() {
        // The sibling is looked up before deletion, while the map still exists to be compared
        // against.
        Map sibling = task.service.findOtherMap(map);
        task.service.mapDeletionService.deleteMap(map);
        task.service.mapSelection.select(sibling);
    }

    @Override
    public void redo() {
        task.service.mapRepository.add(map);
        task.service.mapSelection.select(map);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() throws CommandException {
        try {
            map = task.service.createMap(task.name, NullScale.getInstance(), task.image);
            // Any exception goes to the callback rather than being thrown, leaving map unset.
            task.callback.onSuccess(Collections.singleton(map));
        } catch (Exception e) {
            task.callback.onFailure(e);
        }
    }
}
