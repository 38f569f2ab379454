/*
 * Serves as the shared base for signal strength heatmaps, with default levels from -90 to -30 in
 * steps of 5 and red-to-green colors. Subclasses pass their levels and type name through the
 * constructor. getSupportedVisualizationOptions offers range options bounded to -100..0, plus
 * adapter and radio selection. Level creation builds a SignalStrengthUnitFormat that reads the
 * active requirement lazily, resolves capacity area names from the provider's domain repository,
 * and takes the related criterion name if one has been set.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.SignalStrengthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Abstract base class for Signal Strength type heatmaps.
 */
public abstract class AbstractSignalStrengthHeatmapType extends BaseHeatmapType {

    /**
     * NaN is used for both cutout bounds, matching the NaN defaults offered for the cutout
     * options.
     */
    private static final double ABSOLUTE_RANGE_MIN = -90.0;
    private static final double ABSOLUTE_RANGE_MAX = -30.0;
    private static final double CUTOUT_RANGE_MIN = Double.NaN;
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    /**
     * The spacing between neighbouring levels in the default limits.
     */
    private static final double GRANULARITY = 5.0;

    protected AbstractSignalStrengthHeatmapType(
            String name,
            Levels levels,
            String visualizationTypeName,
            HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration updaterConfiguration) {
        super(name, levels, visualizationTypeName, heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The displayed range defaults to -80..-20, which differs from the absolute defaults of
        // -90..-30. Every bound is validated to -100..0, and spacing to 1..100.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(Double.NaN), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(ABSOLUTE_RANGE_MIN), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Double.NaN), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(ABSOLUTE_RANGE_MAX), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(-80f), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(-20f), FloatValidator.create(-100, 0))
            .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(5f), FloatValidator.create(1, 100))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.RED_GREEN_LIGHT)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    protected static RangeLimits createDefaultLimits() {
        // For example, with bounds -90 and -30 and spacing 5, the boundaries run -90, -85, … -30,
        // with an open end.
        return new RangeLimits(ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX, CUTOUT_RANGE_MIN, CUTOUT_RANGE_MAX, GRANULARITY, true);
    }

    protected static Levels createLevels() {
        return new DefaultLevels(createDefaultLimits(), ColorRange.RED_GREEN_LIGHT, new SignalStrengthUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The supplier defers the lookup, so the format gets whatever requirement is active when
        // it calls get, not when the levels were built.
        Supplier requirementSupplier = () -> getHeatmapInputProvider().getActiveRequirement();
        // The resolver maps an area id to its name. It returns null when the id is null (the whole
        // map) or when the repository has no area with that id.
        return new SignalStrengthUnitFormat(
                levelAreaList,
                getHeatmapInputProvider().getRadioIdManager(),
                getHeatmapInputProvider().getSelectedAdapter(),
                requirementSupplier,
                id -> {
                    // a heatmap area of the map as a whole has no area id
                    CapacityRelatedArea area = id == null ? null : getHeatmapInputProvider().getDomain()
                            .getCapacityRelatedAreaRepository().get(new ID(id));
                    return area != null ? area.getName() : null;
                },
                Optional.ofNullable(getRelatedCriterionTypeName()));
    }
}
