/*
 * Acts as a null object for a heatmap type that cannot be created: isEmpty is true, canCreate is
 * false, and every configure and level hook does nothing. The option set is empty and the input
 * provider is null. Equality depends only on the exact runtime class, so any two instances are
 * equal. hashCode is therefore a constant.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Map;

/**
 * Null implementation for heat map type which cannot be created.
 */
public class EmptyHeatmapType extends AbstractHeatmapType {
    public static final String NAME = Messages.getString("EmptyHeatmapType.Name");

    public EmptyHeatmapType() {
        super(NAME);
    }
    /**
     * Final, so no subclass can make an empty type report itself as non-empty.
     */
    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats all instances of this class as equal.
        return 0;
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // Refuses creation for any ability and reports nothing to the problem reporter.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // EmptyHeatmapType.
        if (!o.getClass().equals(getClass())) {
            return false;
        }
        return true;
    }

    @Override
    public String getPersistentName() {
        return "Empty";
    }

    @Override
    public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> configuration) {
    }

    @Override
    public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value) {
    }

    @Override
    public SupportedVisualizationOptions getEndUserConfigurableOptions() {
        // Returns a new empty set on each call, so nothing is offered for the user to configure.
        return new SupportedVisualizationOptionsSet();
    }

    @Override
    public void preProcessConfigure() {
    }

    @Override
    public void postProcessConfigure() {
    }

    @Override
    public void cleanupConfigure() {
    }

    @Override
    public void updateLevels(Range[] ranges) {
    }

    @Override
    public HeatmapInputProvider getHeatmapInputProvider() {
        // Returns null, so anything that asks an empty type for its provider gets no provider
        // back.
        return null;
    }

    @Override
    public void setLevels(Levels levels) {
    }

    @Override
    protected int getAlpha() {
        // 0xb4 is 180 out of 255.
        return 0xb4;
    }

}
