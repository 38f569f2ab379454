/*
 * Holds one computed heatmap: the areas to draw, the type name, the levels and the level-area list
 * the heatmap came from. Building it from a LevelAreaList and a HeatmapType asks the type for
 * levels. If the level count matches the representation's range count, each area, triangulation
 * region or grouped set of points becomes a HeatmapArea with its level. Point lookups either score
 * point areas by distance or take the first area that contains the point, and describe turns the
 * chosen area into tooltip HTML. Statistics, detailed info and the raw representation are read
 * straight from the level-area list.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.log.Log;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.NullHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.PointHeatmapArea;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.MinScoreSelector;
import com.sellenia.visualization.ContextArea;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.representation.AreaRepresentation;
import com.sellenia.visualization.representation.PointRepresentation;
import com.sellenia.visualization.representation.PointRepresentation.Row;
import com.sellenia.visualization.representation.TriangulationRepresentation;
import com.sellenia.visualization.representation.VisualizationRepresentation;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class Heatmap {

    private static final Log LOG = Log.get(Heatmap.class);
    /**
     * Shared instances with no areas and an empty level-area list. EMPTY has empty levels; the
     * coverage one has the levels from CellEdgeHeatmapType.createLevels.
     */
    public static final Heatmap EMPTY = new Heatmap();
    public static final Heatmap EMPTY_COVERAGE_PLANNING = new Heatmap("Coverage", CellEdgeHeatmapType.createLevels());

    /**
     * The list is stored as given, not copied, and areas() iterates it directly.
     */
    private final List<HeatmapArea> heatmapAreas;
    public final String typeName;
    public final Levels levels;
    public final LevelAreaList levelAreaList;
    /**
     * True when the first area is a point area; areaAt then scores areas by distance instead of
     * testing containment.
     */
    private final boolean areAreasOverlapping;

    public Heatmap() {
        this(Messages.getString("Heatmap.Empty"), DefaultLevels.EMPTY);
    }

    private Heatmap(String typeName, Levels levels) {
        this(Collections.emptyList(), typeName, levels, LevelAreaList.EMPTY);
    }

    /**
     * The stored levels come from a separate createLevels call from the one toHeatmapAreasExecute
     * makes when building the areas.
     */
    public Heatmap(LevelAreaList data, HeatmapType type) {
        this(
                toHeatmapAreas(data, type),
                type.getName(),
                type.createLevels(data),
                data);
    }

    public Heatmap(List<HeatmapArea> heatmapAreas, String typeName, Levels levels, LevelAreaList dataList) {
    	Objects.requireNonNull(heatmapAreas);
    	Objects.requireNonNull(typeName);
    	Objects.requireNonNull(levels);
    	Objects.requireNonNull(dataList);
        this.heatmapAreas = heatmapAreas;
        this.typeName = typeName;
        this.levels = levels;
        this.levelAreaList = dataList;
        // Only the first area is checked, which relies on the list holding either all point areas
        // or none, as toHeatmapAreasExecute builds it.
        areAreasOverlapping = heatmapAreas.isEmpty() ? false : heatmapAreas.get(0) instanceof PointHeatmapArea;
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

    public Iterator<HeatmapArea> areas() {
        return heatmapAreas.iterator();
    }

    public HeatmapArea areaAt(Point<Double> point) {
    	// Passes no map model, so the area tests get a null model.
    	return areaAt(point, null);
    }
    
    public HeatmapArea areaAt(Point<Double> point, MapModel mapModel) {
        final Iterator<HeatmapArea> areasIter = areas();
        if (areAreasOverlapping) {
            final MinScoreSelector<HeatmapArea> maxScoreSelector = new MinScoreSelector<>();
            while (areasIter.hasNext()) {
                final HeatmapArea area = areasIter.next();
                // Only finite distances reach the selector; infinite and NaN distances drop the
                // area from the choice.
                final double distance = area.getDistanceToNearestIncluding(point, mapModel);
                
                if (Double.isFinite(distance)) {
                    maxScoreSelector.update(area, distance);
                }
            }
            // If no area produced a finite distance, control falls through to the null area.
            if (maxScoreSelector.hasValue()) {
                return maxScoreSelector.get();
            }
        }
        else {
            // Without overlap, the first area in list order that includes the point wins.
            while (areasIter.hasNext()) {
                final HeatmapArea area = areasIter.next();
                if (area.includes(point, mapModel)) {
                    return area;
                }
            }
        }
        // Never returns null: a miss gives the shared null area.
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
    
    public String describe(Point<Double> point, MapModel mapModel, boolean includeCandidateRadios) {
        final HeatmapArea area = areaAt(point, mapModel);
        // An area may supply its own heading for the tooltip in place of the heatmap's type name.
        if (area.overrideHeatmapTypeNameToTooltip().isPresent()) {
        	return describe(area.overrideHeatmapTypeNameToTooltip().get(), area.getDetailedDescription(point, includeCandidateRadios));
        }
        return describe(typeName, area.getDetailedDescription(point, includeCandidateRadios));
    }

    private String describe(String candidateName, String areaDetails) {
        // Empty details give no tooltip, even when a name is available.
        if (areaDetails.length() == 0) {
            return "";
        }

        if (candidateName.length() == 0) {
            return areaDetails;
        }
        // For example, name "Data rate" and details "12 Mbps" give "Data rate:<br><br>12 Mbps".
        return candidateName + ":<br><br>" + areaDetails;
    }

    @Override
    public String toString() {
        return typeName;
    }

    public VisualizationRepresentation getVisualizationRepresentation() {
        return levelAreaList.visualizationResult.representation;
    }

    public boolean isEmpty() {
        // Also true for a heatmap with no areas, because allMatch on an empty stream returns true.
        return heatmapAreas.stream().allMatch(HeatmapArea::isEmpty);
    }

	public DetailedVisualizationResultInfoModel getDetailedInfoModel() {
		return levelAreaList.getDetailedInfoModel();
	}
    
    private static List<HeatmapArea> toHeatmapAreas(LevelAreaList data, HeatmapType heatmapType) {
    	// Wraps area creation in LOG.benchmark with a message in seconds.
    	return LOG.benchmark(
    			"Heatmap areas created in %.2f seconds",
    			() -> toHeatmapAreasExecute(data, heatmapType));
    }

	private static List<HeatmapArea> toHeatmapAreasExecute(LevelAreaList data, HeatmapType heatmapType) {
		final Levels levels = heatmapType.createLevels(data);
        final VisualizationRepresentation representation = data.visualizationResult.representation;
        // Each representation range needs exactly one level. On a mismatch the heatmap gets no
        // areas but still keeps its data and levels.
        if (levels.getLevelCount() != representation.getRangeCount()) {
        	LOG.warn("heatmap type level count (%d) differs from visualization range count (%d)",
        			levels.getLevelCount(),
        			representation.getRangeCount());
            return Collections.emptyList();
        }
        final List<HeatmapArea> areas = data.visualizationResult.representation.accept(new VisualizationRepresentation.Visitor<List<HeatmapArea>>() {

            @Override
            public List<HeatmapArea> visitAreaRepresentation(AreaRepresentation representation) {
                return toHeatmapAreas(representation.getAreas());
            }

            @Override
            public List<HeatmapArea> visitTriangulationRepresentation(TriangulationRepresentation representation) {
                return toHeatmapAreas(representation.getRangeAreaIntersections());
            }

            // flatRanges holds one list of context areas per range index. index runs up to the
            // representation's range count, which equals the level count after the check above.
            private List<HeatmapArea> toHeatmapAreas(List<List<ContextArea>> flatRanges) {
                final List<HeatmapArea> heatmapAreas = new ArrayList<>();
                for (int index = 0; index < representation.getRangeCount(); ++index) {
                    for (ContextArea contextArea : flatRanges.get(index)) {
                    	final Level level;
                    	// An area without a context ID takes the plain level for its range; with
                    	// an ID, the level is looked up by domain ID and range index.
                    	if (contextArea.getId() == null) {
                    		level = levels.getLevel(index);
                    	} else {
                    		level = levels.getAreaLevel(contextArea.getId().getDomainId(), index);
                    	}
                        heatmapAreas.add(new DefaultHeatmapArea(contextArea, levels.getUnitFormat(), level));
                    }
                }
                return heatmapAreas;
            }

            @Override
            public List<HeatmapArea> visitPointRepresentation(PointRepresentation representation) {
                final int rangeCount = representation.getRangeCount();
                // One map per range, keyed by the context's model ID, or by the range index when a
                // row has no context.
                final List<java.util.Map<Long, PointHeatmapArea>> pointsPerContextIdAndRange = new ArrayList<>(rangeCount);
                for (int x=0; x<rangeCount; x++) {
                    pointsPerContextIdAndRange.add(new HashMap<>());
                }
                for (Row row : representation.getRows()) {
                    // row.rangeIndex must be below rangeCount, otherwise get throws.
                    final java.util.Map<Long, PointHeatmapArea> pointsPerContextId = pointsPerContextIdAndRange.get(row.rangeIndex);
                    final Level level;
                    if (row.contextId == null) {
                    	level = levels.getLevel(row.rangeIndex);
                    } else {
                    	level = levels.getAreaLevel(row.contextId.getDomainId(), row.rangeIndex);
                    }

                    final UnitFormat unitFormat = levels.getUnitFormat();
                    // Rows with the same range and key join one area, whose level and format are
                    // taken from the row that created it. For example, two rows in range 2 with no
                    // context both land in the area keyed 2 in range 2's map.
                    PointHeatmapArea pointHeatmapArea = pointsPerContextId.computeIfAbsent(
                            row.contextId == null ? (long) row.rangeIndex : row.contextId.getModelId(),
                            l -> new PointHeatmapArea(row.contextId, unitFormat, level));
                    pointHeatmapArea.add(row);
                }
                final List<HeatmapArea> heatmapAreas = new ArrayList<>();
                // Areas come out grouped by range in ascending order; within a range they follow
                // HashMap iteration order.
                for (java.util.Map<Long, PointHeatmapArea> pointsPerContextId : pointsPerContextIdAndRange) {
                    for (HeatmapArea area : pointsPerContextId.values()) {
                        heatmapAreas.add(area);
                    }
                }
                return heatmapAreas;
            }
        });
        // A null result from the visitor becomes an empty list.
        return areas == null ? Collections.emptyList() : areas;
	}
    
}
