/*
 * Map point that also carries a short type code. Every constructor and copyFrom carry the code
 * along with the base point.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

/**
 * A map point carrying a type code.
 */

public class TypedMapPoint
    extends MapPoint
{

    public short type; // classification code for this point


    public TypedMapPoint(MapPoint point, short type)
    {
        super(point);
        this.type = type;
    }

    public TypedMapPoint(TypedMapPoint other)
    {
        super(other);
        this.type = other.type;
    }

    public TypedMapPoint(long mapId, short type, double x, double y)
    {
        super(mapId, x, y);
        this.type = type;
    }

    /**
     * Leaves type at 0 and the base point at its no-argument defaults.
     */
    public TypedMapPoint()
    {
    }

    public void copyFrom(TypedMapPoint point)
    {
        // Copies the base point and then the type, so both fields match the source.
        super.copy(point);
        this.type = point.type;
    }

    public void setType(short type)
    {
        this.type = type;
    }

}
