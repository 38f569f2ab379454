/*
 * Stand-in for the visualization engine's switch controller (com.sellenia.x.dR, in no part); a is the default one.
 */
package com.sellenia.x;

public class dR {

    public static final dR a = new dR();
}
