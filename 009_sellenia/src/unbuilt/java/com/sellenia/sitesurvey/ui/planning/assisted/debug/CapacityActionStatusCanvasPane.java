/*
 * Wraps the capacity action-status canvas in a pane so layout can size it, and forwards refresh
 * calls to that canvas.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import javafx.scene.layout.Pane;

class CapacityActionStatusCanvasPane extends Pane {

    final ResizeableCapacityActionStatusCanvas canvas;

    CapacityActionStatusCanvasPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls, double width, double height) {
        setWidth(width);
        setHeight(height);
        this.canvas = new ResizeableCapacityActionStatusCanvas(assistedPlanningDebugViewControls, width, height);
        getChildren().add(canvas);
        // The bindings make the canvas follow the pane's size whenever layout resizes the pane.
        canvas.widthProperty().bind(widthProperty());
        canvas.heightProperty().bind(heightProperty());
    }

    public void refresh() {
        canvas.refresh();
    }
}
