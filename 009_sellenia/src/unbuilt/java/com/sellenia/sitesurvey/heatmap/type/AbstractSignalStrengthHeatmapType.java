/*
 * Base class for signal-strength heatmap types. It keeps one set of default range constants and
 * uses them both as the editable option defaults and in the static default levels, so the two stay
 * in agreement. It also builds a unit format that looks up the active requirement and
 * capacity-related area names through the heatmap input provider each time the format calls for
 * them. Subclasses pass createLevels() to the constructor and inherit both the option set and the
 * unit format.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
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
import com.sellenia.sitesurvey.heatmap.unitformat.SignalStrengthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class AbstractSignalStrengthHeatmapType extends BaseHeatmapType {
    
    /**
     * These five constants feed both createDefaultLimits and the option defaults in
     * getSupportedVisualizationOptions. Changing one changes both places.
     */
    private static final double ABSOLUTE_RANGE_MIN = -90.0;
    private static final double ABSOLUTE_RANGE_MAX = -30.0;
    private static final double CUTOUT_RANGE_MIN = -85.0;
    /**
     * NaN is the cutout maximum here, just as in the contention-domain type.
     */
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    private static final double GRANULARITY = 5.0;
    
    /**
     * Uses the name as both the display name and the untranslated name.
     */
    protected AbstractSignalStrengthHeatmapType( String name, Levels levels, String persistentName,
                                                 HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration )  {
        this(name, name, levels, persistentName, heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    protected AbstractSignalStrengthHeatmapType( String name, String untrasnlatedName, Levels levels, String persistentName,
                                                 HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration )  {
        super( name, untrasnlatedName, levels, persistentName, heatmapInputProvider, visualizationUpdaterConfiguration );

    }

    /**
     * All range validators accept -100 to 0. The plain range defaults of -80 and -20 differ from
     * the absolute defaults of -90 and -30. The spacing default of 5 equals GRANULARITY. Unlike
     * the contention-domain type, this set has no threshold, grey-out or coverage-requirement
     * options.
     */
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return 
        new SupportedVisualizationOptionsSet( getVisualizationVariables() )
            .add( ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue(CUTOUT_RANGE_MIN),
                  VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0 ) )
            .add( ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue(ABSOLUTE_RANGE_MIN),
                  VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0 ) )
            .add( ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue(CUTOUT_RANGE_MAX),
                  VisualizationVariableFloatType.FloatValidator.create(-100.0f, 0) )
            .add( ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue(ABSOLUTE_RANGE_MAX),
                  VisualizationVariableFloatType.FloatValidator.create( -100, 0 ) )
            .add( ApplicationVisualizationVariables.RANGE_MIN,
                  new VisualizationVariableFloatType.FloatTypeValue(-80f),
                  VisualizationVariableFloatType.FloatValidator.create( -100, 0 ) )
            .add( ApplicationVisualizationVariables.RANGE_MAX,
                  new VisualizationVariableFloatType.FloatTypeValue(-20f),
                  VisualizationVariableFloatType.FloatValidator.create( -100, 0 ) )
            .add( ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END )
            .add( ApplicationVisualizationVariables.RANGE_SPACING,
                  new VisualizationVariableFloatType.FloatTypeValue( 5f ),
                  VisualizationVariableFloatType.FloatValidator.create( 1, 100 ))
            .add( ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.RED_GREEN_LIGHT )
            .add( ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator( getHeatmapInputProvider() ) )
            .add( ApplicationVisualizationVariables.TARGET_RADIOS );
    }
    
    /**
     * With the constants, the limits run from -90 to -30, a span of 60 at granularity 5, with a
     * cutout minimum of -85 and the final flag set.
     */
    protected static RangeLimits createDefaultLimits() {
        return new RangeLimits( ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX, CUTOUT_RANGE_MIN, CUTOUT_RANGE_MAX, GRANULARITY, true );
    }

    /**
     * Static, so subclass constructors can call it in their super(...) argument list before any
     * instance exists.
     */
    protected static Levels createLevels() {
        return new DefaultLevels(createDefaultLimits(), ColorRange.RED_GREEN_LIGHT, new SignalStrengthUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor( LevelAreaList levelAreaList ) {
        // Reading the active requirement inside a supplier means the unit format sees whatever
        // requirement is active when it asks, not the one active when the format was built.
        Supplier activeRequirementSupplier = () -> getHeatmapInputProvider().getActiveRequirement();
        // Wraps the UUID in an ID, looks it up in the domain's capacity-related area repository,
        // and returns null when no area is found.
        Function<UUID, String> capacityRelatedAreaNameProvider = uuid -> {
            CapacityRelatedArea carea = (CapacityRelatedArea) getHeatmapInputProvider().getDomain().getCapacityRelatedAreaRepository().get(new ID(uuid));
            return carea != null ? carea.getName() : null;
        };
        // A null related criterion type name becomes an empty Optional instead of reaching the
        // format as null.
        return new SignalStrengthUnitFormat(
                levelAreaList,
                getHeatmapInputProvider().getRadioIdManager(),
                getHeatmapInputProvider().getSelectedAdapter(),
                activeRequirementSupplier,
                capacityRelatedAreaNameProvider,
                Optional.ofNullable(getRelatedCriterionTypeName()));
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }
}
