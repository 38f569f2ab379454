package com.sellenia.geometry.util;

import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;

/**
 * Classes implementing this interface keep track of used points and
 * return identical points upon receiving an identifiable point.
 *
 * The implementations SHOULD never return very same point twice. THat is
 * a very expensive mistake.
 *
 * @see com.sellenia.geometry.IdentityPoint
 */
public interface PointIdentifier {
    /** 
	 * Reset the point identification for new calculation. The old
	 * points will not be returned after this and are garbage
	 * collected 
	 */
    public void reset();
    
    /**
	 * Get the point identified by an IdentityPoint. Together with
	 * {@link #reset()}, returning always different object when
	 * different points are given and returning always same object
	 * when same point is given guarantee the correct behavour for
	 * the compare method in IdentityPoint. Breaking if any of the
	 * guarantees leads to very expensive bugs inside collections.
	 *
	 * @param p point to be identified 
     */
    public IdentityPoint getPoint(Point p);
}
