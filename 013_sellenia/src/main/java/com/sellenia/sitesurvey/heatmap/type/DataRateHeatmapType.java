/*
 * Defines the data rate heatmap type, whose levels are derived from the visualization's current
 * ranges with colors taken from the red-green range. An empty range list yields empty levels. A
 * single range gets one color. Several ranges get colors that the red-green range divides among
 * them. The unit format combines the level areas with the radio id manager and the scanning unit
 * UUID provider, both reached through the input provider. The options are the selected adapter,
 * the noise type and the target radios. Initial levels are the default levels, and contours are
 * off by default.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.DataRateUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;

import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.NOISE_TYPE;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.SELECTED_ADAPTER;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.TARGET_RADIOS;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
public class DataRateHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("DataRateHeatmapType.Name");

    public DataRateHeatmapType(HeatmapInputProvider inputProvider,
                               VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, DefaultLevels.EMPTY, "DataRate", inputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The adapter choice is validated against the current input provider. Noise type and
        // target radios use their own definitions.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(NOISE_TYPE)
                .add(TARGET_RADIOS);
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList allLevelAreas) {
        // Ranges are read at call time from the inherited visualization, so the levels track its
        // latest state.
        Range[] ranges = visualization.getRanges();
        // With no ranges there is nothing to color, so the shared empty levels are returned
        // instead of building limits from nothing.
        if (ranges == null || ranges.length == 0) {
            return DefaultLevels.EMPTY;
        }
        ColorRange colorRange;
        if (ranges.length == 1) {
            // A single range takes only the last color of the red-green range, at index size minus
            // one. For example, with 5 colors it uses index 4.
            colorRange = ColorRange.create(ColorRange.RED_GREEN.getColor(ColorRange.RED_GREEN.getSize() - 1));
        } else {
            // With two or more ranges, the red-green range splits its colors across the given
            // ranges, and the resulting array becomes the new color list.
            Color[] newColors = ColorRange.RED_GREEN.divideBetweenRanges(ranges);
            colorRange = ColorRange.createFromList(Arrays.asList(newColors));
        }
        // The format is built after the color choice but from the same level areas, so the limits,
        // colors and labels all describe one call's ranges.
        UnitFormat unitFormat = getUnitFormatFor(allLevelAreas);
        return new DefaultLevels(FreeLimits.fromRanges(ranges), colorRange, unitFormat, false);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList allLevelAreas) {
        // The scanning unit UUID provider is reached through the input provider's wifi id data, so
        // that data must be available whenever a format is built.
        return new DataRateUnitFormat(allLevelAreas,
                getHeatmapInputProvider().getRadioIdManager(),
                getHeatmapInputProvider().getWifiIdData().getScanningUnitUUIDProvider());
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("DataRateHeatmapType.ToolTipText"),
                Messages.getString("DataRateHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("DataRateHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "DataRate";
    }

    @Override
    public Levels getInitialLevels() {
        // Starts from the default levels rather than calling getLevelsFor.
        return getDefaultLevels();
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        // Overridden so this type begins with contours switched off.
        return false;
    }
}
