/*
 * Stand-in for the visualization engine's signal estimator context (com.sellenia.x.vE, in no part).
 */
package com.sellenia.x;

public class vE {
}
