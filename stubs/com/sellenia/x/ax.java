/*
 * Stand-in for the visualization engine's slot value provider as the data model builders use it
 * (com.sellenia.x.ax, in no part): a_2() clears it before a new model is built.
 */
package com.sellenia.x;

public interface ax {

    void a_2();
}
