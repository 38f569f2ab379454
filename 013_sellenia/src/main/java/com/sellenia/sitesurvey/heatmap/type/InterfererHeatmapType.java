/*
 * Defines the interferer heatmap, whose values lie between 0 and 1. It has fixed levels at 0, 0.5
 * and 1, coloured from a single red at both ends, shows no legend, and offers no options beyond
 * the base variables. configure extends the base handling with the interferer selection variable.
 * canCreate refuses when no primary survey carries interferer data and reports why.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.accesspoint.HsbColorInterpolator;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.unitformat.InterfererUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

@PositioningSystemRequirement(fastInitAllowed = true, modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 1)
public class InterfererHeatmapType extends BaseHeatmapType {

    /**
     * Both ends of the colour pair are the same red, so interpolating across levels yields that
     * one colour.
     */
    public static ColorRange INTERFERER_RED = ColorRange.createTranslucent(ColorPair.createColorPairRange(new Color(255, 65, 65), new Color(255, 65, 65)))
            .using(HsbColorInterpolator.INSTANCE);

    public static final String NAME = Messages.getString("InterfererHeatmapType.Name");

    public InterfererHeatmapType(HeatmapInputProvider inputProvider, VisualizationUpdaterConfiguration visualizationProcessorConfigurer) {
        super(NAME, createLevels(), "interferer", inputProvider, visualizationProcessorConfigurer);
    }

    private static Levels createLevels() {
        // Three limits spanning the 0..1 allowed value range declared on the class.
        FreeLimits r = new FreeLimits(Arrays.asList(0d, 0.5, 1.0));
        return new DefaultLevels(r, INTERFERER_RED, new InterfererUnitFormat());
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Only the base class's variables; no options are added here.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables());
    }

    @Override
    public String getHTMLDescription() {
        // The main description body is passed as the first argument of the tooltip format pattern.
        return MessageFormat.format(Messages.getString("InterfererHeatmapType.ToolTipFormat"),
                Messages.getString("InterfererHeatmapType.MainDescriptionBody"));
    }

    @Override
    public void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> definitions) {
        // The base handling runs first; INTERFERER_SELECTION is then applied through doConfigure
        // only when the map holds that key, so an absent key is not applied here.
        super.configure(definitions);
        if (definitions.containsKey(VisualizationVariables.INTERFERER_SELECTION)) {
            doConfigure(VisualizationVariables.INTERFERER_SELECTION,
                    definitions.get(VisualizationVariables.INTERFERER_SELECTION));
        }
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("InterfererHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Fixed and not localized, unlike NAME.
        return "InterfererHeatmapType";
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Builds the format from the given level area list; createLevels uses a no-argument
        // InterfererUnitFormat for the default levels.
        return new InterfererUnitFormat(levelAreaList);
    }

    @Override
    public boolean hasLegend() {
        // Returns false, so this type reports no legend even though it has levels.
        return false;
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter visualizationProblemReporter) {
        // Three outcomes: an ability that cannot create gives false without touching the reporter;
        // missing interferer data in primary surveys reports "noInterfererDataAvailable" and gives
        // false; otherwise earlier problems are cleared and true is returned.
        if (ability.canCreate()) {
            if (!ability.hasInterfererDataInPrimarySurveys()) {
                visualizationProblemReporter.reportProblem("noInterfererDataAvailable");
                return false;
            }
            visualizationProblemReporter.clearProblems();
            return true;
        }
        return false;
    }
}
