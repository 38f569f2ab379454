/*
 * Declares the contract a heatmap type meets: names and descriptions, levels with their reset and
 * update from ranges, the bound visualization, user-configurable options with hooks around
 * configuration, and statistics info. Heatmap calls createLevels and getName when it builds a
 * heatmap from data. Default methods cover multi-band display, the Bluetooth and requirement
 * flags, and slot-relevant AP filtering.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface HeatmapType {

    String getName();
    String getUntranslatedName();
    /**
     * EmptyHeatmapType answers true here and also refuses canCreate.
     */
    boolean isEmpty();
    String getHTMLDescription();
    UnitFormat getUnitFormat();

    boolean canCreate(VisualizationAbility visualizationAbility, VisualizationProblemReporter visualizationProblemReporter);

	Levels getDefaultLevels();
    Levels getLevels();
    Levels getInitialLevels();
    void setLevels(Levels levels);
    void resetLevels();

    void updateLevels(Range[] ranges);
    String getVisualizationTypeName();

    /**
     * Heatmap calls this when built from data; if the level count differs from the
     * representation's range count, that heatmap gets no areas.
     */
    Levels createLevels(LevelAreaList result);

    boolean isAnnotatedAs(Class<? extends Annotation> annotationClass);

    HeatmapType getType();
    String getReportDescription();

    /**
     * A fixed literal per type, such as "DataRate", "Empty" or "GreenFieldSupport".
     */
    String getPersistentName();

    HeatmapType accept(HeatmapTypeVisitor visitor);

    void setVisualization(NextGenerationVisualization visualization);
    NextGenerationVisualization getVisualization();

    boolean isDifferenceHeatmapType();

    boolean hasLegend();
    Optional<HeatmapType> getBasicHeatmapType();
    void bindBasicHeatmapType(HeatmapType basicHeatmap);

    Range getAllowedValueRange();

    boolean hasStaticLevels();

    VisualizationViewAsType getViewAsType();

    void configure(VisualizationVariableDefinition option, VisualizationVariableValue value);
    void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> options);
    SupportedVisualizationOptions getEndUserConfigurableOptions();
    void preProcessConfigure();
    void postProcessConfigure();
    String getRelatedCriterionTypeName();
    void setRelatedCriterionTypeName(String criterionTypeName);
    /**
     * May return null, as EmptyHeatmapType does.
     */
    HeatmapInputProvider getHeatmapInputProvider();

    boolean isCoveragePlanning();

	boolean isContoursEnabledByDefault();

    RangeLimits getRangeLimits(double minimumLimit, double maximumLimit, double riskTolerance, double bandWidthRange, List<RequirementLimit> currentCapacityLimits, double areaSize, boolean isUsingPoisson);

    void cleanupConfigure();

	/**
	 * Multi-band display is allowed unless a type overrides this.
	 */
	default boolean visualizationCanBeShownForMultipleBands() {
    	return true;
    }
	
	default boolean isBluetoothHeatmap() {
		return false;
	}
	
	default boolean isRequirementHeatmapType() {
		return false;
	}
	
	/**
	 * DataRateHeatmapType always returns a present value.
	 */
	Optional<GenericVisualizationStatisticsInfo> getGenericVisualizationStatisticsInfo();
	
	// If returns true then only APs which are defined as relevant to given slot are taken into account during heatmap calculation, otherwise all the APs.
	default boolean isRelevantAPsDefinedForGivenSlot() {
		return false;
	}
}
