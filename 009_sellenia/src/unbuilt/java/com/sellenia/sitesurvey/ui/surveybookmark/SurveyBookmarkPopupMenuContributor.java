/*
 * Adds a "view notes" entry to the popup menu of the handle system when exactly one survey
 * bookmark is selected. The selected handles are filtered down to distinct, non-null bookmarks,
 * and the menu group is opened and closed whenever at least one bookmark is selected. The entry
 * opens an EditSurveyBookmarkView, built from the services held by this contributor and the chosen
 * bookmark.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.note.EditSurveyBookmarkView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.SurveyCommandTracker;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class SurveyBookmarkPopupMenuContributor implements HandlePopupMenuContributor {

    final SurveyInspector surveyInspector;
    final ProjectService projectService;
    final NoteImageHandler imageHandler;
    final SurveyCommandTracker surveyBookmarkService;
    final NoteContainerRepository noteContainerRepository;

    public SurveyBookmarkPopupMenuContributor(SurveyInspector surveyInspector,
                                              NoteImageHandler noteImageHandler,
                                              ProjectService projectService,
                                              SurveyCommandTracker surveyBookmarkService,
                                              NoteContainerRepository noteContainerRepository) {
        this.surveyInspector = surveyInspector;
        this.imageHandler = noteImageHandler;
        this.projectService = projectService;
        this.surveyBookmarkService = surveyBookmarkService;
        this.noteContainerRepository = noteContainerRepository;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder b, HandleSystem s) {
        // A null or empty list means no bookmark handle is selected, so the popup gets nothing
        // from this contributor.
        List<SurveyBookmark> selectedSurveyBookmarks = selectedSurveyBookmarks(s);
        if (selectedSurveyBookmarks == null || selectedSurveyBookmarks.isEmpty()) {
            return;
        }
        b.beginGroup();
        // With two or more distinct bookmarks the group is still begun and ended but holds no
        // action, since the edit view works on a single bookmark.
        if (selectedSurveyBookmarks.size() == 1) {
            SurveyBookmark bookmark = selectedSurveyBookmarks.get(0);
            b.add(new BaseAction(Messages.getString("ViewNotesAction.Name")) {

                @Override
                public Consumer<ActionEvent> eventHandler() {
                    // A new view is built and shown on each click, so it reflects the bookmark's
                    // state at that moment rather than at menu build time.
                    return t -> new EditSurveyBookmarkView(imageHandler, surveyInspector, bookmark,
                                                           projectService, surveyBookmarkService, noteContainerRepository).show();
                }

            });
        }
        b.endGroup();
    }

    /**
     * Two handles pointing at the same bookmark collapse into one entry through distinct().
     * Handles whose bookmark is null are dropped, so the size check in contribute counts only real
     * bookmarks.
     */
    private List<SurveyBookmark> selectedSurveyBookmarks(HandleSystem s) {
        return s.selectedHandles()
                .filter(SurveyBookmarkHandle.class::isInstance)
                .map(SurveyBookmarkHandle.class::cast)
                .filter(h -> h.getSurveyBookmark() != null)
                .map(SurveyBookmarkHandle::getSurveyBookmark)
                .distinct().collect(Collectors.toList());
    }

}
