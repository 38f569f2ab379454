/*
 * Defines the secondary signal-strength heatmap, which builds on the shared signal-strength base.
 * It supports point mode and a value range of -100 to 0. It adds the requirement grey-out and
 * global coverage requirement options to the options from its parent. Its display name is indented
 * with leading spaces, and its descriptions come from localized messages.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class SecondarySignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {

    /**
     * Three leading spaces are prepended to the localized name, so it shows indented wherever NAME
     * is displayed.
     */
    public static final String NAME = "   " + Messages.getString("ConstantLevelsHeatmapType.SecondarySignalStrengthName");

    public SecondarySignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        // createLevels is not declared in this class, so it comes from the superclass chain. It
        // has to be static because it runs as a super() argument.
        super(NAME, createLevels(), "secondarySignalStrength", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Starts from the parent's option set rather than the bare visualization variables, then
        // appends two requirement options.
        return new SupportedVisualizationOptionsSet(super.getSupportedVisualizationOptions())
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        // MessageFormat inserts the description body as argument 0 of the tooltip pattern.
        return MessageFormat.format(Messages.getString("SecondarySignalStrengthHeatmapType.ToolTipText"),
                Messages.getString("SecondarySignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SecondarySignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "SecondarySignalStrength";
    }

}
