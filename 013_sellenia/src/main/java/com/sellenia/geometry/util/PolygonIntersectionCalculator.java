package com.sellenia.geometry.util;

import com.sellenia.geometry.Polygon;

import java.util.List;

/**
 * Base interface for intersection calculation of convex and nonconvex polygons.  
 *
 */
public interface PolygonIntersectionCalculator
{
    /** Sets the base polygon for this PolygonIntersectionCalculator. */
    public void init(final Polygon basePolygon);
    
    /** Set the base polygon and IdentityPointFactory for this PolygonIntersectionCalculator. */
    public void init( final Polygon basePolygon, final IdentityPointFactory pointFactory);

    /** Calculates the intersection polygons of the basePolygon and otherPolygon. */
    public List<Polygon> calculateIntersection( final Polygon otherPolygon );
    
    /** Returns the reference polygon. */
    public Polygon getBasePolygon(); 

    /** A copy of the polygon made of new identity points, as calculateIntersection needs. */
    public Polygon makeIdentifiable(final Polygon polygon);
    
    
}
