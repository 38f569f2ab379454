/*
 * Gives options managers a shared logger under the visualization administration category and a
 * default for the end-user configurable options, which it reads straight from the heatmap type.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

import org.apache.log4j.Logger;

/**
 * Base class for {@link VisualizationOptionsManager} implementations.
 */
public abstract class AbstractVisualizationOptionsManager implements VisualizationOptionsManager, VisualizationOptionsProcessor {


    /**
     * Protected and static, so subclasses such as the default manager log through this one
     * category instead of declaring their own.
     */
    protected static final Logger logger = Logger.getLogger("com.sellenia.visualization.administration");

    /**
     * @see com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsManager#getEndUserConfigurableOptionsFor(com.sellenia.sitesurvey.heatmap.type.HeatmapType)
     */
    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType heatmap) {
        // No lookup of its own happens here: the heatmap type alone decides which options the end
        // user may configure, and a null heatmap ends in a NullPointerException.
        return heatmap.getEndUserConfigurableOptions();
    }

    
}
