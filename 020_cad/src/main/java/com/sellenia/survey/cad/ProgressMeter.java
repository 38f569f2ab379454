/*
 * Receives notice of a task's start, its step limit, each step and its end.
 */
package com.sellenia.survey.cad;

public interface ProgressMeter {
    void start(String task);
    void stop();
    void setLimit(int max);
    void meterProgress();
}
