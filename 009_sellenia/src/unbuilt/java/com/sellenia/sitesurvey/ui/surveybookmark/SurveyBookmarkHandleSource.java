/*
 * Handle source for survey bookmarks. It uses the bookmark handle policy and tells listeners the
 * handles changed whenever the note container repository reports a removed or updated bookmark.
 * The listener is registered in the constructor and stays for the life of the repository.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

public class SurveyBookmarkHandleSource extends BaseHandleSource {

    public SurveyBookmarkHandleSource(final NoteContainerRepository noteContainerRepository,
                                      final SurveyInspector surveyInspector) {
        super(new SurveyBookmarkHandlePolicy(noteContainerRepository, surveyInspector));
        // Runs after super, because fireHandlesUpdated belongs to the base source that the super
        // call has already set up.
        initSurveyBookmarkRepositoryListener(noteContainerRepository);
    }

    private void initSurveyBookmarkRepositoryListener(final NoteContainerRepository noteContainerRepository) {
        noteContainerRepository.addListener(new BaseRepositoryListener<NoteContainer>() {
            @Override
            public void elementRemoved(final NoteContainer element) {
                // Other note container types share this repository and are ignored.
                if (element instanceof SurveyBookmark) {
                    fireHandlesUpdated();
                }
            }

            @Override
            public void elementUpdated(final NoteContainer element, final String property) {
                if (element instanceof SurveyBookmark) {
                    fireHandlesUpdated();
                }
            }

            // Fires at most once per batch: the loop stops at the first bookmark, and non-bookmark
            // elements alone fire nothing.
            public void elementsRemoved(final List<NoteContainer> elements) {
                for (NoteContainer noteContainer : elements) {
                    if (noteContainer instanceof SurveyBookmark) {
                        fireHandlesUpdated();
                        break;
                    }
                }
            }

            @Override
            public void elementsUpdated(List<NoteContainer> elements, String property) {
                // Same rule as removal: one update event per batch if the batch contains any
                // bookmark.
                for (NoteContainer noteContainer : elements) {
                    if (noteContainer instanceof SurveyBookmark) {
                        fireHandlesUpdated();
                        break;
                    }
                }
            }
        });
    }
}
