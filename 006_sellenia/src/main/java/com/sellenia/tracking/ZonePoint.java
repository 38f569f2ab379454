package com.sellenia.tracking;

import com.sellenia.geometry.Point;

public class ZonePoint extends Point{

    /**The radius of the zone.*/
    double radius;

    /**
     * Creates a zone centred at the given point with the given radius.
     */
    public ZonePoint(double latitude, double longitude, double small) {
        super(latitude,longitude);
        this.radius=small;
    }

    /**
     * Checks if a given point is inside the zone.
     * @param pointRead The point to check.
     * @return True, if <code>pointRead</code> is inside the zone. False otherwise.
     */
    public boolean isWithinRadius(Point pointRead) {
        // The comparison is strict: a point exactly radius away is outside. With a radius of zero
        // or less, no point is inside.
        if(distance(pointRead)<radius)
            return true;
        else
            return false;
    }

    /**
     * Set the radius for this stop points zone.
     * @param zoneRadius the radius to set
     */
    public void setRadius(double zoneRadius) {
       this.radius = zoneRadius;
    }

}
