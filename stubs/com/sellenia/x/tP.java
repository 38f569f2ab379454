/*
 * Stand-in for the visualization engine's slot locator context (com.sellenia.x.tP, in no part).
 */
package com.sellenia.x;

public class tP {
}
