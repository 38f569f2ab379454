/*
 * Records one progress value for a target under a label, plus update-count, timing and accumulated
 * fields that start at zero here.
 */
package com.sellenia.tracking;

class ValueHolder {
    final MultiTaskProgressTracker owner;
    Object target;
    String label;
    double initialValue;
    double currentValue;
    long lastUpdate;
    int updateCount;
    long lastTime;
    double accumulated;

    public ValueHolder(MultiTaskProgressTracker owner, Object target, String label, double initialValue) {
        this.lastUpdate = 0L;
        this.updateCount = 0;
        this.lastTime = 0L;
        this.accumulated = 0.0;
        this.owner = owner;
        this.target = target;
        this.label = label;
        this.initialValue = initialValue;
        this.currentValue = initialValue;
    }

    /**
     * Until an update has been counted, the initial value is returned even if currentValue has
     * changed.
     */
    public double value() {
        if (this.updateCount == 0) {
            return this.initialValue;
        }
        return this.currentValue;
    }
}
