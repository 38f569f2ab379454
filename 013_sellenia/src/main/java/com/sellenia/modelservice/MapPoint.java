/*
 * A mutable 2D point tagged with the ID of the map it lies on; coordinates live in the Point
 * superclass, and every copy path copies the map ID after the coordinates.
 */
package com.sellenia.modelservice;

import com.sellenia.geometry2d.Point2D;

public class MapPoint extends Point
{
    protected long mapId;

    public MapPoint( long mapId, double x, double y )
    {
        super( x, y );
        this.mapId = mapId;
    }

    public MapPoint( long mapId, Point2D xy )
    {
        this( mapId, xy.getX(), xy.getY() );
    }

    public MapPoint( MapPoint mapPoint )
    {
        super( mapPoint );
        mapId = mapPoint.mapId;
    }

    /**
     * Leaves mapId at Java's default of 0.
     */
    public MapPoint()
    {
        super();
    }

    public void copy( MapPoint mapPoint )
    {
        super.copy( mapPoint );
        mapId = mapPoint.mapId;
    }

    /**
     * Builds a new Point2D on each call, so changing it does not move this point.
     */
    public Point2D getPoint2D()
    {
        return new Point2D( getX(), getY() );
    }

    public long getMapId()
    {
        return mapId;
    }
    
    public void setMapId( long mapId )
    {
        this.mapId = mapId;
    }

    @Override
    public String toString()
    {
        return "(" + mapId + "," +
            getX() + "," + getY() + ")";
    }
}
