/*
 * Defines the heatmap type for the second-strongest access point's signal strength. The
 * constructor hands the names resolved from one localization key, levels from createLevels and an
 * identifier string to AbstractSignalStrengthHeatmapType. The superclass's option set is extended
 * with two requirement-related options. The annotations declare point mode support, a per-map
 * positioning requirement and an allowed value range of -100 to 0.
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
 * A heatmap that presents the second best access point by using its signal strength as parameter.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class SecondarySignalStrengthHeatmapType
    extends AbstractSignalStrengthHeatmapType {

    /**
     * The key sits under the ConstantLevelsHeatmapType prefix, not this class's own prefix, unlike
     * the description keys used below.
     */
    public static final String LOCALIZATION_KEY =
        "ConstantLevelsHeatmapType.SecondarySignalStrengthName";

    /**
     * Resolved once, when the class initialises; NAME below is built from the same key.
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
    public SecondarySignalStrengthHeatmapType(
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            NAME,
            UNTRANSLATED_NAME,
            createLevels(),
            "secondarySignalStrength",
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions
        getSupportedVisualizationOptions() {
        // Copies the superclass's supported options and then adds the requirement grey-out option
        // and the global coverage requirement option, so anything the superclass offers stays
        // available.
        return new SupportedVisualizationOptionsSet(
            super.getSupportedVisualizationOptions())
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(
                    ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        // The main description body fills argument {0} of the tooltip pattern. MessageFormat
        // treats single quotes in that pattern as escapes.
        return MessageFormat.format(
            Messages.getString("SecondarySignalStrengthHeatmapType.ToolTipText"),
            Messages.getString("SecondarySignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SecondarySignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // The persisted name differs from the "secondarySignalStrength" identifier passed to the
        // constructor; the two strings are separate values.
        return "SecondarySignalStrength";
    }

}
