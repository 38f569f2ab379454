/*
 * Defines the Bluetooth signal strength heatmap type on top of the shared signal strength base
 * class. The constructor passes the base class a display name, an identifier string and initial
 * levels. Those levels pair the limits from createDefaultLimits() with a light red-to-green color
 * range and a Bluetooth unit format that has no arguments. Later, getUnitFormatFor builds a richer
 * unit format per level area list from the input provider's radio id manager. The annotations
 * declare point-mode support, a per-map positioning model and values from -100 to 0.
 */
package com.sellenia.sitesurvey.heatmap.type;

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
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

/**
 * Start and end value are RSSI values (negative dB scale) is used and interpreted.
 */
@SuppressWarnings("nls")
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class BluetoothSignalStrengthHeatmapType extends AbstractSignalStrengthHeatmapType {

    /**
     * A fixed literal rather than a Messages lookup, so the display name is the same in every
     * locale.
     */
    public static final String NAME = "Bluetooth Signal Strength";

    public BluetoothSignalStrengthHeatmapType(final HeatmapInputProvider provider,

            final VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels() must be static because Java forbids calling instance methods inside the
        // arguments of a super(...) call.
        super(NAME,
                createLevels(),
                "bluetoothSignalStrength",
                provider,
                visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Only TARGET_RADIOS is added on top of the type's own visualization variables; there are
        // no range or color options here.
        final SupportedVisualizationOptions supportedVisualizationOptions =
                new SupportedVisualizationOptionsSet(getVisualizationVariables())
                        .add(ApplicationVisualizationVariables.TARGET_RADIOS);
        return supportedVisualizationOptions;
    }

    /**
     * The unit format here has no level area list or radio id manager; getUnitFormatFor supplies
     * those once a level area list exists.
     */
    protected static Levels createLevels() {
        return new DefaultLevels(createDefaultLimits(), ColorRange.RED_GREEN_LIGHT, new BluetoothSignalStrengthUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(final LevelAreaList levelAreaList) {
        // A new format is built on each call, bound to the given list and to the radio id manager
        // of the current input provider.
        return new BluetoothSignalStrengthUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getHTMLDescription() {
        return "";
    }

    @Override
    public String getReportDescription() {
        return "Combined signal strength of all bluetooth beacons, that is the strongest signal at each location.";
    }

    /**
     * A literal kept apart from NAME, so changing the display name leaves stored references to
     * this type unaffected.
     */
    @Override
    public String getPersistentName() {
        return "BluetoothSignalStrength";
    }

    /**
     * Declared final so that no subclass can stop being treated as a Bluetooth heatmap.
     */
    @Override
    public final boolean isBluetoothHeatmap() {
        return true;
    }

}
