/*
 * Represents one survey bookmark as a point candidate and produces the SurveyBookmarkHandle for
 * it. The repository and inspector are held only to hand on to the handle. The position is read
 * from the bookmark on demand. Equality and hash depend on the bookmark alone, so candidates built
 * at different times for the same bookmark are interchangeable.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.map.Position;

public class SurveyBookmarkHandleCandidate extends PointHandleCandidate {

    /**
     * A fixed value of 10, reported by extraThreshold for every bookmark candidate.
     */
    private static final double EXTRA_SNAP_THRESHOLD = 10;
    private final SurveyBookmark surveyBookmark;
    private final CustomNoteRepository customNoteRepository;
    private final SurveyInspector surveyInspector;

    /**
     * The repository and the bookmark must be non-null, and the IllegalArgumentException names
     * whichever one is missing. The inspector may be null and is passed on unchecked.
     */
    public SurveyBookmarkHandleCandidate(CustomNoteRepository customNoteRepository,
            SurveyBookmark surveyBookmark, SurveyInspector surveyInspector) {
        if ( customNoteRepository == null ) {
            throw new IllegalArgumentException("customNoteRepository: null");
        }
        if ( surveyBookmark == null ) {
            throw new IllegalArgumentException("surveyBookmark: null");
        }
        this.customNoteRepository = customNoteRepository;
        this.surveyBookmark = surveyBookmark;
        this.surveyInspector = surveyInspector;
    }


    @Override
    public Handle createHandle() {

        // Passes this candidate into the handle, which uses it for its position and for its own
        // equality. A new handle is created on each call.
        return new SurveyBookmarkHandle(customNoteRepository, surveyBookmark, this, surveyInspector);
    }

    @Override
    public Position getPosition() {
        return surveyBookmark.getPosition();
    }

    @Override
    public double extraThreshold() {
        return EXTRA_SNAP_THRESHOLD;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the bookmark, so it agrees with equals; the repository and inspector
        // do not affect identity.
        result = prime * result + ((surveyBookmark == null) ? 0 : surveyBookmark.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        SurveyBookmarkHandleCandidate other = (SurveyBookmarkHandleCandidate) obj;
        if ( surveyBookmark == null ) {
            if ( other.surveyBookmark != null ) {
                return false;
            }
        } else if ( !surveyBookmark.equals(other.surveyBookmark) ) {
            return false;
        }
        return true;
    }

}
