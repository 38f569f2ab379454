/*
 * Gives access to one edge info provider and to a polygon provider selected by edge ID.
 */
package com.sellenia.tracking;

import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonProvider;

public interface EdgeProviderSource
{

    EdgeInfoProvider getInfoProvider();

    EdgePolygonProvider getPolygonProvider(long edgeID);

}
