/*
 * Keeps a double property equal to a value recomputed by a callback whenever the given transform
 * fires a transform-changed event, and starts from the callback's first result.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import java.util.concurrent.Callable;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.event.WeakEventHandler;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

class DoubleTransformBinding extends SimpleDoubleProperty
{
    /**
     * Strong reference that keeps the weakly registered handler alive while this property is
     * reachable; without it the handler could be collected and updates would stop.
     */
    private final EventHandler<TransformChangedEvent> eventHandler;

    DoubleTransformBinding(Callable<Double> update, Transform changing)
    {
        eventHandler = new EventHandler<TransformChangedEvent>()
        {
            @Override
            public void handle(TransformChangedEvent tce)
            {
                try
                {
                    set(update.call());
                }
                catch (Exception x)
                {
                    // If the callback throws, the property keeps its last value.
                    x.printStackTrace();
                }
            }
        };
        WeakEventHandler<TransformChangedEvent> weak = new WeakEventHandler<>(eventHandler);
        changing.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, weak);
        // Bootstrap
        eventHandler.handle(null);
    }
}
