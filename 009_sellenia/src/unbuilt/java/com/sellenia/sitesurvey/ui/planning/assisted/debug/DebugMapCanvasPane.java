/*
 * Puts a ResizableMapCanvas inside a pane and binds the canvas size to the pane size, so pane
 * layout changes reach the canvas. refresh passes straight through to the canvas.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;

import javafx.scene.layout.Pane;

class DebugMapCanvasPane extends Pane {
    final ResizableMapCanvas canvas;

    DebugMapCanvasPane(AssistedPlanningDebugViewData viewControls, double initialWidth, double initialHeight) {
        super();
        setWidth(initialWidth);
        setHeight(initialHeight);
        this.canvas = new ResizableMapCanvas(viewControls, initialWidth, initialHeight);
        getChildren().add(canvas);
        // Once bound, every pane resize fires the canvas width and height listeners, and those
        // listeners redraw the map.
        this.canvas.widthProperty().bind(widthProperty());
        this.canvas.heightProperty().bind(heightProperty());
    }

    public void refresh() {
        canvas.refresh();
    }
}
