/*
 * Heatmap type for Bluetooth coverage, running on the "bluetoothCoverage" visualization type. It
 * offers options for range cut-outs, absolute bounds, spacing, colors, target radios and a global
 * coverage requirement. Its default levels come from createLevels and use a light-to-dark blue
 * color range. The radio id manager is read once from the input provider in the constructor and
 * passed to each unit format built for a level list.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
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
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.unitformat.BluetoothCoverageUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;

import java.text.MessageFormat;

/**
 * The class annotations carry fixed metadata: a per-map model service, an allowed value range from
 * 0 to 20, and an empty override key for the chart's other class.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class BluetoothCoverageHeatmapType extends BaseHeatmapType {

	public static final String LOCALIZATION_KEY = "BluetoothCoverageHeatmapType.Name";
	public static final String NAME = Messages.getString(LOCALIZATION_KEY);
	public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

	/**
	 * Captured once in the constructor. Later calls reuse this reference rather than asking the
	 * provider again.
	 */
	private UUIDProvider<Radio> radioIdManager;

    public BluetoothCoverageHeatmapType(HeatmapInputProvider heatmapInputDataProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels is static so it can run as an argument to super, before the instance fields
        // are set.
        super(NAME, UNTRANSLATED_NAME, BluetoothCoverageHeatmapType.createLevels(), "bluetoothCoverage", heatmapInputDataProvider, visualizationUpdaterConfiguration);
        // heatmapInputDataProvider must not be null, because it is used directly here.
        this.radioIdManager = heatmapInputDataProvider.getRadioIdManager();
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Defaults are 1 for both minimums, NaN for the cut-out maximum, 10 for the absolute
        // maximum and 1 for spacing. The bounds accept 0 to 100. Spacing accepts 1 to 100, so it
        // can never be zero.
        return new SupportedVisualizationOptionsSet(this.getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(0,100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(0,100))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                        VisualizationVariableFloatType.FloatValidator.create(0,100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new VisualizationVariableFloatType.FloatTypeValue(10),
                        VisualizationVariableFloatType.FloatValidator.create(0,100))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_SPACING,
                        new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(1,100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS,RangeColorType.BLUE_FROM_LIGHT_TO_DARK)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }


    public static Levels createLevels() {
        // The default levels reach a maximum of 5, below the annotation's allowed maximum of 20.
        return createLevelsUpTo(5);
    }

    public static Levels createLevelsUpTo(int maxValue) {
        RangeLimits limits = new RangeLimits(1, maxValue, 1, Double.NaN, 1, true);
        // This unit format is built without a level list or radio id manager. getUnitFormatFor
        // supplies both once levels exist.
        return new DefaultLevels(limits, ColorRange.BLUE_FROM_LIGHT_TO_DARK, new BluetoothCoverageUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList currentLevels) {
        // Uses the stored radioIdManager, so every unit format shares the one captured in the
        // constructor.
        return new BluetoothCoverageUnitFormat(currentLevels, this.radioIdManager);
    }

    @Override
    public String getHTMLDescription() {
        // The ToolTipText pattern receives only the main body, as {0}.
        return MessageFormat.format(Messages.getString("BluetoothCoverageHeatmapType.ToolTipText"),
                Messages.getString("BluetoothCoverageHeatmapType.MainDescriptionBody")
        );
    }

    @Override
    public String getReportDescription() {
		return Messages.getString("BluetoothCoverageHeatmapType.ReportText");
    }

    @Override
    public String getPersistentName() {
        // A fixed key that does not depend on the locale, unlike NAME.
        return "BluetoothCoverage";
    }

    @Override
    public final boolean isBluetoothHeatmap() {
        return true;
    }

    @Override
	public boolean isRelevantAPsDefinedForGivenSlot() {
		return true;
	}
    
}
