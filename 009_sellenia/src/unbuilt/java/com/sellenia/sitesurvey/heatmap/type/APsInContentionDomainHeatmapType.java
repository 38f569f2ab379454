/*
 * Defines a heatmap type that counts access points in a contention domain. It lists the range
 * options users can edit, with defaults and validators, and builds its default levels from
 * integer-step range limits with a green-to-red color range. It also passes two application-level
 * signal thresholds into internal updater variables, and makes a unit format that names radios
 * through the input provider. The constructor gets its levels from a static factory, because the
 * levels must exist before the BaseHeatmapType constructor runs.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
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
import com.sellenia.sitesurvey.heatmap.unitformat.APsInContentionDomainUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelOverlapUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.text.MessageFormat;

/**
 * AbstractHeatmapType.getAllowedValueRange reads the value-range annotation by reflection, which
 * gives a range of 0 to 20. That matches the upper bound of every range validator below.
 */
@PositioningSystemRequirement( modelServiceType = ModelServiceType.PER_MAP )
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange( minValue = 0, maxValue = 20 )
public class APsInContentionDomainHeatmapType extends BaseHeatmapType {
    
    /**
     * One constant serves as both the display name and the untranslated name given to the super
     * constructor.
     */
    public static final String NAME = "APs in contention domain";

    /**
     * Returns true only for CCA_THRESHOLD and ROAMING_THRESHOLD, after storing the value in the
     * matching internal variable of the updater configuration. For any other definition it returns
     * false and changes nothing, which tells the caller the variable was not handled here.
     */
    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(VisualizationVariableDefinition visualizationVariableDefinition, VisualizationVariableValue value) {
        
        if(ApplicationVisualizationVariables.CCA_THRESHOLD.equals(visualizationVariableDefinition)) {
            VisualizationVariables apsInCDCCAThresholdVariable = VisualizationVariables.APS_IN_CD_CCA_THRESHOLD_INTERNAL;
            getVisualizationUpdaterConfiguration().configure(apsInCDCCAThresholdVariable, value);
            return true;
        }
        
        if(ApplicationVisualizationVariables.ROAMING_THRESHOLD.equals(visualizationVariableDefinition)) {
            // The roaming threshold goes to its own internal variable, even though the local
            // variable name is reused from the CCA branch.
            VisualizationVariables apsInCDCCAThresholdVariable = VisualizationVariables.APS_IN_CD_ROAMING_THRESHOLD_INTERNAL;
            getVisualizationUpdaterConfiguration().configure(apsInCDCCAThresholdVariable, value);
            return true;
        }
        
        return false;
    }

    /**
     * The levels come from the static createLevels(), because no instance method can run before
     * super() returns. The default absolute maximum is therefore 6.
     */
    public APsInContentionDomainHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration )  {
        super( NAME, NAME, createLevels(), "apsInContentionDomain", heatmapInputProvider, visualizationUpdaterConfiguration );
    }

    /**
     * Every minimum-type option defaults to 0 and accepts 0 to 20. The maximum-type validators
     * start at 1, so a user cannot set a maximum of 0. The cutout maximum defaults to Float.NaN
     * rather than a number, while the absolute maximum and the range maximum default to 4. A
     * spacing of 1 gives whole-number steps. The CCA and roaming thresholds accept -100 to -20;
     * these are the two variables that
     * applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable forwards.
     */
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return 
        new SupportedVisualizationOptionsSet( getVisualizationVariables() )
            .add( ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue( 0.0f ),
                  VisualizationVariableFloatType.FloatValidator.create( 0, 20 ) )
            .add( ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue( 0.0f ),
                  VisualizationVariableFloatType.FloatValidator.create( 0, 20) )
            .add( ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue( Float.NaN ),
                  VisualizationVariableFloatType.FloatValidator.create( 1, 20 ) )
            .add( ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue( 4 ),
                  VisualizationVariableFloatType.FloatValidator.create( 1, 20 ) )
            .add( ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT )
            .add( ApplicationVisualizationVariables.RANGE_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue(0.0f),
                  VisualizationVariableFloatType.FloatValidator.create(0, 20) )
            .add( ApplicationVisualizationVariables.RANGE_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue(4),
                  VisualizationVariableFloatType.FloatValidator.create(1, 20) )
            .add( ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END )
            .add( ApplicationVisualizationVariables.RANGE_SPACING,
                  new VisualizationVariableFloatType.FloatTypeValue( 1f ),
                  VisualizationVariableFloatType.FloatValidator.create( 1, 100 ))
            .add( ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED )
            .add( ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator( getHeatmapInputProvider() ) )
            .add( ApplicationVisualizationVariables.CCA_THRESHOLD, VisualizationVariableFloatType.FloatValidator.create( -100, -20 ) )
            .add( ApplicationVisualizationVariables.ROAMING_THRESHOLD, VisualizationVariableFloatType.FloatValidator.create( -100, -20 ) )
            .add( ApplicationVisualizationVariables.TARGET_RADIOS )
            .add( ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT );
    }

    public static Levels createLevels() {
        return createLevelsUpTo(6);
    }
    
    /**
     * Builds limits from 0 to absoluteMax, with a cutout minimum of 0.0, a cutout maximum of NaN,
     * a granularity of 1.0 and the final flag set. For example, createLevelsUpTo(6) covers 0 to 6
     * in steps of 1.
     */
    public static Levels createLevelsUpTo(int absoluteMax) {
        final RangeLimits rangeLimits = new RangeLimits(0, absoluteMax, 0.0, Double.NaN, 1.0, true );
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, new ChannelOverlapUnitFormat());
    }

    /**
     * Replaces the empty default unit format from AbstractHeatmapType, so the levels built in
     * getLevelsFor carry a format tied to this level area list and to the provider's radio id
     * manager.
     */
    @Override
    protected UnitFormat getUnitFormatFor( LevelAreaList levelAreaList ) {
        return new APsInContentionDomainUnitFormat( levelAreaList, getHeatmapInputProvider().getRadioIdManager() );
    }

    @Override
    public String getHTMLDescription() {
        String description = "Decription body";
        return MessageFormat.format("Tooltip", description);
    }
    
    /**
     * Overrides the base version, which throws UnsupportedOperationException, so reports can ask
     * this type for a description.
     */
    @Override
    public String getReportDescription() {
        return "Report description";
    }

    /**
     * A fixed key, separate from the display NAME.
     */
    @Override
    public String getPersistentName() {
        return "APsInContentionDomain";
    }
    
    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }
    
}
