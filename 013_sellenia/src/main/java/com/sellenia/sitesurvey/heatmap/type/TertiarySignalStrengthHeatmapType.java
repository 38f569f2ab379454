/*
 * Describes the tertiary signal strength heatmap by reusing the signal-strength base class. The
 * base receives the padded name, the levels from createLevels() in its class hierarchy, the
 * capture key "tertiarySignalStrength", the input provider and the updater configuration. The
 * class annotations declare point-mode support, a per-map positioning requirement that allows fast
 * init, and an allowed value range of -100 to 0. The overrides add two options to the base option
 * set and supply localized texts and a fixed persistent name.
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
public class TertiarySignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {

    /**
     * Three spaces are prepended to the localized name, and the constructor passes this padded
     * string on as the display name.
     */
    public static final String NAME = "   " + Messages.getString("ConstantLevelsHeatmapType.TertiarySignalStrengthName");

    public TertiarySignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider,
                                             VisualizationUpdaterConfiguration vuc) {
        super(NAME, createLevels(), "tertiarySignalStrength", heatmapInputProvider, vuc);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(super.getSupportedVisualizationOptions())
            .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip pattern's {0} is filled with the main description body, which
        // getReportDescription returns unformatted.
        return MessageFormat.format(Messages.getString("TertiarySignalStrengthHeatmapType.ToolTipText"),
                Messages.getString("TertiarySignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("TertiarySignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // A fixed key, unlike the localized NAME, so it stays the same whatever language the
        // messages load in.
        return "TertiarySignalStrength";
    }
}
