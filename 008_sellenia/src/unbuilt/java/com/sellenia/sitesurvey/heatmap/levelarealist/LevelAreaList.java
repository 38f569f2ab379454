/*
 * Groups map-area shapes by level for one map: the outer list has one entry per level, and each
 * inner list holds the AWT areas of that level that lie on the given map. The static factory
 * filters raw per-level MapArea lists by map id. The no-argument constructor gives an instance
 * with no levels and the null-object map.
 */
package com.sellenia.sitesurvey.heatmap.levelarealist;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.MapArea;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

/**
 * List of list: iterating through outer list gives list of all shapes
 * of a specific level. Iterating through inner list gives all shapes
 * belonging to one level.
 */
public class LevelAreaList {

    private final Map map;
    private final List<List<Area>> listOfLists;

    public static LevelAreaList create(List<MapArea>[] areas, Map map) {
        List<List<Area>> listOfLists = new ArrayList<>();
        // One inner list is added for each input level even when no area matches, so the level
        // indexes here stay aligned with the indexes of the input array.
        for (List<MapArea> list : areas) {
            List<Area> theList = new ArrayList<>();
            for (MapArea area : list) {
                if (area.mapId == map.getId().toLong()) {
                    theList.add(area.awtArea);
                }
            }
            listOfLists.add(theList);
        }
        return new LevelAreaList(listOfLists, map);
    }

    public LevelAreaList(List<List<Area>> listOfLists, Map map) {
        this.map = map;
        this.listOfLists = listOfLists;
    }

    public LevelAreaList() {
        this(new ArrayList<>(), NullMap.INSTANCE);
    }

    public Map getMap() {
        return map;
    }

    public List<Area> getByLevel(int levelIndex) {
        return listOfLists.get(levelIndex);
    }

    public int size() {
        return listOfLists.size();
    }

    public boolean isLevelEmpty(int levelIndex) {
        // A level counts as empty when its list has no shapes or when every shape in it encloses
        // no area.
        for (Area each : listOfLists.get(levelIndex)) {
            if (!each.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
