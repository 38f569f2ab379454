/*
 * Colors areas by a count that is formatted as a number of radios, using brown bands from light to
 * dark. createLevels builds fixed levels from 0 to 20, the same top value as the class's allowed
 * value range. getSupportedVisualizationOptions supplies the user-adjustable range defaults. The
 * radio ID manager is taken from the input provider at construction and passed to every unit
 * format that getUnitFormatFor creates.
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
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.NumberOfRadiosUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class NumberOfAccessPointsHeatmapType extends BaseHeatmapType {
    
    public static final String LOCALIZATION_KEY = "ConstantLevelsHeatmapType.NumberOfAccessPointsName"; //$NON-NLS-1$
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);
    
    /**
     * Set once in the constructor; getUnitFormatFor passes it to each per-area unit format.
     */
    private UUIDProvider<Radio> radioIdManager;

    public NumberOfAccessPointsHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
        // createLevels must be static because a super() argument cannot use instance members;
        // radioIdManager can only be assigned after super returns.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "propagatedSignalOverlapVisualisation", heatmapInputProvider, configuration);
        this.radioIdManager = heatmapInputProvider.getRadioIdManager();
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The defaults of min 1, max 10 and spacing 1 lie inside the 0 to 20 span that
        // createLevels builds. RANGE_CUTOUT_MAX defaults to NaN. RANGE_SPACING's validator starts
        // at 1 rather than 0, so a spacing of 0 fails validation. SIGNAL_STRENGTH_LOWER_BOUND gets
        // only a validator from -100 to -20 and no default value.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(1), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(1), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Float.NaN), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(10), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(1), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(10), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(1), FloatValidator.create(1, 100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.BROWN_FROM_LIGHT_TO_DARK)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, FloatValidator.create(-100, -20))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                ;
    }
    
    public static Levels createLevels() {
        return createLevelsUpTo(20);
    }    

    /**
     * Uses the plain NumberOfRadiosUnitFormat without an area list or radio ID manager, unlike
     * getUnitFormatFor.
     */
    public static Levels createLevelsUpTo(int maxLevels) {
        RangeLimits limits = new RangeLimits(0, maxLevels, 0 , Double.NaN, 1.0, true);
        return new DefaultLevels(limits, ColorRange.BROWN_FROM_LIGHT_TO_DARK, new NumberOfRadiosUnitFormat());
    }
    
    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList areaList) {
        // Creates a new unit format for each area list, sharing the radio ID manager captured at
        // construction.
        return new NumberOfRadiosUnitFormat(areaList, radioIdManager);
    }
    
    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("NumberOfAccessPointsHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("NumberOfAccessPointsHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }
    
    /**
     * Fixed identifier, independent of the localized NAME.
     */
    @Override
    public String getPersistentName() {
        return "NumberOfAccessPoints";
    }

	/**
	 * Answers true for this type in every case.
	 */
	@Override
	public boolean isRelevantAPsDefinedForGivenSlot() {
		return true;
	}
}
