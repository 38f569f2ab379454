/*
 * Stand-in for the visualization engine's channel option of a radio (com.sellenia.x.Ja, in no part).
 */
package com.sellenia.x;

public class Ja {
}
