package com.sellenia.engine;

import java.util.List;

/**
 * Supplies the list of points for a single map id.
 */
public interface MapPointSource {
    List getPoints(long mapId);
}
