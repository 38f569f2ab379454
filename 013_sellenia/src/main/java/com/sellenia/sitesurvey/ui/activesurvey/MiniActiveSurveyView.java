/*
 * Shows a small ping indication pane for an active survey and keeps it current only while the pane
 * is attached to a scene. Attaching the pane registers listeners on the model's results,
 * association, notification, mode string and update event, and starts a 500 ms repaint cycle.
 * Detaching removes those listeners and cancels the cycle. Every listener and every tick of the
 * cycle leads into update, which refreshes the indication and schedules the next tick. Hovering
 * the pane asks the PingTooltip to reinstall its tooltip when the rendered HTML has changed.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

public class MiniActiveSurveyView {

    /**
     * Fixed id under which the repaint task is scheduled, so deactivate can cancel it by the same
     * id.
     */
    private static final String UI_SCHEDULER_COMPONENT_ID = "MiniPingView";

    private final MiniActiveSurveyModel model;
    private final MiniPingIndication pingIndication;
    /**
     * Guards activate and deactivate through getAndSet, so repeated scene changes add or remove
     * the listeners at most once per transition.
     */
    private final AtomicBoolean isActive = new AtomicBoolean();

    private final ListChangeListener<ActiveSurveyResult> resultListListener;

    private final ChangeListener<Association> associationListener;
    private final ChangeListener<String> notificationListener;

    private final ChangeListener<String> activeSurveyModeStringChangeListener;

    private final UpdateListener updatedListener;

    private final PingTooltip pingTooltip;

    public MiniActiveSurveyView(MiniActiveSurveyModel model) {
        this.model = model;

        // Created before makeIndication because the mouse-entered handler set up there captures
        // it.
        pingTooltip = new PingTooltip(model);
        pingIndication = makeIndication(model, pingTooltip);

        // The listeners are built once and kept in fields, so deactivate removes exactly the
        // instances that activate added.
        resultListListener = change -> update();

        associationListener = (observable, oldValue, newValue) -> update();

        notificationListener = (observable, oldValue, newValue) -> update();

        activeSurveyModeStringChangeListener = (observable, oldValue, newValue) -> update();

        updatedListener = this::update;
    }

    MiniPingIndication makeIndication(MiniActiveSurveyModel model, PingTooltip pingTooltip) {
        MiniPingIndication indication = new MiniPingIndication(model);
        Pane indicationPane = indication.getIndicationPane();

        indicationPane.setOnMouseEntered(event ->
                pingTooltip.installTooltipIfModelChanged(indication));

        // Listen only while the pane is attached to a scene
        indicationPane.sceneProperty().addListener((observable, oldScene, newScene) ->
                activateOrDeactivate(newScene));
        return indication;
    }

    public Pane getPane() {
        return pingIndication.getIndicationPane();
    }

    private void update() {
        updateIndication();
        rescheduleRepaint();
    }

    private void activateOrDeactivate(Scene scene) {
        if (scene == null) {
            deactivate();
        } else {
            activate();
        }
    }

    private void rescheduleRepaint() {
        DefaultUiScheduler.getInstance().schedule(UI_SCHEDULER_COMPONENT_ID, () -> {
            // Checked when the task runs because it may fire after deactivate; while the view is
            // active, update schedules the next tick, which gives a refresh roughly every 500 ms.
            if (isActive.get()) {
                update();
            }
        }, 500);
    }

    private void activate() {
        if (!isActive.getAndSet(true)) {
            model.getResults().addListener(resultListListener);
            model.associationProperty().addListener(associationListener);
            model.notificationProperty().addListener(notificationListener);
            model.activeSurveyModeStringProperty().addListener(activeSurveyModeStringChangeListener);
            model.getUpdatedEvent().addUpdateListener(updatedListener);
            rescheduleRepaint();
        }
    }

    private void deactivate() {
        if (isActive.getAndSet(false)) {
            model.getUpdatedEvent().removeUpdateListener(updatedListener);
            model.activeSurveyModeStringProperty().removeListener(activeSurveyModeStringChangeListener);
            model.notificationProperty().removeListener(notificationListener);
            model.associationProperty().removeListener(associationListener);
            model.getResults().removeListener(resultListListener);
            DefaultUiScheduler.getInstance().cancel(UI_SCHEDULER_COMPONENT_ID);
        }
    }

    private void updateIndication() {
        pingIndication.update();
    }
}
