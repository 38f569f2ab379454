/*
 * Base class for visualization options managers that gives subclasses a shared logger and answers
 * getEndUserConfigurableOptionsFor by asking the heatmap type for its own end-user configurable
 * options.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVisualizationOptionsManager implements VisualizationOptionsManager, VisualizationOptionsProcessor {

    /**
     * Named by a fixed category string rather than the class, and static, so all subclasses log
     * through this one logger.
     */
    protected static final Logger logger = LoggerFactory.getLogger("com.sellenia.visualization.administration");

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType heatmap) {
        // Passing a null heatmap throws NullPointerException here.
        return heatmap.getEndUserConfigurableOptions();
    }

}
