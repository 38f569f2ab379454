/*
 * Supplies default behavior shared by heatmap types: it stores names, holds a visualization
 * reference, and optionally binds a basic type for difference heatmaps. It also reads class
 * annotations by reflection. Building levels takes a fixed path: createLevels asks getLevelsFor
 * for levels, getLevelsFor copies the limits and color range from getLevels() and adds a unit
 * format from getUnitFormatFor, applyOpacityIfSet applies getAlpha(), and setLevels stores the
 * result. Subclasses change the outcome by overriding getLevels, getUnitFormatFor and getAlpha.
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
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Optional;

public abstract class AbstractHeatmapType implements HeatmapType {

    private final String name;
    private String untranslatedName;
    /**
     * Null until setVisualization is called.
     */
    protected NextGenerationVisualization visualization;
    /**
     * Stays empty until bindBasicHeatmapType is called. It is only exposed for difference heatmap
     * types.
     */
    private Optional<HeatmapType> boundBasicHeatmapType = Optional.empty();
    /**
     * Null until setRelatedCriterionTypeName is called. Subclasses may wrap it in
     * Optional.ofNullable.
     */
    private String relatedCriterionTypeName = null;

    /**
     * Uses the same string as both the display name and the untranslated name.
     */
    public AbstractHeatmapType( String name) {
        this( name, name );
    }
    
    public AbstractHeatmapType(final String name, String untrasnlatedName ) {
        this.name = name;
        this.untranslatedName = untrasnlatedName;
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
     * Supplies the single alpha value that applyOpacityIfSet uses both for the translucent color
     * range and for the new levels.
     */
    protected abstract int getAlpha();

    @Override
    public void setRelatedCriterionTypeName(String relatedCriterionTypeName) {
        this.relatedCriterionTypeName = relatedCriterionTypeName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUntranslatedName() {
        return untranslatedName;
    }
    
    @Override
    public String getHTMLDescription() {
        return "";
    }

    /**
     * The default format has an empty unit. Subclasses override this to attach a format that
     * depends on the level area list.
     */
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        return new DefaultUnitFormat("");
    }

    /**
     * Here getLevels() returns DefaultLevels.EMPTY, so the copied limits and colors are empty
     * unless a subclass overrides getLevels.
     */
    protected Levels getLevelsFor(LevelAreaList levelAreaList) {
        final ColorRange colorRange = getLevels().getColorRange();
        final Limits limits = getLevels().getLevelList();
        return new DefaultLevels(limits, colorRange, getUnitFormatFor(levelAreaList));
    }

    /**
     * Opacity is applied before the levels are stored, so the stored levels and the returned
     * levels are the same translucent object.
     */
    @Override
    public Levels createLevels(LevelAreaList levelAreaList) {
        final Levels levels = applyOpacityIfSet(getLevelsFor(levelAreaList));
        setLevels(levels);
        return levels;
    }

    /**
     * Keeps the limits, swaps in a translucent copy of the color range, and records the alpha on
     * the new levels. It does this on every call, with no condition.
     */
    protected Levels applyOpacityIfSet(Levels levels) {
        final Limits levelList = levels.getLevelList();
        final ColorRange colorRange = levels.getColorRange();
        int alpha = getAlpha();
        return levels.newLevelsWithNewLimitsWithAlpha(levelList, colorRange.createTranslucent(alpha), alpha);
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
     * The result depends only on visualizationAbility.canCreate(); this version does nothing with
     * the reporter.
     */
    @Override
    public boolean canCreate(VisualizationAbility visualizationAbility, VisualizationProblemReporter visualizationProblemReporter) {
        return visualizationAbility.canCreate();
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
        // Intentionally left blank
    }
    
    @Override
    public String getVisualizationTypeName() {
        return "";
    }

    /**
     * Checks the concrete runtime class, so annotations placed on a subclass such as
     * APsInContentionDomainHeatmapType are found.
     */
    @Override
    public boolean isAnnotatedAs(Class<? extends Annotation> class1) {
        return getClass().isAnnotationPresent(class1);
    }

    @Override
    public HeatmapType getType() {
        return this;
    }
    
    /**
     * Any subclass used in reporting must override this, because the base version always throws.
     */
    @Override
    public String getReportDescription() {
        throw new UnsupportedOperationException("Choose a description for reporting, use tooltip text if applicable");
    }
    
    @Override
    public HeatmapType accept( HeatmapTypeVisitor heatmapTypeVisitor ) {
        return heatmapTypeVisitor.visit( this );
    }

    @Override
    public void setVisualization( NextGenerationVisualization visualization ) {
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
    public void bindBasicHeatmapType(HeatmapType basicHeatmapType) {
        boundBasicHeatmapType = Optional.of( basicHeatmapType );
    }
    
    /**
     * Returns empty for a type that is not a difference heatmap, even after bindBasicHeatmapType
     * has been called.
     */
    @Override
    public Optional<HeatmapType> getBasicHeatmapType() {
        if (!isDifferenceHeatmapType()) {
            return Optional.empty();
        }
        return boundBasicHeatmapType;
    }
    
    /**
     * Final, so every subclass takes its range from its class annotation. For example, an
     * annotation with minValue 0 and maxValue 20 gives RangeImp(0, 20); with no annotation the
     * result is Range.UNDEFINED.
     */
    @Override
    public final Range getAllowedValueRange() {
        if( getClass().isAnnotationPresent( VisualizationAllowedValueRange.class ) ) {
            VisualizationAllowedValueRange annotation = getClass().getAnnotation( VisualizationAllowedValueRange.class );
            return new RangeImp( annotation.minValue(), annotation.maxValue() );
        }
        return Range.UNDEFINED;
    }
    
    @Override
    public boolean hasStaticLevels() {
        return false;
    }
    
    /**
     * The view type follows isDifferenceHeatmapType: calibration versus test surveys for
     * difference types, normal for all others.
     */
    @Override
    public VisualizationViewAsType getViewAsType() {
        if( isDifferenceHeatmapType() ) {
            return VisualizationViewAsType.CALIBRATION_SURVEYS_VERSUS_TEST_SURVEYS;
        } else {
            return VisualizationViewAsType.NORMAL;
        }
    }
    
    /**
     * Returns whatever getLevels() currently gives, so overriding getLevels also changes the
     * initial levels.
     */
    @Override
    public Levels getInitialLevels() {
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
    
    /**
     * Passes every argument unchanged, in the same order, to the seven-argument RangeLimits
     * constructor.
     */
    @Override
    public RangeLimits getRangeLimits(double absoluteMin, double absoluteMax, double cutoutMin, double cutoutMax, List<RequirementLimit> requirementLimits,
                                      double granularity, boolean overshootColor) {
        return new RangeLimits(absoluteMin, absoluteMax, cutoutMin, cutoutMax, requirementLimits, granularity, overshootColor);
        
    }
    
    @Override
    public Optional<GenericVisualizationStatisticsInfo> getGenericVisualizationStatisticsInfo() {
        return Optional.empty();
    }
}
