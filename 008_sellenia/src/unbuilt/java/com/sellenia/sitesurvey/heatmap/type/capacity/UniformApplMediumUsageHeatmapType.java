/*
 * One class serves three variants of a percent medium-usage heatmap, chosen by two flags. The
 * constructor turns the flags into both a display name and a visualization key. Only exactly one
 * flag set picks the AP-load or AP-interference variant, while both set or both clear give the
 * plain variant. Every instance starts from the same shared percentage levels, spaced by 10 from 0
 * to 100 and colored green to red. updateLevels publishes them to the percentage slot.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Messages;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class UniformApplMediumUsageHeatmapType extends BaseHeatmapType {


    public static final String NAME = 
            Messages.getString("UniformApplMediumUsageHeatmapType.Name"); //$NON-NLS-1$
    
    public static final String NAME_APLOAD = 
            Messages.getString("UniformApplMediumUsageHeatmapTypeApLoad.Name"); //$NON-NLS-1$


    public static final String NAME_APINTERFERENCE = 
            Messages.getString("UniformApplMediumUsageHeatmapTypeApInterference.Name"); //$NON-NLS-1$

    /**
     * A single static object is handed to every instance as its initial levels, whichever variant
     * is chosen.
     */
    public static final Levels PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS = 
              new Levels(new ConstantSpacingLimits(0.0, 100.0, 10.0, false, true), 
                                                   ColorRange.GREEN_RED, 
                                                   new ZeroToHundredPercentUnitFormat());
    
    public UniformApplMediumUsageHeatmapType(VisualizationMode defaultMode, 
                                             VisualizationOptionsModel visualizationOptionsModel, 
                                             boolean showApLoad,
                                             boolean showApInterference) {
        // Both values come from static helpers because instance methods cannot run before the
        // superclass constructor, and they must use the same flags so the name matches the key.
        super(getName(showApLoad, showApInterference),
              PERCENTAGE_MEDIUM_USAGE_DEFAULT_LEVELS, 
              getVisualization(showApLoad, showApInterference),
              defaultMode, 
              visualizationOptionsModel);
    }

    /**
     * Example: (true, false) gives the "_APLoad" key, (false, true) gives "_APInterference", and
     * both (true, true) and (false, false) give the plain key.
     */
    private static String getVisualization(boolean showApLoad, boolean showApInterference) {
        if (showApLoad && ! showApInterference) {
            return "uniformApplMediumUsage_APLoad"; //$NON-NLS-1$
        }
        else if (! showApLoad && showApInterference) {
            return "uniformApplMediumUsage_APInterference"; //$NON-NLS-1$
        }
        else { //  showApLoad && showApInterference || ! showApLoad && ! showApInterference
            return "uniformApplMediumUsage"; //$NON-NLS-1$
        }
    }
    
    /**
     * Follows the same branch order as getVisualization, so any new variant must be added to both
     * methods together.
     */
    private static String getName(boolean showApLoad, boolean showApInterference) {
        if (showApLoad && ! showApInterference) {
            return NAME_APLOAD; 
        }
        else if (! showApLoad && showApInterference) {
            return NAME_APINTERFERENCE; 
        }
        else { //  showApLoad && showApInterference || ! showApLoad && ! showApInterference
            return NAME; 
        }
    }

    

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // Uses the percentage slot, in line with the 0 to 100 percent unit format of the default
        // levels.
        visualizationLevels.setPercentageLevels(getLevels());       
    }

    @Override
    public String getHTMLDescription() {
        // The same tooltip is returned for all three variants, since the flags are not kept after
        // construction.
        return Messages.getString("UniformApplMediumUsageHeatmapType.Tooltip"); //$NON-NLS-1$
    }
    
    @Override
    public String getReportDescription() {
        // Likewise the report description does not depend on the variant.
        return Messages.getString("UniformApplMediumUsageHeatmapType.ReportDescription"); //$NON-NLS-1$
    }
}
