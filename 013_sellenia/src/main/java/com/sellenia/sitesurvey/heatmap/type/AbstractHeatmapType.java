/*
 * Provides default behaviour for heatmap types: a fixed name, no levels, no description, and no
 * unit format beyond DefaultUnitFormat. createLevels runs getLevelsFor, then applyOpacityIfSet,
 * then setLevels. The first two steps keep the current limits and colors but swap in the unit
 * format for the area list and a translucent color range at getAlpha(). The allowed value range
 * and isAnnotatedAs read annotations on the runtime subclass. The difference flag decides both the
 * view type and whether the bound basic type is exposed.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;
import com.sellenia.visualization.VisualizationViewAsType;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Optional;

/**
 * Abstract base class to implement generic methods of the {@link HeatmapType}
 * interface.
 */
public abstract class AbstractHeatmapType implements HeatmapType {

    /**
     * Set once by the constructor and also returned by toString.
     */
    private final String name;
    /**
     * Null until setVisualization is called. Subclasses read it directly.
     */
    protected NextGenerationVisualization visualization;
    /**
     * Stored by bindBasicHeatmapType, but getBasicHeatmapType returns it only for difference
     * types.
     */
    private Optional<HeatmapType> boundBasicHeatmapType = Optional.empty();
    /**
     * Null until setRelatedCriterionTypeName is called. Callers must handle null.
     */
    private String relatedCriterionTypeName = null;

    public AbstractHeatmapType(String name) {
        this.name = name;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getRelatedCriterionTypeName() {
        return relatedCriterionTypeName;
    }

    /**
     * The opacity that applyOpacityIfSet passes to both the translucent color range and the new
     * levels.
     */
    protected abstract int getAlpha();

    @Override
    public void setRelatedCriterionTypeName(String criterionTypeName) {
        relatedCriterionTypeName = criterionTypeName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHTMLDescription() {
        return "";
    }

    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        return new DefaultUnitFormat("");
    }

    /**
     * Keeps the limits and colors of getLevels() and replaces only the unit format. With this
     * class's getLevels the result is built from DefaultLevels.EMPTY unless a subclass overrides
     * it.
     */
    protected Levels getLevelsFor(LevelAreaList levelAreaList) {
        ColorRange colorRange = getLevels().getColorRange();
        Limits oldLimits = getLevels().getLevelList();
        UnitFormat unitFormat = getUnitFormatFor(levelAreaList);
        return new DefaultLevels(oldLimits, colorRange, unitFormat);
    }

    /**
     * Opacity is applied after the unit format is chosen, and the result goes to setLevels before
     * it is returned, so callers and later getLevels calls share the same object.
     */
    @Override
    public Levels createLevels(LevelAreaList levelAreaList) {
        Levels newLevels = applyOpacityIfSet(getLevelsFor(levelAreaList));
        setLevels(newLevels);
        return newLevels;
    }

    /**
     * Applies getAlpha() every time it is called. The limits are kept unchanged, and the alpha
     * goes both into the color range and into the new levels.
     */
    protected Levels applyOpacityIfSet(Levels newLevels) {
        Limits oldLimits = newLevels.getLevelList();
        ColorRange otherColorRange = newLevels.getColorRange();
        int alpha = getAlpha();
        ColorRange colorRange = otherColorRange.createTranslucent(alpha);
        return newLevels.newLevelsWithNewLimitsWithAlpha(oldLimits, colorRange, alpha);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public UnitFormat getUnitFormat() {
        return DefaultUnitFormat.NONE;
    }

    /**
     * Only the ability decides. The reporter is not used here.
     */
    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter reporter) {
        return ability.canCreate();
    }

    @Override
    public Levels getLevels() {
        return DefaultLevels.EMPTY;
    }

    @Override
    public Levels getDefaultLevels() {
        return DefaultLevels.EMPTY;
    }

    @Override
    public void resetLevels() {
        // Do nothing in default implementation.
    }

    @Override
    public String getVisualizationTypeName() {
        return "";
    }

    @Override
    public boolean isAnnotatedAs(Class<? extends Annotation> annotation) {
        // Uses the runtime class, so annotations on the concrete subclass count. Only annotations
        // retained at run time are visible this way.
        return getClass().isAnnotationPresent(annotation);
    }

    @Override
    public HeatmapType getType() {
        return this;
    }

    @Override
    public String getReportDescription() {
        // Any subclass whose report description is requested must override this, or the call
        // throws.
        throw new UnsupportedOperationException("Choose a description for reporting, use tooltip text if applicable");
    }

    @Override
    public HeatmapType accept(HeatmapTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void setVisualization(NextGenerationVisualization visualization) {
        this.visualization = visualization;
    }

    @Override
    public NextGenerationVisualization getVisualization() {
        return visualization;
    }

    @Override
    public boolean isDifferenceHeatmapType() {
        return false;
    }

    @Override
    public boolean hasLegend() {
        return true;
    }

    @Override
    public void bindBasicHeatmapType(HeatmapType heatmapType) {
        boundBasicHeatmapType = Optional.of(heatmapType);
    }

    /**
     * Returns empty for non-difference types even when a basic type has been bound.
     */
    @Override
    public Optional<HeatmapType> getBasicHeatmapType() {
        if (isDifferenceHeatmapType()) {
            return boundBasicHeatmapType;
        } else {
            return Optional.empty();
        }
    }

    /**
     * Final so every type reads its range the same way. For example,
     * APsInContentionDomainHeatmapType yields 0..20, while a class without the annotation yields
     * Range.UNDEFINED.
     */
    @Override
    public final Range getAllowedValueRange() {
        if (getClass().isAnnotationPresent(VisualizationAllowedValueRange.class)) {
            VisualizationAllowedValueRange rangeAnnotation = getClass().getAnnotation(VisualizationAllowedValueRange.class);
            return new RangeImp(rangeAnnotation.minValue(), rangeAnnotation.maxValue());
        }
        return Range.UNDEFINED;
    }

    @Override
    public boolean hasStaticLevels() {
        return false;
    }

    @Override
    public VisualizationViewAsType getViewAsType() {
        // Difference types are shown as calibration versus test surveys, and all others as normal.
        if (isDifferenceHeatmapType()) {
            return VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS;
        } else {
            return VisualizationViewAsType.NORMAL;
        }
    }

    @Override
    public Levels getInitialLevels() {
        // The same object as getLevels, so it is EMPTY unless a subclass overrides getLevels.
        return getLevels();
    }

    @Override
    public boolean isCoveragePlanning() {
        return false;
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        return true;
    }

    @Override
    public RangeLimits getRangeLimits(double absoluteMin, double absoluteMax, double cutoutMin, double cutoutMax, List<RequirementLimit> requirementLimits, double spacing, boolean openEnd) {
        // The requirement limits pass through unchanged, next to the range bounds, spacing and
        // open-end flag.
        return new RangeLimits(absoluteMin, absoluteMax, cutoutMin, cutoutMax, requirementLimits, spacing, openEnd);
    }
}
