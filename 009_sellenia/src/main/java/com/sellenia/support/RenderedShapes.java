/*
 * Holds, in public final fields, a JavaFX shape and a map from Line to SignalSample.
 */
package com.sellenia.support;

import java.util.Map;

import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

public class RenderedShapes {
    public final Shape shape;
    public final Map<Line, SignalSample> samples;

    public RenderedShapes(Shape shape, Map<Line, SignalSample> samples) {
        this.shape = shape;
        this.samples = samples;
    }
}
