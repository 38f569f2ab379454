/*
 * Stand-in for the visualization engine's channel overlap filter (com.sellenia.x.cT, in no part); a() gives the
 * default one.
 */
package com.sellenia.x;

public class cT {

    public static cT a() {
        return new cT();
    }
}
