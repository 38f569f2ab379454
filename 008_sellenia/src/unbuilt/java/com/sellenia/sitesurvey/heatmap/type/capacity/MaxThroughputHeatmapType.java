/*
 * Builds a data-rate heatmap whose level limits are the legacy a/b/g rates followed by generated
 * 802.11n limits. Every legacy limit except the first is raised by MAGIC_PADDING. createHeatmap
 * drops the empty levels at the top, takes the padding off again so true rates are shown, and
 * builds a trimmed Levels and Heatmap from what remains. setLevels accepts only level sets whose
 * count equals the known levels, because createHeatmap looks up KNOWN_DATA_RATES by level index.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.DataRate;

import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class MaxThroughputHeatmapType extends BaseHeatmapType {

    private static final Logger LOGGER = Logger.getLogger(MaxThroughputHeatmapType.class);

    /**
     * Added to legacy limits at index 1 and above, and subtracted again in createHeatmap. For
     * example, a legacy rate of 9 at index 1 is stored as 9.1 and shown again as 9.
     */
    private static final double MAGIC_PADDING = 0.1;
    /**
     * These static fields must stay in this textual order: KNOWN_DATA_RATE_LIMITS and
     * KNOWN_DATA_RATE_LEVELS read the lists above them during class initialization and would see
     * null if moved earlier.
     */
    private static final List<Double> LEGACY_RATES_FOR_LEVEL_USE = createSuitableLegacyRatesForLevelUse();
    private static final List<Double> KNOWN_DATA_RATES = createAllKnownDataRates();

    public static final FreeLimits KNOWN_DATA_RATE_LIMITS = new FreeLimits(KNOWN_DATA_RATES);
    protected static final Levels KNOWN_DATA_RATE_LEVELS = createLevels();

    public static final String NAME = Messages.getString("MaxThroughputHeatmapType.Name"); //$NON-NLS-1$

    public MaxThroughputHeatmapType(VisualizationMode defaultMode,
                                    VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME,
              KNOWN_DATA_RATE_LEVELS,
              "maxThroughput", //$NON-NLS-1$
              defaultMode,
              visualizationOptionsModel);
    }

    private static Levels createLevels() {
        return new Levels(KNOWN_DATA_RATE_LIMITS,  ColorRange.RED_GREEN,  DefaultUnitFormat.MEGABITS_PER_SEC);
    }

    /**
     * The legacy rates come first, so the padded entries sit at indices 1 to legacy size minus 1,
     * which isLegacyRateWithPaddingIndex relies on. Each call builds a fresh list.
     */
    public static List<Double> createAllKnownDataRates() {
        List<Double> result = new ArrayList<>();
        result.addAll(createSuitableLegacyRatesForLevelUse());
        result.addAll(create80211nDataRates());
        return result;
    }


    /**
     * Legacy ABG rates, all but the first shifted up by MAGIC_PADDING.
     */
    private static List<Double> createSuitableLegacyRatesForLevelUse() {
        List<Double> result = new ArrayList<>();

        // get(0) throws on an empty list, so at least one a/b/g rate is required.
        List<Double> dataRates = DataRate.getABGDataRates();
        result.add(dataRates.get(0));
        for (int index = 1; index < dataRates.size(); index++) {
            result.add(dataRates.get(index) + MAGIC_PADDING);
        }
        return result;
    }

    /**
     * 802.11n rate limits within 62..150 and 165..600 Mbps.
     */
    public static List<Double> create80211nDataRates() {
        List<Double> result = new ArrayList<>();
        // The two intervals are appended in ascending order, and no values are requested between
        // 150 and 165.
        result.addAll(FreeLimits.createLimitValuesWithinInterval(62, 150, 11));
        result.addAll(FreeLimits.createLimitValuesWithinInterval(165, 600, 29));
        return result;
    }

    @Override
    public void setLevels(Levels levels) {
        // A count mismatch is only logged, so the caller's levels are silently not applied and the
        // previous levels stay in effect.
        if (levels == null) {
            throw new IllegalArgumentException("levels == null"); //$NON-NLS-1$
        }
        else if (levels.getLevelCount() == KNOWN_DATA_RATE_LEVELS.getLevelCount()) {
            super.setLevels(levels);
        }
        else {
            LOGGER.warn("setLevels ignored due to unequal levelCount " + levels.getLevelCount()  //$NON-NLS-1$
                        + " <> KNOWN_DATA_RATE_LEVELS " + KNOWN_DATA_RATE_LEVELS.getLevelCount() //$NON-NLS-1$
                        );
        }
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setDataRateLevels(getLevels());
    }

    @Override
    public Heatmap createHeatmap(LevelAreaList levelAreaList) {
        // The check runs against the known levels, not the current ones, because the indices used
        // below refer to KNOWN_DATA_RATES.
        checkLevelsMatchResult(levelAreaList, KNOWN_DATA_RATE_LEVELS);
        final List<Integer> skippedIndices = getUpperBoundTrimmedLevelIndices(levelAreaList);

        List<List<Area>> newLevelAreas = new ArrayList<>();
        List<Double> newLimits = new ArrayList<>();
        // Only trailing levels are ever skipped, so the kept levels form a prefix. Each kept level
        // contributes its unpadded lower limit and its areas. Example: with five levels where 3
        // and 4 are empty, levels 0 to 2 are kept and add three limits.
        for (int levelIndex = 0; levelIndex < KNOWN_DATA_RATE_LEVELS.getLevelCount(); levelIndex++) {
            if (!skippedIndices.contains(levelIndex)) {
                if (isLegacyRateWithPaddingIndex(levelIndex)) {
                    newLimits.add(KNOWN_DATA_RATES.get(levelIndex) - MAGIC_PADDING);
                } else {
                    newLimits.add(KNOWN_DATA_RATES.get(levelIndex));
                }
                newLevelAreas.add(levelAreaList.getByLevel(levelIndex));
            }
        }
        // The lowest skipped index is the first empty level above the kept ones, and its limit
        // closes the last kept level. In the example above that is index 3, giving four limits for
        // three areas. If every level is empty, only the limit of index 0 is added.
        if (!skippedIndices.isEmpty()) {
            int lastLevelIndex = Collections.min(skippedIndices);
            if (isLegacyRateWithPaddingIndex(lastLevelIndex)) {
                newLimits.add(KNOWN_DATA_RATES.get(lastLevelIndex) - MAGIC_PADDING);
            } else {
                newLimits.add(KNOWN_DATA_RATES.get(lastLevelIndex));
            }
        }
        else {
            // Nothing was trimmed, so the last known rate closes the top level.
            newLimits.add(KNOWN_DATA_RATES.get(KNOWN_DATA_RATES.size() - 1));
        }

        return createHeatmapWith(newLevelAreas,
                                 new Levels(new FreeLimits(newLimits), 
                                            ColorRange.RED_GREEN, 
                                            DefaultUnitFormat.MEGABITS_PER_SEC),
                                 levelAreaList.getMap());
    }

    /**
     * Pairs each stripped level with its area list by index, which assumes strippedLevels has as
     * many levels as newLevelAreas has entries, as createHeatmap builds them.
     */
    private Heatmap createHeatmapWith(List<List<Area>> newLevelAreas, Levels strippedLevels, Map map) {
        List<HeatmapArea> heatmapAreas = new LinkedList<>();
        for (int levelIndex = 0; levelIndex < strippedLevels.getLevelCount(); levelIndex++) {
            Level level = strippedLevels.getLevel(levelIndex);
            DefaultHeatmapArea heatmapArea = new DefaultHeatmapArea(newLevelAreas.get(levelIndex), 
                                                                    DefaultUnitFormat.MEGABITS_PER_SEC, 
                                                                    level);
            heatmapAreas.add(heatmapArea);
        }
        // The trimmed levels are passed here, not getLevels(), so levels given to setLevels do not
        // shape the built heatmap.
        return new Heatmap(heatmapAreas.iterator(), getName(), strippedLevels, map);
    }

    /**
     * True for indices 1 up to legacy size minus 1, the same entries that
     * createSuitableLegacyRatesForLevelUse padded. Index 0 was never shifted.
     */
    private boolean isLegacyRateWithPaddingIndex(int levelIndex) {
        return levelIndex < LEGACY_RATES_FOR_LEVEL_USE.size() && levelIndex > 0;
    }

    private List<Integer> getUpperBoundTrimmedLevelIndices(LevelAreaList levelAreaList) {
        List<Integer> skippedLevelIndices = new ArrayList<>();
        // Walks down from the top level and stops at the first non-empty one, so the result is in
        // descending order. Example: with five levels where 3 and 4 are empty the result is [4,
        // 3]; if all are empty it is [4, 3, 2, 1, 0].
        for (int index = levelAreaList.size() - 1; index >= 0; index--) {
            boolean allEmpty = levelAreaList.isLevelEmpty(index);
            if (allEmpty) {
                skippedLevelIndices.add(index);
            } else {
                break;
            }
        }
        return skippedLevelIndices;
    }

    @Override
    public String getHTMLDescription() {
        // The texts come from the EffectiveThroughputHeatmapType message keys, and the body fills
        // the tooltip pattern's placeholder.
        return MessageFormat.format(Messages.getString("EffectiveThroughputHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("EffectiveThroughputHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("EffectiveThroughputHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }

}
