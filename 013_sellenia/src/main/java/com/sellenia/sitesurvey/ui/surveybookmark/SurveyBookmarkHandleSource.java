/*
 * Supplies survey bookmark handles through SurveyBookmarkHandlePolicy and notifies listeners to
 * refresh them when bookmarks change in the repository. The repository holds custom notes in
 * general, so each callback checks for SurveyBookmark first and ignores other note types.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

public class SurveyBookmarkHandleSource extends BaseHandleSource {

    public SurveyBookmarkHandleSource(CustomNoteRepository customNoteRepository,
            SurveyInspector surveyInspector) {
        // The policy is built with the same repository the listener is attached to below. As a
        // result, the handles served and the change events watched come from one source.
        super(new SurveyBookmarkHandlePolicy(customNoteRepository, surveyInspector));

        this.initSurveyBookmarkRepositoryListener(customNoteRepository);
    }

    private void initSurveyBookmarkRepositoryListener(CustomNoteRepository customNoteRepository) {
        customNoteRepository.addListener(new BaseRepositoryListener<CustomNote>() {


            @Override
            public void elementRemoved(CustomNote element) {
                // Single-element callbacks fire one update only when the element is a survey
                // bookmark.
                if (element instanceof SurveyBookmark) {
                    fireHandlesUpdated();
                }
            }


            @Override
            public void elementUpdated(CustomNote element, String propertyName) {
                if (element instanceof SurveyBookmark) {
                    fireHandlesUpdated();
                }
            }


            @Override
            public void elementsRemoved(List<CustomNote> elements) {
                // Scans until the first survey bookmark. An empty list, or one with no bookmarks,
                // fires nothing.
                for (CustomNote e : elements) {
                    if (e instanceof SurveyBookmark) {
                        fireHandlesUpdated();
                        // one update covers the whole batch
                        break;
                    }
                }
            }


            @Override
            public void elementsUpdated(List<CustomNote> elements, String propertyName) {
                // Follows the same rule as batch removal: the property name is not looked at, and
                // at most one update fires per batch.
                for (CustomNote e : elements) {
                    if (e instanceof SurveyBookmark) {
                        fireHandlesUpdated();
                        // one update covers the whole batch
                        break;
                    }
                }
            }

        });

    }
}
