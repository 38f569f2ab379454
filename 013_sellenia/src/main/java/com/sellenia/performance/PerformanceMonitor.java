package com.sellenia.performance;

/**
 * Watches the program while a job runs, from start to stop.
 */
public interface PerformanceMonitor
{
    /** A monitor that watches nothing. */
    PerformanceMonitor NONE = new PerformanceMonitor()
    {
        public void start()
        {
        }

        public void stop()
        {
        }
    };

    void start();

    void stop();
}
