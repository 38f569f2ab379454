/*
 * Bluetooth signal strength heatmap type built on the signal strength base class: red-green
 * default levels, an allowed value range of -100 to 0, and only radio targeting added to the
 * options the updater reports. Unlike the coverage type, it gets the radio id manager from the
 * input provider each time it builds a unit format instead of keeping a copy.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.unitformat.BluetoothSignalStrengthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class BluetoothSignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {
    /**
     * A fixed literal, not read from the message bundle as the coverage type's name is.
     */
    public static final String NAME = "Bluetooth Signal Strength";

    public BluetoothSignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, createLevels(), "bluetoothSignalStrength", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Adds only target radios to the options the updater configuration reports for this type
        // name.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    protected static Levels createLevels() {
        // createDefaultLimits is inherited from a superclass; this unit format has no areas or
        // radio ids.
        return new DefaultLevels(createDefaultLimits(), ColorRange.RED_GREEN_LIGHT, new BluetoothSignalStrengthUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList areas) {
        // Read from the provider on each call, so the provider must be non-null when unit formats
        // are built.
        UUIDProvider<Radio> radioIdManager = getHeatmapInputProvider().getRadioIdManager();
        return new BluetoothSignalStrengthUnitFormat(areas, radioIdManager);
    }

    @Override
    public String getHTMLDescription() {
        return "";
    }

    @Override
    public String getReportDescription() {
        // A fixed English sentence, not taken from the message bundle.
        return "Combined signal strength of all bluetooth beacons, that is the strongest signal at each location.";
    }

    @Override
    public String getPersistentName() {
        return "BluetoothSignalStrength";
    }

}
