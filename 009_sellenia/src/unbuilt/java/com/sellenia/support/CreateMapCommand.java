/*
 * Undoable command that creates a map from a MapCreationTask's settings, reports the outcome to
 * the task's callback, and on undo deletes the map and selects a fallback.
 */
package com.sellenia.support;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;

class CreateMapCommand implements Command {

	final MapCreationTask creator;
	Map map;

	CreateMapCommand(final MapCreationTask mapCreationTask) {
		this.creator = mapCreationTask;
	}

	@Override
	public void undo() {
		// The fallback is looked up first, before the map is deleted.
		final Map newMap = creator.mapStore.getFallbackMap(map);
		creator.mapStore.mapDeletionService.deleteMap(map);
		creator.mapStore.activeMapSelection.select(newMap);
	}

	@Override
	public void redo() {
		// Redo re-adds the same Map instance that execute created instead of building a new one.
		creator.mapStore.mapRepository.add(map);
		creator.mapStore.activeMapSelection.select(map);
	}

	@Override
	public boolean isRedoable() {
		return true;
	}

	@Override
	public void execute() {
		try {
                    
			map = creator.mapStore.createMap(creator.mapName, creator.scale, creator.imageResource);
			creator.mapCallback.onSuccess(Collections.singleton(map));
		} catch (final Exception e) {
			// Any failure goes to onFailure, and the map field is not updated.
			creator.mapCallback.onFailure(e);
		}
	}

}
