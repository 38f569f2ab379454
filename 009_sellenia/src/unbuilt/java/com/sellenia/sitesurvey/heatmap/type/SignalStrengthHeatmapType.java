/*
 * Defines the heatmap type for the strongest access point's signal strength, with the same
 * construction, options and descriptions as the secondary and tertiary variants. It also supplies
 * statistics: two histogram views, keyed by statistic name. The annotations declare point mode
 * support, a per-map positioning requirement and an allowed value range of -100 to 0.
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
import com.sellenia.visualization.detailed.stats.DefaultGenericVisualizationStatisticsInfo;
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.support.StatisticsView;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

/**
 * A heatmap that presents the most efficient access point by using its
 * signal strength as parameter.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class SignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {

    /**
     * Localization key.
     */
    public static final String LOCALIZATION_KEY =
        "ConstantLevelsHeatmapType.SignalStrengthName";

    /**
     * Resolved once, when the class initialises, from the key above, which uses the shared
     * ConstantLevelsHeatmapType prefix.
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
    public SignalStrengthHeatmapType(
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            NAME,
            UNTRANSLATED_NAME,
            createLevels(),
            "signalStrength",
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions
        getSupportedVisualizationOptions() {
        // Extends the superclass's supported options with requirement grey-out and the global
        // coverage requirement, keeping every option the superclass already offers.
        return new SupportedVisualizationOptionsSet(
                super.getSupportedVisualizationOptions())
                    .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                    .add(
                        ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public String getHTMLDescription() {
        String mainBodyText =
            Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody");
        // The body text fills argument {0} of the tooltip pattern. MessageFormat treats single
        // quotes in that pattern as escapes, so a literal apostrophe must be written twice.
        return MessageFormat.format(
            Messages.getString("SignalStrengthHeatmapType.ToolTipText"),
            mainBodyText);
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SignalStrengthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Differs in capitalisation from the "signalStrength" identifier passed to the
        // constructor; the two are separate strings.
        return "SignalStrength";
    }

    @Override
    public Optional<GenericVisualizationStatisticsInfo> getGenericVisualizationStatisticsInfo() {
        // The list gives the statistic names in order, and the map gives each name its view; every
        // name in the list has a matching map key. ImmutableMap.of rejects duplicate keys with
        // IllegalArgumentException. Both views are sorted histograms with a literal English title
        // and axis labels, which do not go through Messages.
        DefaultGenericVisualizationStatisticsInfo visualizationStatistic = new DefaultGenericVisualizationStatisticsInfo(
                Arrays.asList("DistanceDM",
                        "RadioPSSID"), ImmutableMap.of(
                "DistanceDM",
                new StatisticsView(GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                        "Horizontal distance to AP with max signal strength", "Distance (m)", "Share (%)"),
                "RadioPSSID",
                new StatisticsView(GenericVisualizationStatisticsInfo.ViewType.SORTED_HISTOGRAM,
                        "Radio dominance area", "Radio UUID", "Share (%)")));
        // The object was just constructed and cannot be null, so the returned Optional is always
        // present.
        return Optional.ofNullable(visualizationStatistic);
    }
}
