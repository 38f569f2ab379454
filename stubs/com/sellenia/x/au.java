/*
 * Stand-in for the visualization engine's intermediate slot value provider (com.sellenia.x.au, in no part):
 * computes the slot values of some quantity types.
 */
package com.sellenia.x;

public interface au {
}
