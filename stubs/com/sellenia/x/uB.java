/*
 * Stand-in for the visualization engine's slot value builder (com.sellenia.x.uB, in no part): readings of
 * quantities go in (a(quantity, value, weight, deviation)), the slot values come out (a()).
 */
package com.sellenia.x;

import java.util.stream.Stream;

public interface uB<T> {

    void a(T quantity, double value, double weight, double deviation);

    Stream<uA<T>> a();
}
