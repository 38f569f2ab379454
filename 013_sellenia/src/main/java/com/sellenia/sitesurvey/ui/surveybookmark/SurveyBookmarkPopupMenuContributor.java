/*
 * Adds a popup-menu group for the survey bookmark handles selected on the map. It first collects
 * the distinct bookmarks behind the selected handles, and with none it adds nothing. With exactly
 * one, it adds an action that opens an edit view for that bookmark; with several, the group is
 * opened and closed with no entries. The fields are passed unchanged into that view when the
 * action fires.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.accesspoint.CommandSurveyTracker;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.note.EditSurveyBookmarkView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.dialog.WindowContext;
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
    final CommandSurveyTracker surveyBookmarkService;
    final CustomNoteRepository customNoteRepository;

    public SurveyBookmarkPopupMenuContributor(SurveyInspector surveyInspector, NoteImageHandler imageHandler,
            ProjectService projectService, CommandSurveyTracker surveyBookmarkService,
            CustomNoteRepository customNoteRepository) {
        this.surveyInspector = surveyInspector;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.surveyBookmarkService = surveyBookmarkService;
        this.customNoteRepository = customNoteRepository;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {

        final List<SurveyBookmark> surveyBookmarks = selectedSurveyBookmarks(handleSystem);

        // Returns before beginGroup, so a selection with no bookmark handles leaves the menu
        // untouched.
        if (surveyBookmarks == null || surveyBookmarks.isEmpty()) {
            return;
        }

        builder.beginGroup();

        // Only a single selected bookmark gets the view action.
        if (surveyBookmarks.size() == 1) {

            // The bookmark is captured in the action's handler, so the view opens for the bookmark
            // that was selected when the menu was built.
            final SurveyBookmark bookmark = surveyBookmarks.get(0);

            final BaseAction viewNoteAction = new BaseAction(Messages.getString("ViewNotesAction.Name")) {

                @Override
                public Consumer<ActionEvent> eventHandler() {
                    return event -> {
                        // The window parent is looked up when the action fires, from the builder's
                        // parent node.
                        final EditSurveyBookmarkView view = new EditSurveyBookmarkView(
                                WindowContext.getWindowParentForNode(builder.getParent()),
                                surveyInspector, bookmark, projectService,
                                surveyBookmarkService, customNoteRepository);

                        // The controller is initialised with the image handler before the view is
                        // shown.
                        view.initController(imageHandler);
                        view.show();
                    };
                }

            };
            
            builder.add(viewNoteAction);
        }

        builder.endGroup();
    }

    private List<SurveyBookmark> selectedSurveyBookmarks(HandleSystem handleSystem) {
        // Drops non-bookmark handles and handles without a bookmark. distinct() uses the
        // bookmarks' equals, so two handles for the same bookmark count once, and the order
        // follows the selection stream. For example, selecting two handles of one bookmark gives a
        // list of size one, which still gets the view action.
        return handleSystem.selectedHandles()
                .filter(SurveyBookmarkHandle.class::isInstance)
                .map(SurveyBookmarkHandle.class::cast)
                .filter(handle -> handle.getSurveyBookmark() != null)
                .map(SurveyBookmarkHandle::getSurveyBookmark)
                .distinct()
                .collect(Collectors.toList());
    }

}
