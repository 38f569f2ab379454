/*
 * Looks up maps and floors by numeric id, tells whether two floor ids are connected, and reports
 * the known ids and the floor count.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.Map;

import java.util.List;
import java.util.Set;

public interface ModelService2
{
    public List getFloorList(long mapID);

    public Floor getFloor(long floorID);

    public boolean isConnected(long floorID1, long floorID2);

    public Map getMap(long mapID);

    public Set getFloorIds();

    public Set getMapIds();

    public int getFloorCount();
}
