/*
 * Stand-in for the visualization engine's quantity service factory (com.sellenia.x.H, in no part): takes the
 * quantity supports (a), hands out the quantity service (a_11) and the radio channel service (a_2).
 */
package com.sellenia.x;

public interface H {

    void a(T supports);

    U a_11();

    ID a_2();
}
