/*
 * Builds the tabbed, scrollable survey table by handing its collaborators to a SurveyListUiFactory
 * once, in the constructor, and then delegating node creation to that factory. The domain and
 * command history are also kept in fields; the other arguments are only forwarded.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.table.SurveyListUiFactory;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.CommandHistory;

import javafx.scene.Node;

public class TabbedTableFactory {
    final SiteSurveyDomain siteSurveyDomain;
    final CommandHistory commandExecutor;
    private final SurveyListUiFactory surveyUIFactory;

    public TabbedTableFactory(WindowContext windowContext, SurveyRepositorySync surveyRepositorySync, SiteSurveyDomain siteSurveyDomain, MapRepository mapRepository, CommandHistory commandExecutor, SurveyInspector surveyInspector, ActiveTrackSelection activeTrackSelection, ActiveMapSelection activeMapSelection, NoteImageHandler noteImageHandler, ProjectService projectService, LockedSurveys lockedSurveys) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.commandExecutor = commandExecutor;
        // The factory gets the domain's survey repository rather than the domain itself, and the
        // other ten arguments pass through unchanged. It is fully set up before createSurveysUI
        // can be called.
        surveyUIFactory = new SurveyListUiFactory(windowContext,
                surveyRepositorySync,
                siteSurveyDomain.getSurveyRepository(),
                mapRepository,
                commandExecutor,
                surveyInspector,
                activeTrackSelection,
                activeMapSelection,
                noteImageHandler,
                projectService,
                lockedSurveys);
    }

    /**
     * Each call asks the factory for its table node, so what the table shows comes from the
     * collaborators wired in the constructor.
     */
    public Node createSurveysUI() {
        return surveyUIFactory.createTabbedScrollableSurveyTable();
    }
}
