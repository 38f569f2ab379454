/*
 * Stand-in for the visualization engine's transmitter of the signal estimator (com.sellenia.x.vD, in no part).
 */
package com.sellenia.x;

public class vD {
}
