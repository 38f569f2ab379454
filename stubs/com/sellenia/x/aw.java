/*
 * Stand-in for the visualization engine's slot value provider as the engine context hands it out
 * (com.sellenia.x.aw, in no part).
 */
package com.sellenia.x;

public interface aw {
}
