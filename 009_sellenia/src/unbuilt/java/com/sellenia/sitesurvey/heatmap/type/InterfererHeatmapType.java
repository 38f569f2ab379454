/*
 * Defines the interferer heatmap, a 0 to 1 scale split at 0.5 into two bands that are both drawn
 * in one translucent red. It has no legend and no extra options beyond the base visualization
 * variables. It copies INTERFERER_SELECTION from a configuration after the base configure step.
 * Creation is allowed only when the visualization ability permits it and the primary surveys hold
 * interferer data, and a problem is reported otherwise.
 */
package com.sellenia.sitesurvey.heatmap.type;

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
import com.sellenia.support.ColorBlender;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 1)
public class InterfererHeatmapType extends BaseHeatmapType {

    /**
     * The start and end of the pair are the same color, so blending between them gives that one
     * red at every point; ColorBlender.INSTANCE is the blender attached to the range.
     */
    public static ColorRange INTERFERER_RED =
            ColorRange.createTranslucent(ColorPair.createColorPairRange(
                    new Color(0xff, 0x41, 0x41),
                    new Color(0xff, 0x41, 0x41))).using(ColorBlender.INSTANCE);

    public static final String LOCALIZATION_KEY = "InterfererHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public InterfererHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, UNTRANSLATED_NAME, createLevels(), "interferer", heatmapInputProvider,
                visualizationUpdaterConfiguration);
    }

    private static Levels createLevels() {
        // Three limits give two bands, 0 to 0.5 and 0.5 to 1, matching the allowed value range of
        // 0 to 1.
        FreeLimits limits = new FreeLimits(Arrays.asList(new Double[] {
                Double.valueOf(0), Double.valueOf(0.5), Double.valueOf(1) }));
        return new DefaultLevels(limits, INTERFERER_RED, new InterfererUnitFormat());
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables());
    }

    @Override
    public String getHTMLDescription() {
        // The main description body is passed as the single argument of the tooltip format.
        return MessageFormat.format(Messages.getString("InterfererHeatmapType.ToolTipFormat"),
                Messages.getString("InterfererHeatmapType.MainDescriptionBody"));
    }

    @Override
    public void configure(
            Map<VisualizationVariableDefinition, VisualizationVariableValue> visualizationConfiguration) {
        super.configure(visualizationConfiguration);
        // When the key is absent nothing more happens; when it is present, the value is applied
        // through doConfigure after super.configure, so it is applied last.
        if (visualizationConfiguration.containsKey(
                VisualizationVariables.INTERFERER_SELECTION)) {
            doConfigure(VisualizationVariables.INTERFERER_SELECTION, visualizationConfiguration
                    .get(VisualizationVariables.INTERFERER_SELECTION));
        }
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("InterfererHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "InterfererHeatmapType";
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList visualizationLevelAreas) {
        // Unlike createLevels, which has no areas at construction, this format is built from the
        // current level areas.
        return new InterfererUnitFormat(visualizationLevelAreas);
    }

    @Override
    public boolean hasLegend() {
        return false;
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // There are three outcomes. If the ability refuses creation, it returns false with the
        // reporter untouched. If creation is possible but there is no interferer data, the problem
        // key is reported and it returns false. If both hold, earlier problems are cleared and it
        // returns true.
        if (ability.canCreate()) {
            if (ability.hasInterfererDataInPrimarySurveys()) {
                problemReporter.clearProblems();
                return true;
            } else {
                problemReporter.reportProblem("noInterfererDataAvailable");
            }
        }
        return false;
    }
}
