package com.sellenia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DoubleCounter {

    private double value = 0;

    /**
     * Create new counter
     */
    public DoubleCounter() {
        reset();
    }

    /**
     * Create new counter with given start value
     */
    public DoubleCounter(double initialValue) {
        value = initialValue;
    }

    /**
     * Reset counter to zero.
     */
    public final void reset() {
        value = 0;
    }

    /**
     * Add some value to counter.
     * 
     * @return New counter value.
     */
    public final double update(double more) {
        value += more;
        return value;
    }

    /**
     * @return Counter value
     */
    public final double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DoubleCounter [value=" + value + "]";
    }

    /**
     * Static helper method to convert a map type {@code Map<TYPE,DoubleCounter>} to value map {@code Map<TYPE,Double>}
     */
    public static <TYPE> Map<TYPE, Double> flattenMap(Map<TYPE, DoubleCounter> input) {
        // Takes a snapshot; a null counter throws NullPointerException.
        return input.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getValue()));
    }

    /**
     * Split stream of DoubleSupplier entries into categories specified by the splitRules. Each entry's value is given
     * to the counter of the first matching rule.
     * 
     * @param <TYPE>
     *            rule type
     * @param stream
     *            data stream to be split
     * @param splitRule
     *            splitting rules, checked in the map's iteration order
     * @return counter values for each rule
     */
    public static <TYPE, ENTRY extends DoubleSupplier> Map<TYPE, Double> splitStreamAndCountTotals(
            Stream<ENTRY> stream, Map<TYPE, Predicate<ENTRY>> splitRule) {
        // Rules that match nothing are absent from the result rather than mapped to 0.
        Map<TYPE, DoubleCounter> result = new HashMap<>();

        stream.forEach(entry -> {
            // Priority follows the map's iteration order, so it is only predictable for ordered
            // maps such as LinkedHashMap.
            for (Map.Entry<TYPE, Predicate<ENTRY>> ruleEntry : splitRule.entrySet()) {
                if (ruleEntry.getValue().test(entry)) {
                    result.computeIfAbsent(ruleEntry.getKey(), t -> new DoubleCounter()).update(entry.getAsDouble());
                    // Stops at the first match so each entry counts once; entries matching no rule
                    // are dropped.
                    break;
                }
            }
        });

        return flattenMap(result);
    }

    /**
     * Adds given data values as a sum discarding non-finite values.
     * 
     * @param values
     *            data to count.
     * @return calculated sum
     */
    public static double getTotal(Stream<Double> values) {
        DoubleCounter total = new DoubleCounter();
        // NaN and infinities are skipped; a null element throws on unboxing, and an empty stream
        // gives 0.
        values.forEach(d -> {
            if (Double.isFinite(d)) {
                total.update(d);
            }
        });

        return total.getValue();
    }

}
