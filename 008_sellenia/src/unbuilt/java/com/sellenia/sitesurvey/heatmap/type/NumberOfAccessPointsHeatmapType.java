/*
 * Defines a heatmap type whose levels count from 1 to an upper limit in steps of 1, shaded from
 * light to dark brown, with a count unit format built from two empty strings. The constructor
 * builds the default levels with a limit of 10 and passes them to the base class together with the
 * visualization name. updateLevels later registers the levels that the base class holds in the
 * shared VisualizationLevels. The description methods read localized messages.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.CountUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType=PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed=true)
public class NumberOfAccessPointsHeatmapType extends BaseHeatmapType {
    
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NumberOfAccessPointsName");
    
    public NumberOfAccessPointsHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "propagatedSignalOverlapVisualisation", defaultMode, visualizationOptionsModel);
    }
    
    public static Levels createLevels() {
        // The default upper limit is 10, so the default scale spans 1 to 10 in steps of 1.
        return createLevelsUpTo(10);
    }
    
    /**
     * This method is public and static so that other code can build the same count scale with a
     * different top. For example, createLevelsUpTo(5) gives limits from 1 to 5 in steps of 1, and
     * each call returns a new Levels.
     */
    public static Levels createLevelsUpTo(final int upLimit) {
        return new Levels(
                new ConstantSpacingLimits(1D, upLimit, 1D, false, true),
                ColorRange.BROWN_FROM_LIGHT_TO_DARK,
                new CountUnitFormat("",""));
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // This passes getLevels() from the base class, not a fresh createLevels() result, so the
        // levels held at call time are the ones registered.
        visualizationLevels.setNumberOfAccessPointsLevels(getLevels());
    }
    
    
    @Override
    public String getHTMLDescription() {
        // The tooltip message is a pattern whose first placeholder receives the main description
        // body; getReportDescription returns that body on its own.
        return MessageFormat.format( 
            Messages.getString("NumberOfAccessPointsHeatmapType.ToolTipText"),
            Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody"));
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody");
    }

}
