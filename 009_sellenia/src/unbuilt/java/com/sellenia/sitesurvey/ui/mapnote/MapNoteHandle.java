/*
 * Wraps one map note as a draggable, deletable handle. Moving rewrites the note's position on its
 * current map, deletion yields a command that removes the note through the remover, and
 * batch-change calls are passed on to the note's context. The handle reports the position of the
 * candidate that created it. Two handles are equal when they share both the note and the
 * candidate.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class MapNoteHandle extends AbstractHandle {

    final MapNoteContainer pictureNote;
    final MapNoteRemover mapNoteService;

    private final MapNoteHandleCandidate mapNoteHandleCandidate;
    
    public MapNoteHandle(MapNoteRemover mapNoteService, MapNoteContainer pictureNote, MapNoteHandleCandidate mapNoteHandleCandidate) {
        this.mapNoteService = mapNoteService;
        this.pictureNote = pictureNote;
        this.mapNoteHandleCandidate = mapNoteHandleCandidate;
    }

    @Override
    public void moveTo(Point<Double> newPoint) {
        // createPositionOnSameMap keeps the note on its map; only the point changes.
        this.pictureNote.setPosition(this.pictureNote.getPosition().createPositionOnSameMap(newPoint));
    }
    
    @Override
    public Command delete() {
        // The note is removed only when the command is executed, not when it is created, so
        // building the command has no effect on its own.
        return new AbstractCommand() {
            
            @Override
            public void redo() { }

            @Override
            public void execute() throws CommandException {
                mapNoteService.removeNote(pictureNote);
            }

            @Override
            public void undo() { }
        };
    }

    @Override
    public Position getPosition() {
        // Reads through the candidate, which returns the same note's position, so it reflects
        // moves made by moveTo.
        return this.mapNoteHandleCandidate.getPosition();
    }
    
    public MapNoteContainer getPictureNote() {
        return pictureNote;
    }
    
    @Override
    public double getDragThreshold() {
        // With a selection threshold of 20 this is 15, the same minimum reach the candidate uses
        // for hit testing.
        return MapNoteHandleCandidate.SELECTION_THRESHOLD * 0.75;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null-tolerant: a null field adds 0. This must stay consistent with equals, which
        // compares the same two fields.
        result = prime * result + (pictureNote == null ? 0 : pictureNote.hashCode());
        result = prime * result + (mapNoteHandleCandidate == null ? 0 : mapNoteHandleCandidate.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapNoteHandle other = (MapNoteHandle) obj;
        if (pictureNote == null) {
            if (other.pictureNote != null)
                return false;
        }
        else if (!pictureNote.equals(other.pictureNote))
            return false;
        if (mapNoteHandleCandidate == null) {
            if (other.mapNoteHandleCandidate != null)
                return false;
        }
        else if (!mapNoteHandleCandidate.equals(other.mapNoteHandleCandidate))
            return false;
        return true;
    }

    @Override
    public void incrementBatchChange() {
        this.pictureNote.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        this.pictureNote.getContext().decrementBatchChange();
    }

}
