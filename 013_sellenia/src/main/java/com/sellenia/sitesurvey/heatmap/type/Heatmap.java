/*
 * Holds the heatmap areas built for one heatmap type and answers point lookups, tooltip text and
 * summary queries against them. The main constructor takes a LevelAreaList and a HeatmapType and
 * asks the type for its levels. AreaVisitor then turns the list's visualization representation
 * into DefaultHeatmapArea or PointHeatmapArea objects, one level per range index. Point lookups
 * walk the stored areas: point areas are chosen by least distance, the others by first inclusion,
 * and NullHeatmapArea stands for no hit. Map, statistics, detailed info and representation are
 * read from the LevelAreaList rather than held separately.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.log.Log;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.NullHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.PointHeatmapArea;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.MinScoreSelector;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.representation.VisualizationRepresentation;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.visualization.ContextArea;
import com.sellenia.visualization.representation.AreaRepresentation;
import com.sellenia.visualization.representation.PointRepresentation;
import com.sellenia.visualization.representation.TriangulationRepresentation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Every field is final and assigned once in the private four-argument constructor, which every
 * other constructor chains to.
 */
@SuppressWarnings("ALL")
public class Heatmap {

    /**
     * Shared logger, used to time area creation and to warn when the level count and the
     * representation's range count disagree.
     */
    private static Log LOG = Log.get(Heatmap.class);

    /**
     * Empty heatmap.
     */
    public static final Heatmap EMPTY = new Heatmap();

    /**
     * Placeholder with no areas and an empty level area list, but carrying the levels that
     * CellEdgeHeatmapType builds, under the name "Coverage".
     */
    public static final Heatmap EMPTY_COVERAGE_PLANNING = new Heatmap("Coverage", CellEdgeHeatmapType.createLevels());

    /**
     * Order matters: when areas do not overlap, areaAt returns the first one that includes the
     * point.
     */
    private final List<HeatmapArea> heatmapAreas;

    public final String typeName;
    public final Levels levels;
    public final LevelAreaList levelAreaList;

    /**
     * Decided from the first area alone; an empty list gives false.
     */
    private final boolean areAreasOverlapping;

    /**
     * Named by the localized "Heatmap.Empty" message, with empty levels and no areas.
     */
    public Heatmap() {
        this(Messages.getString("Heatmap.Empty"), DefaultLevels.EMPTY);
    }

    private Heatmap(String typeName, Levels levels) {
        this(Collections.emptyList(), typeName, levels, LevelAreaList.EMPTY);
    }

    /**
     * @deprecated use {@link #Heatmap(LevelAreaList, HeatmapType)}
     */
    @Deprecated
    public Heatmap(Iterator<? extends HeatmapArea> heatmapAreas) {
        this(heatmapAreas, "", DefaultLevels.EMPTY);
    }

    /**
     * @deprecated use {@link #Heatmap(LevelAreaList, HeatmapType)}
     */
    @Deprecated
    public Heatmap(Iterator<? extends HeatmapArea> heatmapAreas, String typeName, Levels levels) {
        this(heatmapAreas, typeName, levels, NullMap.INSTANCE);
    }

    /**
     * @deprecated use {@link #Heatmap(LevelAreaList, HeatmapType)}
     */
    @Deprecated
    public Heatmap(Iterator<? extends HeatmapArea> heatmapAreas, String typeName, Levels levels, Map map) {
        // The level area list built here has no level areas and only carries the map, so getMap
        // returns it.
        this(CollectionUtils.arrayListFrom(heatmapAreas), typeName, levels, new LevelAreaList(Collections.emptyList(), map));
    }

    /**
     * The type's createLevels is called once here for the levels field and again inside
     * toHeatmapAreas, so both calls must agree on the level count.
     */
    public Heatmap(LevelAreaList levelAreaList, HeatmapType type) {
        this(toHeatmapAreas(levelAreaList, type), type.getName(), type.createLevels(levelAreaList), levelAreaList);
    }

    /**
     * All four arguments must be non-null or NullPointerException is thrown; the area list is
     * stored as given, without a copy.
     */
    private Heatmap(List<HeatmapArea> heatmapAreas, String typeName, Levels levels, LevelAreaList levelAreaList) {
        Objects.requireNonNull(heatmapAreas);
        Objects.requireNonNull(typeName);
        Objects.requireNonNull(levels);
        Objects.requireNonNull(levelAreaList);

        this.heatmapAreas = heatmapAreas;
        this.typeName = typeName;
        this.levels = levels;
        this.levelAreaList = levelAreaList;
        // Point areas may overlap, so lookups pick the nearest one instead of the first match
        this.areAreasOverlapping = heatmapAreas.isEmpty() ? false : heatmapAreas.get(0) instanceof PointHeatmapArea;
    }

    public String getTypeName() {
        return typeName;
    }

    public Levels getLevels() {
        return levels;
    }

    public Map getMap() {
        return levelAreaList.map;
    }

    @SuppressWarnings("unchecked")
    public Iterator<HeatmapArea> areas() {
        return heatmapAreas.iterator();
    }

    public HeatmapArea areaAt(Point<Double> point) {
        return areaAt(point, null);
    }

    /**
     * mapModel is handed through to the areas and may be null, as the one-argument overload
     * passes.
     */
    public HeatmapArea areaAt(Point<Double> point, MapModel mapModel) {
        Iterator<HeatmapArea> areas = areas();

        // For point areas, each area's distance to the point is scored and the smallest finite one
        // wins; infinite or NaN distances are dropped, so an area that cannot reach the point
        // never wins.
        if (areAreasOverlapping) {
            MinScoreSelector<HeatmapArea> selector = new MinScoreSelector<HeatmapArea>();
            while (areas.hasNext()) {
                HeatmapArea next = areas.next();
                double distance = next.getDistanceToNearestIncluding(point, mapModel);
                if (Double.isFinite(distance)) {
                    selector.update(next, distance);
                }
            }
            if (selector.hasValue()) {
                return selector.get();
            }
        } else {
            while (areas.hasNext()) {
                HeatmapArea area = areas.next();
                if (area.includes(point, mapModel)) {
                    return area;
                }
            }
        }

        // Reached when no area includes the point or no finite distance was found, so callers get
        // a null-object area rather than null.
        return NullHeatmapArea.getInstance();
    }

    public String describeLowBound() {
        return levels.describeLowBound();
    }

    public String describeUpBound() {
        return levels.describeUpBound();
    }

    public VisualizationStatisticsDataProvider getVisualizationStatisticsData() {
        return levelAreaList.getSummaryInfoModel();
    }

    public String describe(Point<Double> point, MapModel mapModel) {
        HeatmapArea area = areaAt(point, mapModel);
        // An area may supply its own heading for the tooltip; otherwise the heatmap's type name is
        // used.
        if (area.overrideHeatmapTypeNameToTooltip().isPresent()) {
            return describe(area.overrideHeatmapTypeNameToTooltip().get(), area.getDetailedDescription(point));
        } else {
            return describe(typeName, area.getDetailedDescription(point));
        }
    }

    /**
     * Example: name "Coverage" and description "-65 dBm" give "Coverage:<br><br>-65 dBm"; an empty
     * description gives "" whatever the name; an empty name gives the description alone.
     */
    private String describe(String heatmapTypeName, String primaryDescription) {
        if (primaryDescription.length() == 0) {
            return "";
        } else if (heatmapTypeName.length() == 0) {
            return primaryDescription;
        } else {
            return heatmapTypeName + ":" + "<br>" + "<br>" + primaryDescription;
        }
    }

    @Override
    public String toString() {
        return typeName;
    }

    public VisualizationRepresentation getVisualizationRepresentation() {
        return levelAreaList.visualizationResult.representation;
    }

    /**
     * allMatch is true on an empty stream, so a heatmap with no areas, such as EMPTY or one whose
     * level and range counts disagreed, counts as empty.
     */
    public boolean isEmpty() {
        return heatmapAreas.stream().allMatch(HeatmapArea::isEmpty);
    }

    public DetailedVisualizationResultInfoModel getDetailedInfoModel() {
        return levelAreaList.getDetailedInfoModel();
    }

    private static List<HeatmapArea> toHeatmapAreas(LevelAreaList levelAreaList, HeatmapType type) {
        // Runs area creation inside the logger's benchmark, which returns the list produced and
        // reports the elapsed seconds.
        return LOG.benchmark("Heatmap areas created in %.2f seconds", () -> toHeatmapAreasExecute(levelAreaList, type));
    }

    private static List<HeatmapArea> toHeatmapAreasExecute(LevelAreaList levelAreaList, HeatmapType type) {
        Levels levels = type.createLevels(levelAreaList);

        VisualizationRepresentation representation = levelAreaList.visualizationResult.representation;

        // Each range index is later used as a level index, so on a count mismatch no areas are
        // built and a warning is logged instead.
        if (levels.getLevelCount() != representation.getRangeCount()) {
            LOG.warn("heatmap type level count (%d) differs from visualization range count (%d)",
                levels.getLevelCount(), representation.getRangeCount());
            return Collections.emptyList();
        }

        List<HeatmapArea> areas = levelAreaList.visualizationResult.representation.accept(new AreaVisitor(representation, levels));

        // A null visitor result becomes an empty list so the constructor's null check passes.
        return areas == null ? Collections.emptyList() : areas;
    }

    /**
     * Turns the ranges of a visualization representation into heatmap areas: one area per context
     * area of each range, and one point area per context and range for point results. The range
     * index selects the level, per area domain where the area has one.
     */
    private static class AreaVisitor implements VisualizationRepresentation.Visitor<List<HeatmapArea>> {

        /**
         * Supplies the range count that bounds the loop over ranges.
         */
        private final VisualizationRepresentation representation;
        private final Levels levels;

        AreaVisitor(VisualizationRepresentation representation, Levels levels) {
            this.representation = representation;
            this.levels = levels;
        }

        @Override
        public List<HeatmapArea> visitAreaRepresentation(AreaRepresentation areaRepresentation) {
            return toHeatmapAreas(areaRepresentation.getAreas());
        }

        @Override
        public List<HeatmapArea> visitTriangulationRepresentation(TriangulationRepresentation triangulationRepresentation) {
            return toHeatmapAreas(triangulationRepresentation.getRangeAreaIntersections());
        }

        /**
         * flatRanges holds one list of context areas per range index and needs at least
         * getRangeCount entries. Example: with 3 ranges, the areas of range 0 come first, then
         * range 1, then range 2, getting levels 0, 1 and 2; an area with a context id takes that
         * level for its domain via getAreaLevel instead.
         */
        private List<HeatmapArea> toHeatmapAreas(List<List<ContextArea>> flatRanges) {
            List<HeatmapArea> heatmapAreas = new ArrayList<>();
            for (int index = 0; index < representation.getRangeCount(); ++index) {
                for (ContextArea contextArea : flatRanges.get(index)) {
                    Level level = contextArea.getId() == null
                            ? levels.getLevel(index)
                            : levels.getAreaLevel(contextArea.getId().getDomainId(), index);
                    heatmapAreas.add(new DefaultHeatmapArea(contextArea, levels.getUnitFormat(), level));
                }
            }
            return heatmapAreas;
        }

        @Override
        public List<HeatmapArea> visitPointRepresentation(PointRepresentation pointRepresentation) {
            // Rows are grouped first by range index, then by context model id, so each context
            // gets one PointHeatmapArea per range collecting all its rows; rows with no context
            // share one area per range, keyed by the range index. The level comes from the row
            // that creates the area, and every rangeIndex must be below rangeCount. Ranges come
            // out in index order, but within a range the HashMap fixes no order.
            int rangeCount = pointRepresentation.getRangeCount();
            List<java.util.Map<Long, PointHeatmapArea>> pointsPerContextIdAndRange = new ArrayList<>(rangeCount);
            for (int x = 0; x < rangeCount; x++) {
                pointsPerContextIdAndRange.add(new HashMap<>());
            }
            for (PointRepresentation.Row row : pointRepresentation.getRows()) {
                java.util.Map<Long, PointHeatmapArea> pointsPerContextId = pointsPerContextIdAndRange.get(row.rangeIndex);
                Level level = row.contextId == null
                        ? levels.getLevel(row.rangeIndex)
                        : levels.getAreaLevel(row.contextId.getDomainId(), row.rangeIndex);
                UnitFormat unitFormat = levels.getUnitFormat();
                PointHeatmapArea pointHeatmapArea = pointsPerContextId.computeIfAbsent(
                        row.contextId == null ? (long) row.rangeIndex : row.contextId.getModelId(),
                        l -> new PointHeatmapArea(row.contextId, unitFormat, level));
                pointHeatmapArea.add(row);
            }
            List<HeatmapArea> heatmapAreas = new ArrayList<>();
            for (java.util.Map<Long, PointHeatmapArea> pointsPerContextId : pointsPerContextIdAndRange) {
                heatmapAreas.addAll(pointsPerContextId.values());
            }
            return heatmapAreas;
        }
    }
}
