/*
 * Keeps named counters of each type for each component key and reports them as text, as XML,
 * through per-counter callbacks or as totals. This object's lock guards changes to the map and to
 * the registration counter. Each component's counters are updated under that component's own lock,
 * so counting on different components does not contend. Every report first copies the component
 * list under the map lock and sorts it, then works on that copy.
 */
package com.sellenia.performance.metric;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Counters kept for each component, in the order the components registered. A component that is
 * counted before it registers gets the next registration number.
 */
public class DefaultComponentMetrics implements ComponentMetrics {

    /**
     * LinkedHashMap keeps insertion order, but reports use the sorted copy from sortedComponents
     * instead.
     */
    private final Map<String, MetricComponentData> components = new LinkedHashMap<String, MetricComponentData>();

    /**
     * One above the highest registration number seen so far; it starts at 0.
     */
    private int nextRegistrationNumber;

    /**
     * A key that is already present is left as it is and keeps its first number. Example:
     * registering a with 5 sets the next number to 6; counting an unknown b then gives b the
     * number 6 and sets the next to 7; registering c with 2 keeps 7.
     */
    public synchronized void registerComponent(String componentKey, int registrationNumber) {
        if (!components.containsKey(componentKey)) {
            components.put(componentKey, new MetricComponentData(componentKey, registrationNumber));
            nextRegistrationNumber = Math.max(nextRegistrationNumber, registrationNumber + 1);
        }
    }

    /**
     * Creates the component on first use; registerComponent re-enters the same lock, so lookup and
     * insert happen as one step.
     */
    private synchronized MetricComponentData component(String componentKey) {
        if (!components.containsKey(componentKey)) {
            registerComponent(componentKey, nextRegistrationNumber);
        }
        return components.get(componentKey);
    }

    /**
     * Returns a copy so callers can iterate without holding the map lock; the order comes from
     * MetricComponentData's natural ordering.
     */
    private synchronized List<MetricComponentData> sortedComponents() {
        List<MetricComponentData> sorted = new ArrayList<MetricComponentData>(components.values());
        Collections.sort(sorted);
        return sorted;
    }

    public void addError(String componentKey, String name) {
        addError(componentKey, name, 1);
    }

    public void addError(String componentKey, String name, int value) {
        addCounter(componentKey, CounterType.ERROR, name, value);
    }

    public void addWarning(String componentKey, String name) {
        addWarning(componentKey, name, 1);
    }

    public void addWarning(String componentKey, String name, int value) {
        addCounter(componentKey, CounterType.WARN, name, value);
    }

    public void addInfo(String componentKey, String name, int value) {
        addCounter(componentKey, CounterType.INFO, name, value);
    }

    /**
     * Untyped counters are DEBUG counters, which is the type getIntCounter and getDoubleCounter
     * read.
     */
    public void addCounter(String componentKey, String name, int value) {
        addCounter(componentKey, CounterType.DEBUG, name, value);
    }

    public void addCounter(String componentKey, String name, double value) {
        addCounter(componentKey, CounterType.DEBUG, name, value);
    }

    public void addLayerDebug(String componentKey, String name, int value) {
        addCounter(componentKey, CounterType.LAYER_DEBUG, name, value);
    }

    public void addCounter(String componentKey, CounterType type, String name, int value) {
        MetricComponentData data = component(componentKey);
        // Locking the data serializes updates to one component's counters across threads.
        synchronized (data) {
            data.addCounter(type, name, value);
        }
    }

    public void addCounter(String componentKey, CounterType type, String name, double value) {
        MetricComponentData data = component(componentKey);
        synchronized (data) {
            data.addCounter(type, name, value);
        }
    }

    /** The totals are summed whenever they are asked for, so there is nothing to do here. */
    public void countTotals() {
    }

    public void toStream(PrintStream stream) {
        for (MetricComponentData data : sortedComponents()) {
            stream.println("| " + data.componentKey);
            data.toStream(stream);
        }
    }

    public void toStreamAsXml(PrintStream dataStream) {
        dataStream.println("<metrics>");
        for (MetricComponentData data : sortedComponents()) {
            data.toStreamAsXml(dataStream);
        }
        dataStream.println("</metrics>");
    }

    public void forEachCounter(CounterOper counterOper) {
        for (MetricComponentData data : sortedComponents()) {
            data.forEachCounter(counterOper);
        }
    }

    /**
     * Unlike component, this never creates an entry, so reads leave the map unchanged.
     */
    private synchronized MetricComponentData existing(String componentKey) {
        return components.get(componentKey);
    }

    /** NaN when the component or the counter is not there. */
    public Double getDoubleCounter(String componentKey, String name) {
        MetricComponentData data = existing(componentKey);
        return data == null ? Double.NaN : data.getDoubleCounterFor(CounterType.DEBUG, name);
    }

    /** Null when the component or the counter is not there. */
    public Integer getIntCounter(String componentKey, String name) {
        return intCounter(componentKey, CounterType.DEBUG, name);
    }

    public Integer getErrorCounter(String componentKey, String name) {
        return intCounter(componentKey, CounterType.ERROR, name);
    }

    public Integer getWarningCounter(String componentKey, String name) {
        return intCounter(componentKey, CounterType.WARN, name);
    }

    /**
     * Returns null both for an unknown component and, through the empty Optional, for a missing
     * counter.
     */
    private Integer intCounter(String componentKey, CounterType type, String name) {
        MetricComponentData data = existing(componentKey);
        if (data == null) {
            return null;
        }
        Optional<Integer> value = data.getIntCounterFor(type, name);
        return value.orElse(null);
    }

    public int getTotalErrors() {
        return total(CounterType.ERROR);
    }

    public int getTotalWarnings() {
        return total(CounterType.WARN);
    }

    private int total(CounterType type) {
        // A one-element array because the lambda can change a captured value only through a
        // holder; the int sum wraps around on overflow.
        int[] sum = new int[1];
        for (MetricComponentData data : sortedComponents()) {
            data.forEachIntCounter(type, (componentKey, name, value) -> sum[0] += value);
        }
        return sum[0];
    }
}
