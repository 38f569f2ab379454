/*
 * Defines the signal strength heatmap type with a fixed scale from -80 to -20 in steps of 5,
 * colored from red to green and labelled with the decibel unit format. The constructor builds the
 * levels once and hands them to the base class with the visualization name. updateLevels registers
 * whatever levels the base class holds. The tooltip embeds the main description body, and the
 * report text is that body alone.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType=PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed=true)
public class SignalStrengthHeatmapType extends BaseHeatmapType {
    
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.SignalStrengthName");

    public SignalStrengthHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "PropagatedSignalStrength", defaultMode, visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // A spacing of 5 over the 60-unit span from -80 to -20 gives 12 intervals.
        ConstantSpacingLimits limits = new ConstantSpacingLimits(-80D, -20D, 5D, false, true);
        return new Levels(limits, ColorRange.RED_GREEN, DefaultUnitFormat.DECIBEL);
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // This uses getLevels() from the base class, so the levels held at call time are published
        // rather than a new createLevels() result.
        visualizationLevels.setSignalStrengthLevels(getLevels());
    }
    
    @Override
    public String getHTMLDescription() {
        // The first placeholder of the tooltip pattern takes the main description body.
        return MessageFormat.format( 
            Messages.getString("SignalStrengthHeatmapType.ToolTipText"),
            Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody"));
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody");
    }

}
