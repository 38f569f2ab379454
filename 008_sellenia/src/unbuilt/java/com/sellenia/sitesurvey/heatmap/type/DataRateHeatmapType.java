/*
 * Builds the data rate heatmap on a fixed scale of known rates. The scale starts with the rates
 * from DataRate.getABGDataRates, each except the first nudged up by MAGIC_PADDING, followed by a
 * generated series of higher limits. The static fields are built in declaration order and end in
 * KNOWN_DATA_RATE_LEVELS, the default levels; setLevels only accepts replacements with the same
 * level count. When a heatmap is built, createHeatmap drops empty levels from the top, removes the
 * padding from the remaining limits and hands the trimmed levels and their areas to
 * createHeatmapWith.
 */
package com.sellenia.sitesurvey.heatmap.type;

import static com.sellenia.sitesurvey.heatmap.limits.FreeLimits.createLimitValuesWithinInterval;
import static com.sellenia.sitesurvey.heatmap.type.Messages.getString;
import static com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat.MEGABITS_PER_SEC;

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
public class DataRateHeatmapType extends BaseHeatmapType {

    private static final Logger LOGGER = Logger.getLogger(DataRateHeatmapType.class);

    // offset added to legacy rates (except the lowest) for level limits, removed again when building the heatmap
    private static final double MAGIC_PADDING = 0.1;

    /**
     * Static fields initialize in textual order. KNOWN_DATA_RATE_LIMITS must exist before
     * createLevels reads it, so moving KNOWN_DATA_RATE_LEVELS above it would build the levels from
     * null.
     */
    private static final List<Double> LEGACY_RATES_FOR_LEVEL_USE = createSuitableLegacyRatesForLevelUse();
    private static final List<Double> KNOWN_DATA_RATES = createAllKnownDataRates();
    public static final FreeLimits KNOWN_DATA_RATE_LIMITS = new FreeLimits(KNOWN_DATA_RATES);
    protected static final Levels KNOWN_DATA_RATE_LEVELS = createLevels();
    public static final String NAME = getString("DataRateHeatmapType.Name");

    public DataRateHeatmapType(VisualizationMode visualizationMode,
                               VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, KNOWN_DATA_RATE_LEVELS, "DataRate", visualizationMode,
                visualizationOptionsModel);
    }

    private static Levels createLevels() {
        return new Levels(KNOWN_DATA_RATE_LIMITS, ColorRange.RED_GREEN, MEGABITS_PER_SEC);
    }

    public static List<Double> createAllKnownDataRates() {
        List<Double> allDataRates = new ArrayList<>();
        allDataRates.addAll(createSuitableLegacyRatesForLevelUse());
        allDataRates.addAll(create80211nDataRates());
        return allDataRates;
    }

    private static List<Double> createSuitableLegacyRatesForLevelUse() {
        // Keeps the first rate as is and adds MAGIC_PADDING to every later one. For example, rates
        // 1, 2 and 5.5 would become 1, 2.1 and 5.6.
        List<Double> levels = new ArrayList<>();
        List<Double> knownRates = DataRate.getABGDataRates();
        levels.add(knownRates.get(0));
        for (int i = 1; i < knownRates.size(); i++) {
            levels.add(knownRates.get(i) + MAGIC_PADDING);
        }
        return levels;
    }

    public static List<Double> create80211nDataRates() {
        // The limits come in two stretches, 62 to 150 and 165 to 600, with 11 and 29 as the count
        // arguments passed to createLimitValuesWithinInterval.
        double lowRate = 62.0;
        double maximumDataRate = 600.0;

        List<Double> levels = new ArrayList<>();
        levels.addAll(createLimitValuesWithinInterval(lowRate, 150.0, 11));
        levels.addAll(createLimitValuesWithinInterval(165.0, maximumDataRate, 29));
        return levels;
    }

    @Override
    public void setLevels(Levels levels) {
        // Null is rejected outright. Levels with any count other than that of the known-rate
        // levels are ignored with only a warning, which keeps level indices aligned with
        // KNOWN_DATA_RATES.
        if (levels == null) {
            throw new IllegalArgumentException("levels == null");
        }
        if (levels.getLevelCount() == KNOWN_DATA_RATE_LEVELS.getLevelCount()) {
            super.setLevels(levels);
        } else {
            LOGGER.warn("setLevels ignored due to unequal levelCount " + levels.getLevelCount()
                    + " <> KNOWN_DATA_RATE_LEVELS " + KNOWN_DATA_RATE_LEVELS.getLevelCount());
        }
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setDataRateLevels(getLevels());
    }

    @Override
    public Heatmap createHeatmap(LevelAreaList levelAreaList) {
        checkLevelsMatchResult(levelAreaList, KNOWN_DATA_RATE_LEVELS);
        // Indices of the empty levels at the top of the scale, listed from the highest index
        // downward.
        List<Integer> skippedLevelIndices = getUpperBoundTrimmedLevelIndices(levelAreaList);

        List<List<Area>> newLevelAreas = new ArrayList<>();
        List<Double> newLimits = new ArrayList<>();
        // For each kept level, the known rate at its index becomes its lower limit, with padding
        // removed at padded legacy indices. Its areas are copied at the same position, so limits
        // and areas stay paired.
        for (int levelIndex = 0; levelIndex < KNOWN_DATA_RATE_LEVELS.getLevelCount(); levelIndex++) {
            if (!skippedLevelIndices.contains(levelIndex)) {
                if (isLegacyRateWithPaddingIndex(levelIndex)) {
                    newLimits.add(KNOWN_DATA_RATES.get(levelIndex) - MAGIC_PADDING);
                } else {
                    newLimits.add(KNOWN_DATA_RATES.get(levelIndex));
                }
                newLevelAreas.add(levelAreaList.getByLevel(levelIndex));
            }
        }

        // The lowest trimmed index gives the upper bound of the last kept level. Example: with
        // levels 0 to 4 and levels 3 and 4 empty, the list is [4, 3] and limits are added for 0 to
        // 2. The rate at index 3 then closes level 2, giving four limits for three levels.
        if (!skippedLevelIndices.isEmpty()) {
            int lastLevelIndex = Collections.min(skippedLevelIndices);
            if (isLegacyRateWithPaddingIndex(lastLevelIndex)) {
                newLimits.add(KNOWN_DATA_RATES.get(lastLevelIndex) - MAGIC_PADDING);
            } else {
                newLimits.add(KNOWN_DATA_RATES.get(lastLevelIndex));
            }
        } else {
            // must effectively add maximum: only case when upper bound is included in levels
            newLimits.add(KNOWN_DATA_RATES.get(KNOWN_DATA_RATES.size() - 1));
        }
        Levels strippedLevels = new Levels(new FreeLimits(newLimits), ColorRange.RED_GREEN, MEGABITS_PER_SEC);
        return createHeatmapWith(newLevelAreas, strippedLevels, levelAreaList.getMap());
    }

    private Heatmap createHeatmapWith(List<List<Area>> newLevelAreas, Levels strippedLevels, Map map) {
        // Each stripped level is paired with the area list at the same position in newLevelAreas.
        List<HeatmapArea> heatmapAreas = new LinkedList<>();
        for (int levelIndex = 0; levelIndex < strippedLevels.getLevelCount(); levelIndex++) {
            Level level = strippedLevels.getLevel(levelIndex);
            heatmapAreas.add(new DefaultHeatmapArea(newLevelAreas.get(levelIndex),
                    MEGABITS_PER_SEC, level));
        }
        return new Heatmap(heatmapAreas.iterator(), getName(), strippedLevels, map);
    }

    private boolean isLegacyRateWithPaddingIndex(int levelIndex) {
        // True for legacy indices other than 0, which are exactly the ones
        // createSuitableLegacyRatesForLevelUse padded. Index 0 and all later generated indices
        // hold unpadded rates.
        return (levelIndex < LEGACY_RATES_FOR_LEVEL_USE.size() && levelIndex > 0);
    }

    private List<Integer> getUpperBoundTrimmedLevelIndices(LevelAreaList levelAreas) {
        List<Integer> skippedLevelIndices = new ArrayList<>();
        // Stops at the first non-empty level from the top. If every level is empty, all indices
        // are returned and createHeatmap keeps no level areas.
        for (int lastNonEmptyLevelIndex = levelAreas.size() - 1;
             lastNonEmptyLevelIndex >= 0;
             lastNonEmptyLevelIndex--) {
            if (!levelAreas.isLevelEmpty(lastNonEmptyLevelIndex)) {
                return skippedLevelIndices;
            }
            skippedLevelIndices.add(lastNonEmptyLevelIndex);
        }
        return skippedLevelIndices;
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(getString("DataRateHeatmapType.ToolTipText"),
                getString("DataRateHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return getString("DataRateHeatmapType.MainDescriptionBody");
    }

}
