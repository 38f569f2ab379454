/*
 * Keeps the most recent heatmap for observers. It starts as Heatmap.EMPTY, so getHeatmap has a
 * value before anything is published.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.event.ObservableReference;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;

import org.slf4j.Logger;

/**
 * Holds the latest heatmap as an observable value.
 */
public class HeatmapPublisher extends ObservableReference<Heatmap> {

    public HeatmapPublisher() {
        super(Heatmap.EMPTY);
    }

    public Heatmap getHeatmap() {
        return getValue();
    }

    public void publish(Heatmap heatmap) {
        Logger logger = VisualizationLogger.getLogger();
        // The check skips building the message, and with it the heatmap's toString, when debug
        // logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Publishing heatmap: " + heatmap);
        }
        this.setValue(heatmap);
    }
}
