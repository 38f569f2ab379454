/*
 * Builds the survey list view. The constructor creates one actions object from the window,
 * repositories, command history, inspector, note image handler, project service and locked
 * surveys, then passes it to a map UI factory along with the track and map selections.
 * createTabbedScrollableSurveyTable returns that factory's node and attaches the table stylesheet
 * to any scene the node later joins.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.SurveyRepositorySync;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;

public class SurveyListUiFactory {
    
    /**
     * The stylesheet is looked up next to this class on the classpath; if it is missing,
     * getResource returns null and initializing the class fails.
     */
    private static final String STYLE = SurveyListUiFactory.class.getResource("survey-table-ui.css").toExternalForm();

    private final SurveyListMapUiFactory mapUiFactory;
    private final SurveyListUiActionsImpl actions;

    @SuppressWarnings("nls")
    public SurveyListUiFactory(WindowContext windowContext, SurveyRepositorySync surveyRepositorySync,
            SurveyRepository surveyRepository,
            MapRepository mapRepository, CommandHistory commandHistory, SurveyInspector surveyInspector,
            ActiveTrackSelection activeTrackSelection,
            ActiveMapSelection activeMapSelection,
            NoteImageHandler noteImageHandler,
            ProjectService projectService, LockedSurveys lockedSurveys) {
        this.actions = new SurveyListUiActionsImpl(windowContext, surveyRepository, surveyRepositorySync, commandHistory, surveyInspector, noteImageHandler, projectService, lockedSurveys);
        // The actions object is created first because the map UI factory takes it as a constructor
        // argument.
        mapUiFactory = new SurveyListMapUiFactory(commandHistory, surveyRepository, mapRepository, actions, activeTrackSelection, activeMapSelection);
    }

    public Node createTabbedScrollableSurveyTable() {
        Node mapUi = mapUiFactory.getNode();
        
        // must add style when scene is available
        
        mapUi.sceneProperty().addListener((ChangeListener<Scene>)(value, oldScene, newScene) -> {
            if (newScene != null) {
                if (!newScene.getStylesheets().contains(STYLE)) {
                    newScene.getStylesheets().add(STYLE);
                }
            }
        });
       
        return mapUi;
        
    }

}
