/*
 * Drives the two-option live/recorded toggle for the survey inspector. It keeps the shared
 * recorded flag in two-way sync with the two option flags and allows only one option to be
 * selected at a time. When an option becomes selected, it sends an analytics project action. It
 * follows the survey repository and the inspector state, and enables the toggle only when surveys
 * exist and the inspector is not minimized; with no surveys it also drops the recorded selection.
 * dispose removes the repository and state listeners.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class SurveyInspectorLiveToggleButtonModel extends SurveyInspectorToggleButtonPairModel {

    private final SurveyRepository surveyRepository;
    private final ObjectProperty<SurveyInspectorState> inspectorState;
    private final BooleanProperty isRecorded;

    private ChangeListener<SurveyInspectorState> stateListener;
    private BaseRepositoryListener<Survey> surveyRepoListener;

    /**
     * Cached result of repository emptiness, updated by the repository listener; updateState reads
     * it.
     */
    boolean hasSurveys = false;

    public SurveyInspectorLiveToggleButtonModel(
            BooleanProperty isRecorded,
            ObjectProperty<SurveyInspectorState> inspectorState,
            SurveyRepository surveyRepository,
            AnalyticsHandler analyticsHandler) {
        super(Messages.getString("SurveyInspectorLiveToggleButtonModel.Live"),
                Messages.getString("SurveyInspectorLiveToggleButtonModel.Recorded"));

        this.inspectorState = inspectorState;
        this.surveyRepository = surveyRepository;
        this.isRecorded = isRecorded;

        // Makes live and recorded mutually exclusive.
        canSelectBothProperty().set(false);

        firstOptionSelectedProperty().set(!isRecorded.get());
        secondOptionSelectedProperty().set(isRecorded.get());
        // Mirrors outside changes to the recorded flag onto both options. The option listeners
        // below write the flag back, but JavaFX properties do not notify when a value is set to
        // its current value, so the loop stops.
        isRecorded.addListener((a,b,c) -> {
            firstOptionSelectedProperty().set(!isRecorded.get());
            secondOptionSelectedProperty().set(isRecorded.get());
        });
        firstOptionSelectedProperty().addListener((a, b, c) -> {
            this.isRecorded.set(!c);
            // Analytics are sent only when an option becomes selected, not when it is cleared.
            if (c) {
                ProjectAction projectAction = new ProjectAction(AnalyticsToolUsage.OPEN_RTFM.getTypeAsString());
                projectAction.setType(getFirstOptionName());
                projectAction.setAction(inspectorState.get().name());
                analyticsHandler.onProjectAction(projectAction);
            }
        });

        secondOptionSelectedProperty().addListener((a, b, c) -> {
            this.isRecorded.set(c);
            if (c) {
                ProjectAction projectAction = new ProjectAction(AnalyticsToolUsage.OPEN_RTFM.getTypeAsString());
                projectAction.setType(getSecondOptionName());
                projectAction.setAction(inspectorState.get().name());
                analyticsHandler.onProjectAction(projectAction);
            }
        });

        this.surveyRepoListener = new BaseRepositoryListener<Survey>() {
            @Override
            public void elementAdded(Survey s) {
                // Only the change from no surveys to some surveys needs an update; later additions
                // are ignored.
                if (hasSurveys) {
                    return;
                }
                hasSurveys = true;
                updateState();
            }

            @Override
            public void elementRemoved(Survey s) {
                if (!hasSurveys) {
                    return;
                }
                // Asks the repository again, because removing one survey does not by itself mean
                // none are left.
                hasSurveys = !surveyRepository.isEmpty();
                updateState();
            }
        };

        this.stateListener = new ChangeListener<SurveyInspectorState>() {
            @Override
            public void changed(
                    ObservableValue<? extends SurveyInspectorState> observable,
                    SurveyInspectorState oldValue,
                    SurveyInspectorState newValue) {
                updateState();
            }
        };

        surveyRepository.addListener(this.surveyRepoListener);
        inspectorState.addListener(this.stateListener);
        // Set from the repository's current contents, so the first updateState reflects surveys
        // that already exist.
        hasSurveys = !surveyRepository.isEmpty();
        updateState();
    }

    void updateState() {
        // Copies the flag before deferring, so the queued task uses the value from the time of
        // this call and not a later one.
        boolean hs = hasSurveys;
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!hs && secondOptionSelectedProperty().get()) {
                // No surveys left to show, so leave the recorded option.
                secondOptionSelectedProperty().set(false);
            }
            // A minimized inspector disables the toggle even when surveys exist; otherwise it is
            // enabled exactly when surveys exist.
            if (SurveyInspectorState.MINIMIZED.equals(inspectorState.get())) {
                enabledProperty().set(false);
            } else {
                enabledProperty().set(hs);
            }
        });
    }

    /**
     * Removes only the repository and state listeners; the listeners on the recorded flag and the
     * option properties stay attached.
     */
    public void dispose() {
        surveyRepository.removeListener(this.surveyRepoListener);
        inspectorState.removeListener(this.stateListener);
    }

    public BooleanProperty getIsRecorded() {
        return isRecorded;
    }

}
