package com.sellenia.tracking;

/** Marker provided by the calling party to associate asynchronous position estimate to
 * 	the query request.
 */

public interface EstimateMarker {
	
}
