/*
 * Finds and removes picture notes by map, counting a note as on the map when the map includes its
 * position.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.survey.model.map.Map;

import java.util.List;
import java.util.stream.Collectors;

public class PictureNoteManager {

    private final CustomNoteRepository noteRepository;

    public PictureNoteManager(CustomNoteRepository noteRepository) {
        super();
        this.noteRepository = noteRepository;
    }

    public CustomNoteRepository getNoteRepository() {
        return noteRepository;
    }

    public void removeNote(PictureNote pictureNote) {
        noteRepository.remove(pictureNote);
    }

    public void removeNotesOnMap(Map map) {
        // findNotesOnMap returns a new list, so removing notes from the repository during this
        // loop does not disturb the iteration.
        for(PictureNote note : findNotesOnMap(map)) {
            removeNote(note);
        }
    }

    public List<PictureNote> findNotesOnMap(Map map) {
        // Scans every picture note in the repository; an empty repository gives an empty list.
        return noteRepository.getAllPictureNotes().stream()
                .filter(note -> map.includes(note.getPosition()))
                .collect(Collectors.toList());
    }
    
}
