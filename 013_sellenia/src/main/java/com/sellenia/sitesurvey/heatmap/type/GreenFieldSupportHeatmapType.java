/*
 * Defines the green field support heatmap type as a binary heatmap with off and on labels. Its
 * levels are built once, when the object is constructed, from a binary unit format. Target radios
 * is the only option it offers. It supplies localized tooltip and report text and the fixed
 * persistent name "GreenFieldSupport".
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.unitformat.BinaryUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

import static com.sellenia.locale.Messages.getString;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.TARGET_RADIOS;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
public class GreenFieldSupportHeatmapType extends BaseHeatmapType {

    /**
     * Resolved from the message bundle at class initialization, so it is ready for the
     * constructor's super call.
     */
    public static final String NAME = getString("GreenFieldSupportHeatmapType.GreenFieldSupportName");

    public GreenFieldSupportHeatmapType(HeatmapInputProvider inputProvider,
                                        VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {

        // The binary levels are fixed at construction, since this class does not override
        // getLevelsFor.
        super(NAME, createLevels(), "greenFieldSupported", inputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Only target radios is added on top of the base visualization variables.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(TARGET_RADIOS);
    }

    private static Levels createLevels() {
        // The off text is passed first and the on text second; swapping them would swap the two
        // labels.
        BinaryUnitFormat unitFormat = new BinaryUnitFormat(getString("OffTooltipText"), getString("OnTooltipText"));
        // createBinary wraps the two-state format into the type's levels.
        return DefaultLevels.createBinary(unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        // The main body text fills the first placeholder of the tooltip format.
        return MessageFormat.format(getString("GreenFieldSupportHeatmapType.TooltipFormat"),
                getString("GreenFieldSupportHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Reports use the body text without the tooltip wrapper.
        return getString("GreenFieldSupportHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // A literal that does not depend on the locale, so stored references stay valid when the
        // language changes.
        return "GreenFieldSupport";
    }

}
