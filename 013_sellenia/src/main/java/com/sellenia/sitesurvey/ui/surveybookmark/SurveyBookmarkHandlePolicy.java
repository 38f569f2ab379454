/*
 * Builds the list of point candidates for survey bookmarks on each query. Each bookmark from the
 * repository with a known position gets a fresh SurveyBookmarkHandleCandidate. Only the candidates
 * the caller's specification accepts are returned, and nothing is cached between calls.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SurveyBookmarkHandlePolicy extends BaseHandlePolicy {

    private final CustomNoteRepository customNoteRepository;
    private final SurveyInspector surveyInspector;

    public SurveyBookmarkHandlePolicy(CustomNoteRepository customNoteRepository,
            SurveyInspector surveyInspector) {
        // Only the repository is required; a null inspector is stored and handed to each
        // candidate.
        if ( customNoteRepository == null ) {
            throw new IllegalArgumentException("customNoteRepository: null");
        }
        this.customNoteRepository = customNoteRepository;
        this.surveyInspector = surveyInspector;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {

        List<PointHandleCandidate> candates = new LinkedList<>();

        for (SurveyBookmark surveyBookmark : customNoteRepository.getAllSurveyBookmarks()) {
            // Bookmarks whose position is unknown are skipped before any candidate is made, so
            // they never become handles.
            if (surveyBookmark.getPosition().isUnknown()) {
                continue;
            }
            final SurveyBookmarkHandleCandidate pointCandidate =
                    new SurveyBookmarkHandleCandidate(customNoteRepository, surveyBookmark, surveyInspector);

            // Filtering comes after creation because the specification tests candidates, not
            // bookmarks.
            if ( specification.matches(pointCandidate) ) {
                candates.add(pointCandidate);
            }
        }

        // Returns an iterator over a list owned by this call. With no bookmarks or no matches, the
        // iterator is empty.
        return candates.iterator();
    }

}
