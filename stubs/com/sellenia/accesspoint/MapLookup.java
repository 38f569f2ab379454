/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.MapLookup, in no
 * part; the engine's obfuscated classes are its internals). Finds a model service map by its id.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.Map;

public interface MapLookup {

    Map getMap(long mapId);
}
