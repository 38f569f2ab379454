/*
 * Contract for one kind of heatmap: its names, descriptions, levels, configuration options and the
 * visualization it is bound to. Heatmap takes its type name from getName and calls createLevels
 * twice per build to map each range index of a LevelAreaList's representation to a level. Levels
 * can be read as default, current or initial, replaced, reset or updated from ranges.
 * Configuration is set one variable at a time or from a whole map.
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
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface HeatmapType {

    /**
     * Must not return null, since Heatmap rejects a null type name.
     */
    String getName();

    boolean isEmpty();

    String getHTMLDescription();

    UnitFormat getUnitFormat();

    /**
     * InterfererHeatmapType, for example, returns true only when the ability can create and
     * primary surveys hold interferer data.
     */
    boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter visualizationProblemReporter);

    Levels getDefaultLevels();

    Levels getLevels();

    Levels getInitialLevels();

    void setLevels(Levels levels);

    void resetLevels();

    void updateLevels(com.sellenia.visualization.Range[] ranges);

    String getVisualizationTypeName();

    /**
     * The returned level count must equal the representation's range count, or Heatmap builds no
     * areas.
     */
    Levels createLevels(LevelAreaList levelAreaList);

    boolean isAnnotatedAs(Class<? extends Annotation> aClass);

    HeatmapType getType();

    String getReportDescription();

    String getPersistentName();

    HeatmapType accept(HeatmapTypeVisitor heatmapTypeVisitor);

    void setVisualization(NextGenerationVisualization visualization);

    NextGenerationVisualization getVisualization();

    boolean isDifferenceHeatmapType();

    boolean hasLegend();

    Optional<HeatmapType> getBasicHeatmapType();

    void bindBasicHeatmapType(HeatmapType basicHeatmapType);

    com.sellenia.visualization.Range getAllowedValueRange();

    boolean hasStaticLevels();

    VisualizationViewAsType getViewAsType();

    void configure(VisualizationVariableDefinition visualizationVariableDefinition, VisualizationVariableValue visualizationVariableValue);

    void configure(Map<VisualizationVariableDefinition, VisualizationVariableValue> visualizationVariableValueMap);

    SupportedVisualizationOptions getEndUserConfigurableOptions();

    void preProcessConfigure();

    void postProcessConfigure();

    String getRelatedCriterionTypeName();

    void setRelatedCriterionTypeName(String relatedCriterionTypeName);

    HeatmapInputProvider getHeatmapInputProvider();

    boolean isCoveragePlanning();

    boolean isContoursEnabledByDefault();

    RangeLimits getRangeLimits(double v, double v1, double v2, double v3, List<RequirementLimit> requirementLimits, double v4, boolean b);

    void cleanupConfigure();

}
