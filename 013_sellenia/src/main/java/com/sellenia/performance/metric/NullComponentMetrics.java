/*
 * Implements every ComponentMetrics call as a no-op and returns the same absent values that
 * DefaultComponentMetrics gives for an unknown component. As a package-private class, it can be
 * named only by code in this package.
 */
package com.sellenia.performance.metric;

import java.io.PrintStream;

/**
 * Metrics that keep nothing: counting costs nothing, and every counter reads as absent.
 */
class NullComponentMetrics implements ComponentMetrics {

    public void addError(String componentKey, String name) {
    }

    public void addError(String componentKey, String name, int value) {
    }

    public void addWarning(String componentKey, String name) {
    }

    public void addWarning(String componentKey, String name, int value) {
    }

    public void addInfo(String componentKey, String name, int value) {
    }

    public void addCounter(String componentKey, String name, int value) {
    }

    public void addCounter(String componentKey, String name, double value) {
    }

    public void addLayerDebug(String componentKey, String name, int value) {
    }

    public void addCounter(String componentKey, CounterType type, String name, int value) {
    }

    public void addCounter(String componentKey, CounterType type, String name, double value) {
    }

    public void countTotals() {
    }

    public void toStream(PrintStream stream) {
    }

    public void toStreamAsXml(PrintStream dataStream) {
    }

    public void forEachCounter(CounterOper counterOper) {
    }

    /**
     * NaN, as DefaultComponentMetrics returns for a component it has never seen.
     */
    public Double getDoubleCounter(String componentKey, String name) {
        return Double.NaN;
    }

    /**
     * Null rather than zero, so callers read this the same way as an unknown counter.
     */
    public Integer getIntCounter(String componentKey, String name) {
        return null;
    }

    public Integer getErrorCounter(String componentKey, String name) {
        return null;
    }

    public Integer getWarningCounter(String componentKey, String name) {
        return null;
    }

    /**
     * Zero, the same total DefaultComponentMetrics gives when it holds no components.
     */
    public int getTotalErrors() {
        return 0;
    }

    public int getTotalWarnings() {
        return 0;
    }
}
