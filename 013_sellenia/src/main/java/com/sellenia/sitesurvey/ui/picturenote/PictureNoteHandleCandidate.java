/*
 * Hit-test candidate for one picture note, which can create a PictureNoteHandle for that note. The
 * constructor rejects a null note manager or note, and the position is read live from the note.
 * Equality and hashing depend on the note alone, so two candidates built for the same note are
 * equal.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class PictureNoteHandleCandidate extends PointHandleCandidate {
    private final PictureNote pictureNote;
    private final PictureNoteManager pictureNoteService;
    /**
     * Selection radius used in place of the caller's maxDistance in isWithinDistance.
     */
    protected static final double SELECTION_THRESHOLD = 20;

    public PictureNoteHandleCandidate(PictureNoteManager pictureNoteService,
            PictureNote pictureNote) {
        if (pictureNoteService == null) {
            throw new IllegalArgumentException("pictureNoteService: null");
        }

        if (pictureNote == null) {
            throw new IllegalArgumentException("pictureNote: null");
        }

        this.pictureNoteService = pictureNoteService;
        this.pictureNote = pictureNote;
    }

    @Override
    public boolean isWithinDistance(Position position, double maxDistance,
            ScaleTransform presentationScalePixelsPerMeter) {
        // The maxDistance argument is ignored; the fixed threshold of 20 is passed, with the
        // caller's scale, to the position's own distance test.
        return getPosition()
                .isWithinDistance(position, SELECTION_THRESHOLD,
                        presentationScalePixelsPerMeter);
    }

    @Override
    public Handle createHandle() {
        // Passes itself so that the handle's getPosition and equality follow this candidate.
        return new PictureNoteHandle(pictureNoteService,
                pictureNote,
                this);
    }

    @Override
    public Position getPosition() {
        // Read on each call, so a moved note is reported at its new place.
        return pictureNote.getPosition();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pictureNote == null) ? 0 : pictureNote.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        PictureNoteHandleCandidate other = (PictureNoteHandleCandidate) obj;
        if (pictureNote == null) {
            if (other.pictureNote != null) {
                return false;
            }
        } else if (!pictureNote.equals(other.pictureNote)) {
            return false;
        }
        return true;
    }
}
