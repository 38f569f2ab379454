/*
 * Defines the primary signal-strength heatmap, using the "signalStrength" value adapter and levels
 * from the shared signal-strength base. It supports point mode and a value range of -100 to 0. It
 * adds the requirement grey-out and global coverage requirement options to the options from its
 * parent. A protected constructor lets subclasses reuse this behaviour with their own name, levels
 * and adapter.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class SignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {

    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.SignalStrengthName");

    public SignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        // Uses the localized NAME, the levels from createLevels in the superclass chain, and the
        // "signalStrength" adapter id.
        super(NAME, createLevels(), "signalStrength", heatmapInputProvider, updaterConfiguration);
    }

    /**
     * Subclasses call this constructor to give their own name, levels and value adapter id while
     * inheriting the options and descriptions below.
     */
    protected SignalStrengthHeatmapType(String name, Levels levels, String valueAdapterId, HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(name, levels, valueAdapterId, heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Appends the two requirement options to the parent's set, so a subclass calling super
        // here gets both again.
        return new SupportedVisualizationOptionsSet(super.getSupportedVisualizationOptions())
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        // The description body is inserted as MessageFormat argument 0 of the tooltip pattern.
        return MessageFormat.format(Messages.getString("SignalStrengthHeatmapType.ToolTipText"),
                Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "SignalStrength";
    }

}
