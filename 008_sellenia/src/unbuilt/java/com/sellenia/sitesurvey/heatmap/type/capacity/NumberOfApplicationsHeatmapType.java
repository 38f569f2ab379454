/*
 * Builds a heatmap type that counts applications, using evenly spaced limits from 1 to 100 with a
 * step of 1, a red-yellow-green color range and a unit format tied to a traffic profile. It starts
 * with TrafficProfile.NONE. Each visualization-options update rebuilds the levels with the profile
 * the options hold and applies them through setLevels. updateLevels publishes the current levels
 * to the number-of-applications slot.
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
import com.sellenia.sitesurvey.heatmap.unitformat.TrafficProfileUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationOptions;
import com.sellenia.visualization.capacity.TrafficProfile;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class NumberOfApplicationsHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NumberOfApplicationsName"); //$NON-NLS-1$

    public NumberOfApplicationsHeatmapType(VisualizationMode defaultMode, 
                                           VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "numberOfApplications", defaultMode, visualizationOptionsModel); //$NON-NLS-1$
    }

    /**
     * Used for the initial levels before any options arrive, so labels start out without a
     * profile.
     */
    public static Levels createLevels() {
        return createLevelsUpTo(100, TrafficProfile.NONE);
    }
    
    /**
     * For a given upLimit only the unit format depends on the profile; the limits and colors are
     * the same.
     */
    public static Levels createLevelsUpTo(int upLimit, TrafficProfile profile) {
        return new Levels(new ConstantSpacingLimits(1, upLimit, 1, false, true), 
                          ColorRange.RED_YELLOW_GREEN, 
                          new TrafficProfileUnitFormat(profile));
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // Publishes whatever setLevels last stored, which after an options update carries that
        // update's profile.
        visualizationLevels.setNumberOfApplicationsLevels(getLevels());
    }  

    @Override
    public void updateVisualizationOptions(VisualizationOptions options) {
        // The base update runs before the levels are replaced. Every call creates a new Levels
        // object even when the profile has not changed, and the upper limit is always 100.
        super.updateVisualizationOptions(options);
        setLevels(createLevelsUpTo(100, options.getTrafficProfile()));
    }


    @Override
    public String getHTMLDescription() {
        // The body fills the placeholder of the tooltip pattern, and the same body is returned
        // alone as the report description.
        return MessageFormat.format(Messages.getString("NumberOfApplicationsHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("NumberOfApplicationsHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("NumberOfApplicationsHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }
}
