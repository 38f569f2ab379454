/*
 * Deletes map notes whose position lies inside a given map: findMapNotes filters all map notes
 * from the repository by Map.includes, and removeMapNotes removes each match through removeNote.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.survey.model.map.Map;

import java.util.List;
import java.util.stream.Collectors;

public class MapNoteRemover {
	
	private final NoteContainerRepository repository;

	public MapNoteRemover(NoteContainerRepository repository) {
		this.repository = repository;
	}
	
	public NoteContainerRepository getRepository() {
		return repository;
	}
	
	public void removeNote(MapNoteContainer container) {
		repository.remove(container);
	}

	public void removeMapNotes(Map map) {
		for (MapNoteContainer note : findMapNotes(map)) {
			removeNote(note);
		}
	}
	
	public List<MapNoteContainer> findMapNotes(Map map) {
		// Matches are collected into a new list first, so the removal loop walks that list and not
		// the repository's collection.
		return repository.getAllMapNotes().stream()
				.filter((MapNoteContainer note) -> map.includes(note.getPosition()))
				.collect(Collectors.toList());
	}
	
	
}
