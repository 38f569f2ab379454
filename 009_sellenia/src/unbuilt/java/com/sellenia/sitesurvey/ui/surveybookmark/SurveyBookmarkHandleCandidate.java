/*
 * Point candidate that stands for one survey bookmark when handles are searched for. The candidate
 * reads its position live from the bookmark, widens the snap threshold by a fixed extra, and
 * builds the matching handle on demand.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.map.Position;

public class SurveyBookmarkHandleCandidate extends PointHandleCandidate {

    /**
     * Returned by extraThreshold. The base candidate type decides how it adds to snapping.
     */
    private static final double EXTRA_SNAP_THRESHOLD = 10.0;

    private final SurveyBookmark surveyBookmark;
    private final NoteContainerRepository noteContainerRepository;
    private final SurveyInspector surveyInspector;

    public SurveyBookmarkHandleCandidate(final NoteContainerRepository noteContainerRepository,
                                         final SurveyBookmark surveyBookmark,
                                         final SurveyInspector surveyInspector) {
        // Repository and bookmark must not be null. The survey inspector is not checked and is
        // passed on to the handle as given.
        if (noteContainerRepository == null) {
            throw new IllegalArgumentException("customNoteRepository: null");
        }
        if (surveyBookmark == null) {
            throw new IllegalArgumentException("surveyBookmark: null");
        }
        this.noteContainerRepository = noteContainerRepository;
        this.surveyBookmark = surveyBookmark;
        this.surveyInspector = surveyInspector;
    }

    @Override
    public Handle createHandle() {
        // Passes this as the candidate so the new handle takes its position and its equality from
        // this candidate.
        return new SurveyBookmarkHandle(noteContainerRepository, surveyBookmark, this, surveyInspector);
    }

    @Override
    public Position getPosition() {
        return surveyBookmark.getPosition();
    }

    @Override
    public double extraThreshold() {
        return EXTRA_SNAP_THRESHOLD;
    }

    /**
     * Equality uses the bookmark only. The policy creates new candidates on every query, so this
     * is what lets candidates, and in turn their handles, from separate queries for the same
     * bookmark compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((surveyBookmark == null) ? 0 : surveyBookmark.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SurveyBookmarkHandleCandidate other = (SurveyBookmarkHandleCandidate) obj;
        if (surveyBookmark == null) {
            if (other.surveyBookmark != null) {
                return false;
            }
        } else if (!surveyBookmark.equals(other.surveyBookmark)) {
            return false;
        }
        return true;
    }
}
