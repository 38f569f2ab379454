/*
 * One timed execution of a Runnable. Instances come only from run, which executes the task
 * synchronously between two clock readings and keeps the raw nanosecond difference.
 */
package com.sellenia.sitesurvey.util.benchmark;

import com.domainlanguage.time.Duration;

import nu.xom.Element;

public class TaskBenchmark extends AbstractBenchmark {

    private final long nanoDuration;

    public static TaskBenchmark run(NanoTimeSource clock, String name, Runnable task) {
        LOGGER.info(String.format("Starting task \"%s\"", name));
        // Only the difference between the two readings is kept, so the clock's origin does not
        // matter. If the task throws, the exception propagates and no benchmark is created.
        long from = clock.currentTime();
        task.run();
        long to = clock.currentTime();
        LOGGER.info(String.format("Completed task \"%s\"", name));
        return new TaskBenchmark(name, to - from);
    }

    private TaskBenchmark(String name, long nanoDuration) {
        super(name);
        this.nanoDuration = nanoDuration;
    }

    @Override
    public Element createBenchmarkElement() {
        return createElem();
    }

    @Override
    public Duration duration() {
        return Duration.milliseconds(millisecondDuration());
    }

    public long millisecondDuration() {
        // Integer division truncates, so 2,999,999 ns reports as 2 ms.
        return nanoDuration / 1_000_000;
    }

    @Override
    public long nanosecondDuration() {
        return nanoDuration;
    }
}
