/*
 * Base heatmap type that supplies defaults for the HeatmapType contract: a name, a default and a
 * mutable active visualization mode, empty levels, no-op level and option hooks, and disabled map
 * error vectors. createHeatmap turns a level-area list into one heatmap area per level after
 * checking that the counts agree. stripEmptyLevels is a helper for subclasses: it drops the levels
 * that LevelAreaListTrimmer removes, rebuilds the limits from the kept ones and builds the heatmap
 * from the trimmed data. Subclasses override getLevels and the related hooks to supply real
 * levels.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationOptions;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPublisher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractHeatmapType implements HeatmapType {

    private final String name;
    private final VisualizationMode defaultMode;
    private VisualizationMode activeMode;

    public AbstractHeatmapType(String name, VisualizationMode defaultMode) {
        this.name = name;
        this.defaultMode = defaultMode;
        this.activeMode = defaultMode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHTMLDescription() {
        return "";
    }

    @Override
    public Heatmap createHeatmap(LevelAreaList levelAreaList) {
        Levels levels = getLevels();
        // Throws before any area is built if the counts differ, since areas are matched to levels
        // by index.
        checkLevelsMatchResult(levelAreaList, levels);
        return new Heatmap(
                createHeatmapAreas(levelAreaList, levels).iterator(), 
                getName(),
                levels,
                levelAreaList.getMap());
    }

    protected List<HeatmapArea> createHeatmapAreas(LevelAreaList levelAreaList,
            Levels levels) {
        List<HeatmapArea> result = new LinkedList<>();
        // Area i takes the entries listed for level i and level i's value, and all areas share the
        // levels' unit format; for example, 3 levels yield 3 areas in level order.
        for (int i = 0; i < levels.getLevelCount(); i++) {
            result.add(new DefaultHeatmapArea(
                    levelAreaList.getByLevel(i), levels.getUnitFormat(), levels.getLevel(i)));
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when the counts differ; for example, 4 levels against 3
     * entries gives "levelCount 4 <> levelAreaList.size 3".
     */
    protected void checkLevelsMatchResult(LevelAreaList levelAreaList, Levels levels) {
        if (levels.getLevelCount() != levelAreaList.size()) {
            throw new IllegalArgumentException("levelCount " + levels.getLevelCount()
                    + " <> levelAreaList.size " + levelAreaList.size());
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public UnitFormat getUnitFormat() {
        return DefaultUnitFormat.NONE;
    }

    @Override
    public boolean canCreate(VisualizationAbility ability,
            VisualizationProblemReporter problemReporter) {
        return ability.canCreate();
    }

    @Override
    public VisualizationMode getDefaultMode() {
        return defaultMode;
    }

    @Override
    public VisualizationMode getActiveMode() {
        return activeMode;
    }
    
    @Override
    public void setActiveMode(VisualizationMode mode) {
        this.activeMode = mode;
    }

    @Override
    public Levels getLevels() {
        return Levels.EMPTY;
    }

    @Override
    public Levels getDefaultLevels() {
        return Levels.EMPTY;
    }

    @Override
    public void setLevels(Levels levels) {
    }

    @Override
    public boolean isLevelsModified() {
        return false;
    }

    @Override
    public void resetLevels() {
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
    }

    @Override
    public void updateVisualizationOptions(VisualizationOptions options) {
    }
    
    @Override
    public void synchErrorVectors(ErrorVectorPublisher errorVectorPublisher) {
        errorVectorPublisher.setMapErrorVectorsEnabled(false);
    }
    
    @Override
    public String getVisualizationTypeName() {
        return "";
    }

    @Override
    public boolean isAnnotatedAs(Class<NetworkRequirementDependent> annotationClass) {
        // isAnnotationPresent sees only annotations with runtime retention on the concrete class.
        return this.getClass().isAnnotationPresent(annotationClass);
    }

    @Override
    public HeatmapType getType() {
        return this;
    }

    @Override
    public String getReportDescription() {
        // Subclasses used in reports must override this, because the base always throws.
        throw new UnsupportedOperationException("Choose a description for reporting, "
                + "use tooltip text if applicable");
    }
    
    public Heatmap stripEmptyLevels(LevelAreaList levelAreaList, final UnitFormat unitFormat,
            final ColorRange colorRange, Levels originalLevels, final boolean useFixedRelativeLevelSize) {
        // The check runs against the untrimmed list, so originalLevels must have one level per
        // original entry.
        checkLevelsMatchResult(levelAreaList, originalLevels);
        LevelAreaListTrimmer trimmer = new LevelAreaListTrimmer(levelAreaList);
        LevelAreaList trimmedLevelAreaList = trimmer.getResult();
        List<Integer> trimmedLevelIndices = trimmer.trimmedLevelIndices();
        List<Double> newLimits = new ArrayList<>();

        List<Double> originalLimits = originalLevels.getRealLimits().listLimits();

        // Keeps, in order, each original limit whose index the trimmer reports; for example,
        // limits [10, 20, 30, 31] with indices [0, 2] give [10, 30].
        for (int i = 0; i < originalLimits.size(); i++) {
            if (trimmedLevelIndices.contains(i)) {
                newLimits.add(originalLimits.get(i));
            }
        }
        // When anything was dropped, a closing limit one above the last kept one is appended, so
        // [10, 30] becomes [10, 30, 31]. If every limit was kept, the list is used as is, and an
        // empty list stays empty.
        if (!newLimits.isEmpty() && originalLimits.size() != newLimits.size()) {
            newLimits.add(newLimits.get(newLimits.size() - 1) + 1.0d);
        }
        Levels trimmedLevels = new Levels(new FreeLimits(newLimits), colorRange, unitFormat) {
            @Override
            public double getRelativeLevelSize(int levelIndex) {
                if (useFixedRelativeLevelSize) {
                    return 1.0d / getLevelCount();
                }
                return super.getRelativeLevelSize(levelIndex);
            }
        };
        // Areas come from the trimmed list and levels, but the map is taken from the original
        // list.
        return new Heatmap(
                createHeatmapAreas(trimmedLevelAreaList, trimmedLevels).iterator(),
                getName(),
                trimmedLevels,
                levelAreaList.getMap());
    }
}
