/*
 * Interface for objects that turn a PointKey into a PointEstimate.
 */
package com.sellenia.tracking;

public interface PointResolver extends Tagged {
	PointEstimate resolve(PointKey pointKey);
}
