/*
 * Defines the heatmap type for the third-strongest access point's signal strength. Except for its
 * keys, names and identifier, it mirrors the secondary variant: the same superclass, the same two
 * added options and the same annotations for point mode, a per-map positioning requirement and a
 * value range of -100 to 0.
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

/**
 * A heatmap that presents the third best access point by using its
 * signal strength as parameter.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class TertiarySignalStrengthHeatmapType
    extends AbstractSignalStrengthHeatmapType {

    /**
     * Uses the shared ConstantLevelsHeatmapType prefix, while the description keys below use this
     * class's name.
     */
    public static final String LOCALIZATION_KEY =
        "ConstantLevelsHeatmapType.TertiarySignalStrengthName";

    /**
     * Resolved once, when the class initialises, from the key above; NAME uses the same key.
     */
    public static final String UNTRANSLATED_NAME =
        Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Name of this heatmap type.
     */
    public static final String NAME =
        Messages.getString(LOCALIZATION_KEY);

    /**
     * Constructor.
     */
    public TertiarySignalStrengthHeatmapType(
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            NAME,
            UNTRANSLATED_NAME,
            createLevels(),
            "tertiarySignalStrength",
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Keeps every option supplied by AbstractSignalStrengthHeatmapType and adds requirement
        // grey-out and the global coverage requirement.
        return new SupportedVisualizationOptionsSet(
            super.getSupportedVisualizationOptions())
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(
                    ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        // The main description body fills argument {0} of the localized tooltip pattern; single
        // quotes in that pattern act as escapes.
        return MessageFormat.format(
            Messages.getString("TertiarySignalStrengthHeatmapType.ToolTipText"),
            Messages.getString(
                "TertiarySignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString(
            "TertiarySignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // A separate string from the "tertiarySignalStrength" identifier passed to the
        // constructor; they differ in capitalisation.
        return "TertiarySignalStrength";
    }
}
