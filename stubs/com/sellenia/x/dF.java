/*
 * Stand-in for the visualization engine's data handling parameters (com.sellenia.x.dF, in no part).
 */
package com.sellenia.x;

public interface dF {
}
