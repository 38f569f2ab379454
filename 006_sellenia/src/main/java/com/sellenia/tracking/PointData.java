/*
 * Read access to one pool's data: counts, axes, points and point grid, position, rail and zone
 * location, weight and level, with settable ids and level.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Point;

public interface PointData {
    int getCount();
    CellAxis[] getAxes();

    TypedMapPoint getPosition();

    Point[] getPoints();
    Point[][] getPointGrid();

    void setIds(long[] ids);
    long[] getIds();

    RailPosition getRailPosition();
    ZoneConnection getZoneLocation();
    double getWeight();

    CellAxis getAxis(int index);

    int getLevel();

    void setLevel(int i);
}
