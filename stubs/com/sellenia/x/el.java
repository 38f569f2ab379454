/*
 * Stand-in for the visualization engine's slot model (com.sellenia.x.el, in no part): where slots are laid out on
 * a model's maps.
 */
package com.sellenia.x;

public class el {
}
