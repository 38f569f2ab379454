/*
 * Binds a MiniPingIndication pane to a MiniActiveSurveyModel and refreshes it while the pane is in
 * a scene. Adding the pane to a scene activates the view. It then subscribes to the model's
 * results, association, notification, mode string and update event, and starts a repaint that
 * reschedules itself every 500 ms. Removing the pane from its scene unsubscribes and cancels the
 * scheduled repaint.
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

    private static final String UI_SCHEDULER_COMPONENT_ID = "MiniPingView";

    private final MiniActiveSurveyModel model;
    private final MiniPingIndication pingIndication;

    /**
     * Ensures activation and deactivation each run once per transition, even if scene changes
     * repeat, and lets a pending repaint tick see that the view has gone inactive.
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
        this.pingTooltip = new PingTooltip(model);
        this.pingIndication = makeIndication(model, pingTooltip);
        // The listeners are stored in fields so that deactivate can remove the very instances that
        // activate added.
        this.resultListListener = c -> update();
        this.associationListener = (observable, oldValue, newValue) -> update();
        this.notificationListener = (observable, oldValue, newValue) -> update();
        this.activeSurveyModeStringChangeListener = (observable, oldValue, newValue) -> update();
        this.updatedListener = this::update;
    }

    MiniPingIndication makeIndication(MiniActiveSurveyModel model, PingTooltip pingTooltip) {
        MiniPingIndication pingIndication = new MiniPingIndication(model);

        Pane box = pingIndication.getIndicationBox();
        // The tooltip is prepared on mouse entry rather than on each repaint.
        box.setOnMouseEntered(event -> pingTooltip.installTooltipIfModelChanged(pingIndication));
        // The scene listener drives the lifecycle. A non-null scene activates the view and null
        // deactivates it.
        box.sceneProperty().addListener((observable, oldValue, newValue) -> this.activateOrDeactivate(newValue));
        return pingIndication;
    }

    public Pane getPane() {
        return pingIndication.getIndicationBox();
    }

    private void update() {
        updateIndication();
        rescheduleRepaint();
    }

    private void activateOrDeactivate(Scene newValue) {
        if (newValue == null) {
            deactivate();
        } else {
            activate();
        }
    }

    /**
     * The tick re-checks isActive, so a tick that fires after deactivation neither updates nor
     * reschedules. A tick that does fire reschedules through update.
     */
    private void rescheduleRepaint() {
        DefaultUiScheduler.getInstance().schedule(UI_SCHEDULER_COMPONENT_ID, () -> {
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
            // The scheduled repaint is cancelled by the same component id used to schedule it,
            // after all model listeners are removed.
            DefaultUiScheduler.getInstance().cancel(UI_SCHEDULER_COMPONENT_ID);
        }
    }

    private void updateIndication() {
        pingIndication.update();
    }

}
