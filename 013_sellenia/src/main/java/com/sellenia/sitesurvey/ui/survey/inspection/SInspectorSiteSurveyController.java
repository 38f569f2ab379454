/*
 * Keeps the survey inspector and the signal inspector models showing the same survey and focus
 * time, in both directions. start() registers every listener. Selection changes in the inspector
 * are pushed into the controller. Repository updates and activation force a full refresh.
 * Focus-time changes in the survey model are sent back to the inspector on the Swing thread.
 * Bookmark and interferer selections are copied into the survey model's duration and visible
 * bands. The shared counter modifiedFromAwtCtr marks inspector updates that came from the model,
 * so they are not echoed back. As a project closing hook, it resets the signal inspector to no
 * survey before letting the close continue.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.ProjectClosingHook;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorControllerFromSurvey;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorFocus;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.ToggleSInspectorModel;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

public class SInspectorSiteSurveyController implements ProjectClosingHook {

    /**
     * Starts as MINIMIZED; the only change made in this class is MINIMIZED to VISIBLE when the
     * inspector becomes active, and others can change it through stateProperty().
     */
    private final ObjectProperty<SurveyInspectorState> state = new SimpleObjectProperty<>(SurveyInspectorState.MINIMIZED);
    private final SurveyRepository surveyRepository;
    final SurveyInspector inspector;
    private final ToggleSInspectorModel toggleModel;
    private final SInspectorModel liveModel;
    final SInspectorModel surveyModel;
    private final SInspectorControllerFromSurvey controller;

    /**
     * Above zero only while inspector.inspect runs from the focus-time listener; the inspector's
     * update listener checks for zero, so an inspect caused by the model does not call
     * toSInspector and loop back.
     */
    final AtomicInteger modifiedFromAwtCtr = new AtomicInteger(0);

    public SInspectorSiteSurveyController(SurveyRepository surveyRepository, SurveyInspector inspector,
                                          ToggleSInspectorModel toggleModel,
                                          SInspectorModel liveModel,
                                          SInspectorModel surveyModel,
                                          SInspectorControllerFromSurvey controller,
                                          ProjectService projectService) {
        this.surveyRepository = surveyRepository;
        this.inspector = inspector;
        this.toggleModel = toggleModel;
        this.liveModel = liveModel;
        this.surveyModel = surveyModel;
        this.controller = controller;

        // Registration happens at construction, so projectClosing can be called even if start()
        // never ran.
        projectService.addprojectClosingHook(this);
    }

    /**
     * Both the reset and closedHook run inside the queued task, so the hook fires after this
     * method returns; the finally lets the project close even if the reset throws.
     */
    @Override
    public void projectClosing(Runnable closedHook) {
        //this code implements the logic required to close the signal inspector before the survey/model closes
        runLaterInJfxThread(() -> {
            try {
                // A null id and NullID both mean no survey is shown, so only a real id needs a
                // reset; passing true sends null straight to controller.setActiveSurvey.
                if (controller.getActiveSurveyId() != null && !NullID.INSTANCE.equals(controller.getActiveSurveyId())) {
                    //active survey: reset the signal inspector to a null survey
                    toSInspector(null, true, null);
                }

            } finally {
                closedHook.run();//invoking the hook
            }


        });
    }

    /**
     * Meant to be called once, because each call adds another copy of every listener.
     */
    public void start() {
        inspector.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                //updating the focus time will call this callback
                if (modifiedFromAwtCtr.get() == 0) {//if AWT code updates s-inspector, no need to update back it
                    // Passing false means the surface is rebuilt only when the survey differs from
                    // the active one; for the same survey only the focus time moves (see
                    // toSInspector).
                    if (inspector.hasActiveSelection()) {
                        Survey survey = inspector.selectedSurvey();
                        TimePoint time = inspector.selectedTime();
                        toSInspector(survey, false, time);

                    }
                }
            }
        });
        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            @Override
            public void elementUpdated(Survey oldSurvey, String surveyId) {
                // surveyId is not compared with the selection, so an update to any survey forces a
                // refresh while the inspector is active and has a selection.
                if (inspector.hasActiveSelection()) {//no need to do anything if the survey isn't selected in the inspector
                    boolean active = inspector.activeProperty().get();

                    if (active) {
                        toSInspectorForcedRefresh();
                    }

                }
            }
        });
        // Activation only promotes MINIMIZED to VISIBLE and keeps any other state; the model
        // toggle below runs on both activation and deactivation.
        inspector.activeProperty().addListener((value, oldValue, newValue) -> {
            if (newValue) {
                if (SurveyInspectorState.MINIMIZED.equals(state.get())) {
                    state.set(SurveyInspectorState.VISIBLE);
                }

                if (inspector.hasActiveSelection()) {//no need to do anything if the survey isn't selected in the inspector
                    toSInspectorForcedRefresh();
                }
            }

            Platform.runLater(() -> {
                // Active selects surveyModel and inactive selects liveModel, so the signal
                // inspector follows the survey while the inspector is on.
                toggleModel.setActiveModel(newValue ? surveyModel : liveModel);
            });
        });
        //local as need translate focus time selected from survey inspector
        surveyModel.focusTimeProperty().addListener((value, oldValue, newValue) -> {
            SwingUtilities.invokeLater(() -> {
                modifiedFromAwtCtr.incrementAndGet();
                try {
                    inspector.inspect(newValue.getFocus(), UnknownScanningUnit.getInstance());
                } finally {
                    modifiedFromAwtCtr.decrementAndGet();
                }
            });
        });
        // Sets the initial model from the current value, because the listener above only reacts to
        // later changes.
        toggleModel.setActiveModel(inspector.activeProperty().get() ? surveyModel : liveModel);


        inspector.getBookmarkDurationSelection().addListener(new ChangeListener<Duration>() {
            @Override
            public void changed(ObservableValue<? extends Duration> observable, Duration oldValue, Duration newValue) {
                // The bookmark duration becomes the survey model's configured focus duration.
                runLaterInJfxThread(() -> surveyModel.configuredFocusDurationProperty().set(newValue));
            }
        });
        inspector.getBookmarkSelectedFrequencyBand().addListener(new ChangeListener<FrequencyBand>() {

            @Override
            public void changed(ObservableValue<? extends FrequencyBand> observable, FrequencyBand oldValue, FrequencyBand newValue) {
                runLaterInJfxThread(() -> {
                    // Adds band B if it is missing, then removes every other band, so only B stays
                    // visible; e.g. {TWO, FIVE} with B = FIVE becomes {FIVE}.
                    if (!surveyModel.visibleBands().contains(newValue)) {
                        surveyModel.visibleBands().add(newValue);
                    }
                    surveyModel.visibleBands().removeIf(new Predicate<FrequencyBand>() {

                        @Override
                        public boolean test(FrequencyBand band) {
                            if (newValue != null) {
                                return !newValue.equals(band);
                            } else {
                                return false;
                            }
                        }
                    });
                });
            }

        });

        // The interferer listeners write to the same survey-model properties as the bookmark
        // listeners, so whichever selection changed last takes effect.
        inspector.getInterfererDurationSelection().addListener(new ChangeListener<Duration>() {
            @Override
            public void changed(ObservableValue<? extends Duration> observable, Duration oldValue, Duration newValue) {
                runLaterInJfxThread(() -> surveyModel.configuredFocusDurationProperty().set(newValue));
            }
        });
        inspector.getInterfererSelectedFrequencyBand().addListener(new ChangeListener<FrequencyBand>() {

            @Override
            public void changed(ObservableValue<? extends FrequencyBand> observable, FrequencyBand oldValue, FrequencyBand newValue) {
                runLaterInJfxThread(() -> {
                    if (!surveyModel.visibleBands().contains(newValue)) {
                        surveyModel.visibleBands().add(newValue);
                    }
                    surveyModel.visibleBands().removeIf(new Predicate<FrequencyBand>() {

                        @Override
                        public boolean test(FrequencyBand band) {
                            if (newValue != null) {
                                return !newValue.equals(band);
                            } else {
                                return false;
                            }
                        }
                    });
                });
            }

        });
    }

    /**
     * A null survey compares as a null id, so it counts as selected only when the active id is
     * null, not NullID; the comparison and whichever callback runs both happen inside the queued
     * task.
     */
    private void isSurveySelectedThreadSafe(Survey survey, Runnable notSelected, Runnable selected) {
        runLaterInJfxThread(() -> {
            if (Objects.equals(controller.getActiveSurveyId(),
                    (survey == null) ? null : survey.getId())) {
                selected.run();
            } else {
                notSelected.run();
            }
        });
    }

    public BooleanProperty surveyInspectorActiveProperty() {
        return inspector.activeProperty();
    }

    public ObjectProperty<SurveyInspectorState> stateProperty() {
        return state;
    }

    /**
     * Takes the survey from the inspector but the time from surveyModel, so the refresh keeps the
     * model's current focus time; the focus value must not be null.
     */
    void toSInspectorForcedRefresh() {
        //see entry point #inspector::selectedSurvey()
        Survey survey = inspector.selectedSurvey();
        TimePoint time = surveyModel.focusTimeProperty().getValue().getFocus();
        toSInspector(survey, true, time);
    }

    /**
     * When true, setActiveSurvey is called at once on the caller's thread. When false, a different
     * survey is set on the Swing thread, and the same survey only gets setFocusTime inside the
     * queued task.
     */
    public void toSInspector(Survey survey, boolean updateSurfaceRegardless, TimePoint focusTime) {
        if (updateSurfaceRegardless) {
            controller.setActiveSurvey(survey, updateSurfaceRegardless, focusTime);
        } else {
            isSurveySelectedThreadSafe(survey, () -> {
                //not the selected survey, so refresh surface regardless
                SwingUtilities.invokeLater(() -> {
                    controller.setActiveSurvey(survey, updateSurfaceRegardless, focusTime);
                });
            }, () -> {
                //need to do the 'non' surface refresh update to change the focused time
                controller.setFocusTime(focusTime);
            });
        }
    }

}
