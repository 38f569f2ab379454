/*
 * Top-bar action that opens the survey statistics. It is also disabled while the application lock
 * property is set.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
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

    public SurveysStatisticsAction(SurveysStatistics surveysStatistics, SiteSurveyDomain domain, ActiveMapSelection activeMapSelection, DisableableActionHelper helper) {
        super(Messages.getString("SurveysStatisticsAction.title"), helper.applicationLockedProperty());
        setGraphic(IconManager.getIconAsImageView("topbar-icon-survey-statistics.png"));
        this.surveysStatistics = surveysStatistics;
        // Any add, remove or update in the survey repository re-evaluates whether the action
        // should be disabled, so that it is disabled whenever there are no surveys.
        domain.getSurveyRepository().addListener(new RepositoryListener<Survey>() {
            @Override
            public void elementAdded(Survey survey) {
                changeActionEnableStatus();
            }

            @Override
            public void elementRemoved(Survey survey) {
                changeActionEnableStatus();
            }

            @Override
            public void elementsAdded(List<Survey> list) {
                changeActionEnableStatus();
            }

            @Override
            public void elementsRemoved(List<Survey> list) {
                changeActionEnableStatus();
            }

            @Override
            public void elementUpdated(Survey survey, String s) {
                changeActionEnableStatus();
            }

            @Override
            public void elementsUpdated(List<Survey> list, String s) {
                changeActionEnableStatus();
            }

            // The repository may notify from a non-UI thread; the enable state is a UI property,
            // so it is changed on the JavaFX thread, using the repository's emptiness at the
            // moment the task runs.
            private void changeActionEnableStatus() {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    setDisabled(domain.getSurveyRepository().isEmpty());
                });
            }
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Every activation starts the shared SurveysStatistics, which delegates to its single
        // presenter.
        return event -> {
            surveysStatistics.start();
        };
    }
}
