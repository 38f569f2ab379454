/*
 * Stand-in for the visualization engine's slot value builder (com.sellenia.x.uC, in no part): readings of
 * quantities go in (a(quantity, value, weight, deviation)), the slot values come out (a()). The engine's value
 * statistics are not rebuilt: it gives no slot values.
 */
package com.sellenia.x;

import java.util.stream.Stream;

public class uC<T> {

    private final ValueStorageType storageType;

    public uC(ValueStorageType storageType) {
        this.storageType = storageType;
    }

    public void a(T quantity, double value, double weight, double deviation) {
    }

    public Stream<SlotQuantityValue<T>> a() {
        return Stream.empty();
    }
}
