/*
 * Pane holding a single resizeable coverage-action status canvas sized to the given dimensions;
 * refresh simply forwards to the canvas.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import javafx.scene.layout.Pane;

class CoverageActionStatusCanvasPane extends Pane {

    final ResizeableCoverageActionStatusCanvas canvas;

    CoverageActionStatusCanvasPane(AssistedPlanningDebugViewData assistedPlanningDebugViewControls,
            double widthValue, double heightValue) {
        this.setWidth(widthValue);
        this.setHeight(heightValue);
        this.canvas = new ResizeableCoverageActionStatusCanvas(assistedPlanningDebugViewControls, widthValue, heightValue);
        this.getChildren().add(canvas);
        // Binding keeps the canvas the same size as the pane whenever the pane's width or height
        // changes.
        canvas.widthProperty().bind(this.widthProperty());
        canvas.heightProperty().bind(this.heightProperty());
    }

    public void refresh() {
        canvas.refresh();
    }

}
