/*
 * Stand-in for the visualization engine's signal selection mode (com.sellenia.x.I, in no part); a_10 is the one
 * the requirement checks use.
 */
package com.sellenia.x;

public enum I {
    a_10
}
