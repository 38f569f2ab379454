/*
 * Stores a heatmap's variable values, keyed by definitions looked up by name in the heatmap's
 * supported options. Names that are not supported are logged and ignored, and string values are
 * parsed by their definition before storing.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatmapPropertiesImp implements HeatmapProperties {
    private final static Logger logger = LoggerFactory.getLogger("com.sellenia.visualization.administration");

    /**
     * Only definitions found in supportedOptionsForHeatmap are ever used as keys. Setting a
     * definition again replaces its previous value.
     */
    private Map<VisualizationVariableDefinition, VisualizationVariableValue> properties = new HashMap<>();

    private SupportedVisualizationOptions supportedOptionsForHeatmap;

    public HeatmapPropertiesImp(SupportedVisualizationOptions supportedOptionsForHeatmap) {
        this.supportedOptionsForHeatmap = supportedOptionsForHeatmap;
    }

    @Override
    public void set(String name, String value) {
        // An unknown name is logged and dropped, so any previously stored value is kept.
        VisualizationVariableDefinition visualizationVariableDefinition = supportedOptionsForHeatmap.getByName(name);
        if (visualizationVariableDefinition == null) {
            logger.warn("Tried to set undefined variable. name:" + name);
            return;
        }
        // A value that fails to parse is logged and ignored rather than stored, leaving the old
        // value in place.
        VisualizationVariableValue variableValue = visualizationVariableDefinition.parse(value);
        if(variableValue==null ) {
            logger.warn("Failed to parse variable. name:" + name + " value:" + value);
            return;
        }
        properties.put(visualizationVariableDefinition, variableValue);
    }

    @Override
    public void set(String name, VisualizationVariableValue value) {
        VisualizationVariableDefinition visualizationVariableDefinition = supportedOptionsForHeatmap.getByName(name);
        if (visualizationVariableDefinition == null) {
            logger.warn("Tried to set undefined variable. name:" + name);
            return;
        }
        properties.put(visualizationVariableDefinition, value);
    }

    /**
     * Returns the HashMap's live keySet view, so later set calls are visible through it.
     */
    public Set<VisualizationVariableDefinition> propertySet() {
        return properties.keySet();
    }

    /**
     * Returns null for a definition that has never been set.
     */
    public VisualizationVariableValue get(VisualizationVariableDefinition definition) {
        return properties.get(definition);
    }
}
