/*
 * Draws a three-line bracket over a run of labels: a short slanted line at the left of the low
 * label, one at the right of the high label, and a top line joining their upper ends. The lines
 * follow the labels' layout values through bindings, so the bracket moves with layout without
 * further calls. The caller must add the lines from toList to a parent that shares the labels'
 * coordinate space.
 */
package com.sellenia.sitesurvey.ui.radio;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.shape.Line;

public class Hat {
    public final Line low = new Line();
    public final Line high = new Line();
    public final Line top = new Line();

    public Hat(String cssStyleClass) {
        low.getStyleClass().add(cssStyleClass);
        high.getStyleClass().add(cssStyleClass);
        top.getStyleClass().add(cssStyleClass);

        // The top line is bound to the inner ends of the side lines, so only the side lines need
        // placing.
        top.startXProperty().bind(low.endXProperty());
        top.startYProperty().bind(low.endYProperty());
        top.endXProperty().bind(high.startXProperty());
        top.endYProperty().bind(high.startYProperty());
    }

    public void hide() {
        setVisible(false);
    }

    public void show() {
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        low.setVisible(visible);
        high.setVisible(visible);
        top.setVisible(visible);
    }

    /**
     * Can be called repeatedly, because each bind replaces the property's previous binding.
     */
    public void locate(Label newLow, Label newHigh) {
        bindUpperLimitLineToLabel(high, newHigh);
        bindLowerLimitLineToLabel(low, newLow);
    }

    private static void bindUpperLimitLineToLabel(final Line line, final Label label) {
        // Runs from the label's top-right corner down to 2 px right of its bottom-right corner.
        line.startXProperty().bind(label.layoutXProperty().add(label.widthProperty()));
        line.startYProperty().bind(label.layoutYProperty());
        line.endXProperty().bind(label.layoutXProperty().add(label.widthProperty().add(2)));
        line.endYProperty().bind(label.layoutYProperty().add(label.heightProperty()));
    }

    private static void bindLowerLimitLineToLabel(final Line line, final Label label) {
        // Runs from 2 px left of the label's bottom-left corner up to its top-left corner, where
        // the top line starts.
        line.startXProperty().bind(label.layoutXProperty().subtract(2));
        line.startYProperty().bind(label.layoutYProperty().add(label.heightProperty()));
        line.endXProperty().bind(label.layoutXProperty());
        line.endYProperty().bind(label.layoutYProperty());
    }

    public List<Node> toList() {
        return Arrays.asList(low, high, top);
    }
}
