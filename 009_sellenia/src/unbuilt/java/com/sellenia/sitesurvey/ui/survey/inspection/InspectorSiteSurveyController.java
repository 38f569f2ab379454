/*
 * Links a SurveyInspector, the workspace and the survey repository to two inspector models through
 * listeners that start() installs. The constructor only stores collaborators and registers the
 * closing hook. Inspector and repository updates flow through toSInspector into the controller,
 * either as a new active survey or as a new focus time. Focus-time changes in the survey data
 * model flow the other way into inspector.inspect, and a shared counter blocks that call from
 * coming back as an inspector update. Workspace changes pick the ACTIVE or INACTIVE state and
 * which model is active.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectClosingHook;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorControllerFromSurvey;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.ToggleInspectorModel;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Exchanges state between main model and inspector model (relevant values only
 * for inspector)
 */
public class InspectorSiteSurveyController implements ProjectClosingHook {

    private final ObjectProperty<SurveyInspectorState> state = new SimpleObjectProperty<>(SurveyInspectorState.INACTIVE);

    private final SurveyRepository surveyRepository;
    private final SurveyInspector inspector;
    private final ToggleInspectorModel toggleModel;
    private final InspectorModel liveDataModel;
    private final InspectorModel surveyDataModel;
    private final InspectorControllerFromSurvey controller;
    private final WorkspaceModel workSpaceModel;

    /**
     * Non-zero while the focus-time listener is inside inspector.inspect; a counter rather than a
     * flag keeps nested calls blocked until the outermost one ends.
     */
    private final AtomicInteger modifiedFromAwtCtr = new AtomicInteger(0);

    public InspectorSiteSurveyController(SurveyRepository surveyRepository, SurveyInspector inspector,
                                         ToggleInspectorModel toggleModel, InspectorModel liveDataModel,
                                         InspectorModel surveyDataModel, InspectorControllerFromSurvey controller,
                                         ProjectService projectService, WorkspaceModel workSpaceModel) {
        this.surveyRepository = surveyRepository;
        this.inspector = inspector;
        this.toggleModel = toggleModel;
        this.liveDataModel = liveDataModel;
        this.surveyDataModel = surveyDataModel;
        this.controller = controller;
        this.workSpaceModel = workSpaceModel;

        projectService.addProjectClosingHook(this);
    }

    @Override
    public void projectClosing(Runnable callback) {
        // Runs on the JavaFX thread; the callback sits in finally, so it runs even when clear
        // throws, and only a NullPointerException is swallowed.
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                inspector.clear();
            } catch (NullPointerException e) {
                // A NullPointerException from inspector.clear() is ignored while closing
            } finally {
                callback.run();
            }
        });
    }

    public void start() {
        inspector.addUpdateListener(() -> {
            // Skips updates caused by this class's own inspect call, preventing a loop between the
            // inspector and the focus time.
            if (modifiedFromAwtCtr.get() != 0) {
                return;
            }
            Survey survey = inspector.selectedSurvey();
            TimePoint timePoint = inspector.selectedTime();
            toSInspector(survey, false, timePoint);
        });

        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            @Override
            public void elementUpdated(Survey element, String beforeDeserialization) {
                // Any survey update triggers a non-forced refresh using the inspector's current
                // selection.
                toSInspectorRefresh(false);
            }
        });

        workSpaceModel.addListener(aWorkSpace -> refreshInspectorState());

        // The survey data model stays active until the first workspace event.
        toggleModel.setActiveModel(surveyDataModel);

        // One listener per known band; each rereads the active survey and does nothing when no
        // survey has that id.
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            surveyDataModel.focusFrequencyIntervalProperty(band).addListener((property, old, freqInterval) -> {
                Survey survey = surveyRepository.get(controller.getActiveSurveyId());
                if (survey != null) {
                    controller.refreshSInspectorSpectrumSummary(survey);
                }
            });
        }

        surveyDataModel.focusTimeProperty().addListener((property, oldFocusTime, newFocusTime) -> {
            // Incremented before the call and decremented in finally, so the counter goes back
            // even if inspect throws.
            modifiedFromAwtCtr.incrementAndGet();
            try {
                inspector.inspect(newFocusTime.getFocus(), UnknownScanningUnit.getInstance());
            } finally {
                modifiedFromAwtCtr.decrementAndGet();
            }
        });

        // The bookmark listeners write to the model on the calling thread, while the interferer
        // listeners below defer their writes to the JavaFX thread.
        inspector.getBookmarkDurationSelection().addListener((valueProperty, oldDurationValue, newDurationValue) -> {
            surveyDataModel.configuredFocusDurationProperty().set(newDurationValue);
        });

        inspector.getBookmarkSelectedFrequencyBand().addListener((valueProperty, oldFrequencyBand, newFrequencyBand) -> {
            surveyDataModel.visibleBand().set(newFrequencyBand);
        });

        inspector.getInterfererDurationSelection().addListener((valueProperty, oldDurationValue, newDurationValue) -> {
            JavaFXUtil.runLaterInJfxThread(() -> surveyDataModel.configuredFocusDurationProperty().set(newDurationValue));
        });

        inspector.getInterfererSelectedFrequencyBand().addListener((valueProperty, oldFrequencyBand, newFrequencyBand) -> {
            JavaFXUtil.runLaterInJfxThread(() -> surveyDataModel.visibleBand().set(newFrequencyBand));
        });
    }

    private void refreshInspectorState() {
        boolean isSurveyMode = workSpaceModel.isLiveOrSurvey();
        boolean isCurrentTabInspector = workSpaceModel.isInspect();

        // Either mode gives ACTIVE; for example, inspect tab off with live mode on gives ACTIVE
        // and uses the live data model.
        SurveyInspectorState inspectorState = isCurrentTabInspector || isSurveyMode
                ? SurveyInspectorState.ACTIVE
                : SurveyInspectorState.INACTIVE;
        setState(inspectorState);

        // Live or survey mode uses the live data model, otherwise the survey data model
        InspectorModel modelToUse = isSurveyMode
                ? liveDataModel
                : surveyDataModel;
        toggleModel.setActiveModel(modelToUse);
        // Forced, so setActiveSurvey runs directly even when the survey is unchanged.
        toSInspectorRefresh(true);
    }

    /**
     * Both callbacks run later on the JavaFX thread; a null survey compares as a null id, so it
     * counts as the same when no active survey id is set.
     */
    private void isSurveySelectedThreadSafe(Survey survey, Runnable notSameCallback, Runnable sameCallback) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (Objects.equals(controller.getActiveSurveyId(), survey != null ? survey.getId() : null)) {
                sameCallback.run();
            } else {
                notSameCallback.run();
            }
        });
    }

    private ObjectProperty<SurveyInspectorState> stateProperty() {
        return state;
    }

    void toSInspectorRefresh(boolean forceRefresh) {
        // Expects the focus-time property to hold a value, because getFocus is called on it.
        toSInspector(inspector.selectedSurvey(), forceRefresh, surveyDataModel.focusTimeProperty().getValue().getFocus());
    }

    public void toSInspector(Survey survey, boolean forceRefresh, TimePoint timePoint) {
        // The forced path runs at once on the calling thread; the other path waits for the JavaFX
        // thread and uses setActiveSurvey only for a different survey, otherwise just
        // setFocusTime.
        if (forceRefresh) {
            controller.setActiveSurvey(survey, forceRefresh, timePoint);
        } else {
            isSurveySelectedThreadSafe(survey,
                () -> controller.setActiveSurvey(survey, forceRefresh, timePoint),
                () -> controller.setFocusTime(timePoint));
        }
    }

    public boolean isActive() {
        // True for every state except INACTIVE.
        return getState() != SurveyInspectorState.INACTIVE;
    }

    public void setState(SurveyInspectorState aState) {
        stateProperty().set(aState);
    }

    public SurveyInspectorState getState() {
        return stateProperty().get();
    }

    /**
     * Listeners are notified only when set is given a different value.
     */
    public void addStateListener(ChangeListener<SurveyInspectorState> listener) {
        stateProperty().addListener(listener);
    }

}
