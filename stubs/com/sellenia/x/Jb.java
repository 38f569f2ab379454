/*
 * Stand-in for the visualization engine's optional channel option (com.sellenia.x.Jb, in no part): a() tells
 * whether there is one, a_3() gives it. Without the engine there is none.
 */
package com.sellenia.x;

import java.util.Optional;

public class Jb {

    public boolean a() {
        return false;
    }

    public Optional<Ja> a_3() {
        return Optional.empty();
    }
}
