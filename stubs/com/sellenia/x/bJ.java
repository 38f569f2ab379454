/*
 * Stand-in for the visualization engine's spatial index of survey measurements (com.sellenia.x.bJ, in no part);
 * a_2() is its node count. Not rebuilt: it is empty.
 */
package com.sellenia.x;

public class bJ {

    public int a_2() {
        return 0;
    }
}
