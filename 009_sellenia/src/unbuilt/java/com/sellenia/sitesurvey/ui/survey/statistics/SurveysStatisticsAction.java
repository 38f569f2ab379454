/*
 * Action that opens the surveys statistics view when triggered. It passes the helper's
 * application-locked property to the DisableableAction base and shows a theme icon. It also
 * listens to the survey repository, so that every add, remove or update recomputes its disabled
 * state, which is true while the repository is empty.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SurveysStatisticsAction extends DisableableAction {

    private SurveysStatistics surveysStatistics;

    
    public SurveysStatisticsAction(SurveysStatistics surveysStatistics, SiteSurveyDomain domain, ActiveMapSelection activeMapSelection,
            DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("SurveysStatisticsAction.title"), disableableActionHelper.applicationLockedProperty());
        setGraphic(ThemeIcon.TOPBAR_SURVEY_STATISTICS.getImageView());
        this.surveysStatistics = surveysStatistics;
        
        // Construction computes no disabled state; it is first set when the repository reports a
        // change.
        domain.getSurveyRepository().addListener(new RepositoryListener<Survey>() {

            @Override
            public void elementsUpdated(List<Survey> elements, String propertyName) {
                changeActionEnableStatus();
            }

            @Override
            public void elementUpdated(Survey element, String propertyName) {
                changeActionEnableStatus();

            }

            public void elementsRemoved(List<Survey> elements) {
                changeActionEnableStatus();
            }

            public void elementsAdded(List<Survey> elements) {
                changeActionEnableStatus();
            }

            @Override
            public void elementRemoved(Survey element) {
                changeActionEnableStatus();
            }

            @Override
            public void elementAdded(Survey element) {
                changeActionEnableStatus();
            }
            
            private void changeActionEnableStatus() {
                // The update is queued onto the JavaFX thread, and the repository is queried when
                // the task runs, so the state reflects that moment rather than the moment of the
                // event.
                JavaFXUtil.runLaterInJfxThread(() -> setDisabled(domain.getSurveyRepository().isEmpty()));
            }
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each action event calls start on the same SurveysStatistics passed in at construction.
        return event -> surveysStatistics.start(); 
    }


}
