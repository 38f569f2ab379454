/*
 * Decides which survey bookmarks can have point handles on the map. On each query it reads every
 * survey bookmark from the note container repository, skips those whose position is unknown, wraps
 * the rest in candidates and keeps those that the given specification matches.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SurveyBookmarkHandlePolicy extends BaseHandlePolicy {

    private final NoteContainerRepository noteContainerRepository;
    private final SurveyInspector surveyInspector;

    public SurveyBookmarkHandlePolicy(final NoteContainerRepository noteContainerRepository,
                                      final SurveyInspector surveyInspector) {
        if (noteContainerRepository == null) {
            throw new IllegalArgumentException("customNoteRepository: null");
        }
        this.noteContainerRepository = noteContainerRepository;
        this.surveyInspector = surveyInspector;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(final Specification<PointHandleCandidate> matching) {
        final List<PointHandleCandidate> handleCandidateList = new LinkedList<>();
        for (final SurveyBookmark surveyBookmark : (List<SurveyBookmark>) (List) noteContainerRepository.getAllSurveyBookmarks()) {
            // Bookmarks without a known position are never offered as candidates, so they get no
            // handle.
            if (!surveyBookmark.getPosition().isUnknown()) {
                final SurveyBookmarkHandleCandidate handleCandidate = new SurveyBookmarkHandleCandidate(noteContainerRepository, surveyBookmark, surveyInspector);
                if (matching.matches(handleCandidate)) {
                    handleCandidateList.add(handleCandidate);
                }
            }
        }

        // The iterator is over a list built only for this call, so later repository changes do not
        // affect it.
        return handleCandidateList.iterator();
    }

}
