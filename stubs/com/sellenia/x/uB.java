/*
 * Stand-in for the visualization engine's slot values (com.sellenia.x.uB, in no part): the values of the
 * quantities at one slot; a(consumer) hands each on, a() tells whether there is any.
 */
package com.sellenia.x;

import java.util.function.Consumer;

public interface uB<T> {

    void a(Consumer<? super SlotQuantityValue<T>> consumer);

    boolean a();

    static <T> uB<T> empty() {
        return new uB<T>() {
            @Override
            public void a(Consumer<? super SlotQuantityValue<T>> consumer) {
            }

            @Override
            public boolean a() {
                return false;
            }
        };
    }
}
