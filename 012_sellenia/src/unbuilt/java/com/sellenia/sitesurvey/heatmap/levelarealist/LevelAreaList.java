/*
 * Groups map areas into one list per level, keeping only the areas that belong to a single map id.
 */
package com.sellenia.sitesurvey.heatmap.levelarealist;

import com.sellenia.visualization.MapArea;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

public class LevelAreaList
{
    private final long mapId;
    private final List<List<Area>> listOfLists;
    
    
    public static LevelAreaList create(List<MapArea>[] areas, long mapId)
    {
        List<List<Area>> listOfLists = new ArrayList<List<Area>>();
        // Every input level yields a list, even an empty one, so index i here matches index i of
        // the input array.
        for (List<MapArea> list : areas) {
            List<Area> theList = new ArrayList<Area>();
            for (MapArea area : list) {
                if (area.mapId == mapId) {
                    theList.add(area.awtArea);
                }
            }
            listOfLists.add(theList);
        }
        return new LevelAreaList(listOfLists, mapId);
    }
    

    public LevelAreaList(List<List<Area>> listOfLists, long mapId)
    {
        this.mapId = mapId;
        this.listOfLists = listOfLists;
    }

    
    public LevelAreaList()
    {
        // Yields zero levels, so any getByLevel call throws IndexOutOfBoundsException.
        this(new ArrayList<List<Area>>(), -1);
    }

    
    public long getMapId()
    {
        return mapId;
    }
    
    
    public List<Area> getByLevel(int levelIndex)
    {
        return listOfLists.get(levelIndex);
    }
    
    
    public int size()
    {
        return listOfLists.size();
    }


    public boolean isLevelEmpty(int levelIndex)
    {
        // A level counts as empty when it has no areas or every area in it is empty.
        for (Area each : listOfLists.get(levelIndex)) {
            if (!each.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
