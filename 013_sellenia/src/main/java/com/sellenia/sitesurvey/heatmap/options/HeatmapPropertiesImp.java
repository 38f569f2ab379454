/*
 * Stores heatmap property values addressed by name. Only names that the heatmap's supported
 * options define are accepted, and values are kept under the matching definition. Text values are
 * parsed through that definition. An unknown name or unparseable text logs a warning and stores
 * nothing, so any earlier value for the key stays in place.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class HeatmapPropertiesImp implements HeatmapProperties {

    private static final Logger logger = Logger.getLogger("com.sellenia.visualization.administration");

    /**
     * Keyed by definition, so setting the same name twice keeps only the latest value.
     */
    private Map<VisualizationVariableDefinition, VisualizationVariableValue> properties = new HashMap<>();
    private SupportedVisualizationOptions supportedOptionsForHeatmap;
    

    public HeatmapPropertiesImp(SupportedVisualizationOptions supportedOptions) {
        this.supportedOptionsForHeatmap = supportedOptions;
    }

    /**
     * @see com.sellenia.sitesurvey.heatmap.HeatmapProperties#set(java.lang.String, java.lang.String)
     */
    @Override
    public void set(String name, String data) {
        // Resolves the name through the supported options; a null result means this heatmap does
        // not define that variable.
        VisualizationVariableDefinition key = supportedOptionsForHeatmap.getByName(name);
        if (key == null) {
            logger.warn("Tried to set undefined variable. name:" + name);
            return;
        }
        // The definition parses the text itself, and a null result is treated as a parse failure.
        VisualizationVariableValue value = key.parse(data);
        if (value == null) {
            logger.warn("Failed to parse variable. name:" + name + " value:" + data);
            return;
        }
        properties.put(key, value);
    }

    /**
     * @see com.sellenia.sitesurvey.heatmap.HeatmapProperties#set(java.lang.String, com.sellenia.visualization.options.VisualizationVariableValue)
     */
    @Override
    public void set(String name, VisualizationVariableValue value) {
        // No parsing or value check here; only the name must be defined.
        VisualizationVariableDefinition key = supportedOptionsForHeatmap.getByName(name);
        if (key == null) {
            logger.warn("Tried to set undefined variable. name:" + name);
            return;
        }
        properties.put(key, value);
    }

    public Set<VisualizationVariableDefinition> propertySet() {
        // A key-set view of the map, so later successful set calls show up in a set already
        // returned.
        return properties.keySet();
    }

    public VisualizationVariableValue get(VisualizationVariableDefinition key) {
        // Returns null for a definition that was never successfully set.
        return properties.get(key);
    }
    
}
