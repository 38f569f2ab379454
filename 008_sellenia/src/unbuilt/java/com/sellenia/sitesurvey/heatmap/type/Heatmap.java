package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.HeatmapAreaRenderer;
import com.sellenia.sitesurvey.heatmap.area.NullHeatmapArea;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Heatmap made of level areas, with the levels and the map it was created for.
 */
public class Heatmap {
    /**
     * Heatmap does not override equals, so isEmpty() is true only for this shared instance. A
     * heatmap built from no areas is not "empty" by that test.
     */
    public static final Heatmap EMPTY = new Heatmap();

    /** List of heatmap areas. */
    private final List<HeatmapArea> areas;

    private final String typeName;
    private final Levels levels;
    private final Map map;

    /**
     * Creates an empty heatmap.
     */
    public Heatmap() {
        this(emptyAreaIterator(), Messages.getString("Heatmap.Empty"), Levels.EMPTY);
    }

    public Heatmap(Iterator<? extends HeatmapArea> areaIterator) {
        this(areaIterator, "", Levels.EMPTY);
    }

    public Heatmap(Iterator<? extends HeatmapArea> areaIterator, String typeName, Levels levels) {
        this(areaIterator, typeName, levels, NullMap.INSTANCE);
    }

    /**
     * Constructor.
     * 
     * @param areaIterator Areas.
     * @param typeName Name of heat-map type.
     * @param levels Levels of the heatmap.
     * @param map Map of the heatmap.
     */
    public Heatmap(Iterator<? extends HeatmapArea> areaIterator, String typeName, Levels levels, Map map) {
        this.levels = levels;
        this.map = map;
        // The iterator is drained once into a private list. This lets areaAt, render and unionArea
        // walk the areas any number of times.
        this.areas = (List<HeatmapArea>) CollectionUtils.addAll(new ArrayList<HeatmapArea>(), areaIterator);
        this.typeName = typeName;
    }
    
    public String getTypeName() {
        return typeName;
    }
    
    public Levels getLevels() {
        return levels;
    }
    
    public Map getMap() {
        return map;
    }
    
    /**
     * Get areas.
     */
    public Iterator<HeatmapArea> areas() {
        return areas.iterator();
    }

    /**
     * Find the first area that includes the given point.
     */
    public HeatmapArea areaAt(Point<Double> point) {
        // Areas are checked in list order, so where areas overlap the earliest one wins.
        // NullHeatmapArea.INSTANCE stands in when no area holds the point.
        for (HeatmapArea area : areas) {
            if (area.includes(point)) {
                return area;
            }
        }
        return NullHeatmapArea.INSTANCE;
    }

    public void render(HeatmapAreaRenderer renderer) {
        for (HeatmapArea area : areas) {
            area.render(renderer);
        }
    }

    private static Iterator<HeatmapArea> emptyAreaIterator() {
        Collection<HeatmapArea> empty = Collections.emptyList();
        return empty.iterator();
    }

    /**
     * Compare heatmaps for equality. The comparison is made on heat-map areas.
     */
    public boolean hasEqualAreas(Heatmap heatmap) {
        // List equality is element by element in order, so the same areas in a different order
        // count as unequal. Type name, levels and map are ignored.
        return heatmap.areas.equals(this.areas);
    }

    /**
     * Get least possible value in the heatmap.
     */
    public double lowBound() {
        // This relies on areas being ordered by ascending level. With no areas, get(0) throws
        // IndexOutOfBoundsException; the describe methods below guard against that case.
        return firstArea().getLevel().lowBound();
    }

    /**
     * Get the highest possible value in the heatmap.
     */
    public double upBound() {
        return lastArea().getLevel().upBound();
    }

    public String describeLowBound() {
        // With no areas this returns an empty string rather than the text from the levels.
        if (areas.isEmpty()) {
            return "";
        }
        return levels.describeLowBound();
    }

    public String describeUpBound() {
        if (areas.isEmpty()) {
            return "";
        }
        return levels.describeUpBound();
    }

    private HeatmapArea firstArea() {
        return areas.get(0);
    }

    private HeatmapArea lastArea() {
        return areas.get(areas.size() - 1);
    }

    /**
     * Get area of this heatmap.
     */
    public Area unionArea() {
        Area union = new Area();
        for (HeatmapArea area : areas) {
            area.addTo(union);
        }
        return union;
    }

    /**
     * Describe value of the heat-map at the given point.
     * 
     * @param point
     *            Point.
     * @return Description.
     */
    public String describe(Point<Double> point) {
        return describe(areaAt(point).getLongDescription());
    }

    /**
     * Give description for heat-map cell.
     * 
     * @param longDescription
     *            Signal description.
     * @return Cell description
     */
    private String describe(String longDescription) {
        // An empty long description gives an empty result, not a bare "typeName: " prefix.
        if (longDescription.length() == 0) {
            return "";
        }
        return typeName + ": " + longDescription;
    }

    /**
     * Outside every area these read the level of NullHeatmapArea.INSTANCE.
     */
    public double lowBoundAt(Point<Double> point) {
        return areaAt(point).getLevel().lowBound();
    }
    
    public double upBoundAt(Point<Double> point) {
        return areaAt(point).getLevel().upBound();
    }
    
    @Override
    public String toString() {
        return typeName;
    }

    /**
     * Test whether this is the empty heatmap.
     * 
     * @return true if this equals {@link #EMPTY}.
     */
    public boolean isEmpty() {
        // Identity comparison against EMPTY, since equals is not overridden.
        return EMPTY.equals(this);
    }
}
