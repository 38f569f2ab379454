/*
 * Keeps a time-decayed average of reported load samples. Each update scales the running sum and
 * weight by 0.5 per half-life elapsed and then adds the new sample with weight 1, and getLoad
 * applies the decay since the last update once more.
 */
package com.sellenia.activity;

public class LoadMonitor {
    private long lastUpdate = 0;
    private double load = 0.0;
    private double weight = 0.0;
    private double halfingTime;

    public LoadMonitor(double halfingTimeSecs) {
        halfingTime = halfingTimeSecs * 1000.0;
    }

    private double getLoss() {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastUpdate;
        // Example: a half-life of 10 s gives halfingTime 10000, and after 20000 ms the factor is
        // 0.5^2 = 0.25.
        return Math.pow(0.5, (double) timeDiff / halfingTime);
    }

    public synchronized void updateLoad(double newLoad) {
        long now = System.currentTimeMillis();
        double loss = getLoss();
        load = load * loss + newLoad;
        weight = weight * loss + 1.0;
        lastUpdate = now;
    }

    public synchronized double getLoad() {
        // The weight stays 0 until the first update, so no division by zero happens.
        if (weight > 0.0)
            return getLoss() * (load / weight);
        else
            return 0.0;
    }
}
