/*
 * Editable handle for one picture note. Moving it rewrites the note's position on the same map,
 * and deleting it yields a command that removes the note through the note manager. Batch-change
 * counting is passed on to the note's context. Its reported position comes from the candidate that
 * created it, and equality and hashing combine the note with that candidate.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class PictureNoteHandle extends AbstractHandle {
    final PictureNote pictureNote;
    final PictureNoteManager pictureNoteService;
    private final PictureNoteHandleCandidate pictureNoteHandleCandidate;

    public PictureNoteHandle(PictureNoteManager pictureNoteService,
            PictureNote pictureNote,
            PictureNoteHandleCandidate pictureNoteHandleCandidate) {
        this.pictureNoteService = pictureNoteService;
        this.pictureNote = pictureNote;
        this.pictureNoteHandleCandidate = pictureNoteHandleCandidate;
    }

    @Override
    public void moveTo(Point<Double> to) {
        Position position = pictureNote.getPosition();

        // Only the point changes; the map is kept from the note's current position.
        pictureNote.setPosition(position.createPositionOnSameMap(to));
    }

    @Override
    public Command delete() {
        // Nothing is removed when delete is called; removal takes place only when the returned
        // command's execute runs.
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                pictureNoteService.removeNote(pictureNote);
            }

            @Override
            public void redo() {

            }

            @Override
            public void undo() {

            }
        };
    }

    @Override
    public Position getPosition() {
        // Reads through the candidate, whose getPosition returns the note's current position, so
        // it reflects a move made by moveTo.
        return pictureNoteHandleCandidate.getPosition();
    }

    public PictureNote getPictureNote() {
        return pictureNote;
    }

    @Override
    public double getDragThreshold() {
        return 15;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mirrors equals: both fields take part, and a null field contributes 0.
        result = prime * result + ((pictureNote == null) ? 0 : pictureNote.hashCode());
        result = prime * result + ((pictureNoteHandleCandidate == null) ? 0 : pictureNoteHandleCandidate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a PictureNoteHandle.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PictureNoteHandle other = (PictureNoteHandle) obj;
        if (pictureNote == null) {
            if (other.pictureNote != null) {
                return false;
            }
        } else if (!pictureNote.equals(other.pictureNote)) {
            return false;
        }
        if (pictureNoteHandleCandidate == null) {
            if (other.pictureNoteHandleCandidate != null) {
                return false;
            }
        } else if (!pictureNoteHandleCandidate.equals(other.pictureNoteHandleCandidate)) {
            return false;
        }
        return true;
    }

    @Override
    public void incrementBatchChange() {
        // Delegates to the note's context; decrementBatchChange below is its counterpart on the
        // same context.
        pictureNote.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        pictureNote.getContext().decrementBatchChange();
    }
}
