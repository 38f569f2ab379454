/*
 * Ties one debug view's map and both action-status canvases to the JavaFX frame pulse, so they
 * repaint even without iteration events.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import javafx.animation.AnimationTimer;

// Redraws the debug canvases on every animation frame.
class CanvasRefreshTimer extends AnimationTimer {

    final AssistedPlanningDebugView view;

    CanvasRefreshTimer(AssistedPlanningDebugView view) {
        this.view = view;
    }

    @Override
    public void handle(long now) {
        view.canvas.refresh();
        view.coverageActionStatusCanvas.refresh();
        view.capacityActionStatusCanvas.refresh();
    }
}
