/*
 * A composite benchmark that keeps child benchmarks in insertion order, either nested groups or
 * timed tasks, all sharing this group's clock. Its duration and its nanosecond duration are sums
 * over the children, and its XML element nests each child's element. Tasks run at the moment
 * runBenchmark is called, so a group records a sequence of measurements that have already
 * completed.
 */
package com.sellenia.sitesurvey.util.benchmark;

import com.domainlanguage.time.Duration;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;

public class Group extends AbstractBenchmark {

    private final NanoTimeSource clock;
    private final List<Benchmark> parts = new ArrayList<Benchmark>();

    /**
     * Uses the system nanosecond clock; the constructors let tests pass a controlled clock.
     */
    public static Group create(String name) {
        return new Group(SystemNanoTimeSource.INSTANCE, name);
    }

    @SuppressWarnings("unused")
    public Group(NanoTimeSource clock) {
        this(clock, "");
    }

    @SuppressWarnings("SameParameterValue")
    public Group(NanoTimeSource clock, String name) {
        super(name);
        this.clock = clock;
        LOGGER.info(String.format("Created group \"%s\"", name));
    }

    @Override
    public Element createBenchmarkElement() {
        Element elem = createElem();
        // make sub-elements
        for (Benchmark benchmark : parts) {
            elem.appendChild(benchmark.createBenchmarkElement());
        }
        return elem;
    }

    @Override
    public Duration duration() {
        // Sums each child's millisecond Duration, and an empty group gives zero. Each task
        // truncates to whole milliseconds before this sum, so two 1.6 ms tasks give 1 + 1 = 2 ms
        // here, while nanosecondDuration gives 3,200,000 ns.
        Duration totalDuration = Duration.milliseconds(0L);
        for (Benchmark benchmark : parts) {
            totalDuration = totalDuration.plus(benchmark.duration());
        }
        return totalDuration;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Group newGroup(String name) {
        Group group = new Group(clock, name);
        add(group);
        return group;
    }

    public void runBenchmark(String name, Runnable task) {
        add(TaskBenchmark.run(clock, name, task));
    }

    @SuppressWarnings("unused")
    public void runBenchmark(String name, Runnable task, int times) {
        // Repeated runs go into their own child group named after the task, with entries labelled
        // "Run 1" to "Run n"; a times value of zero or less leaves that group empty.
        Group timesGroup = newGroup(name);
        for (int i = 0; i < times; i++) {
            timesGroup.runBenchmark(String.format("Run %d", i + 1), task);
        }
    }

    private void add(Benchmark part) {
        parts.add(part);
    }

    @Override
    public long nanosecondDuration() {
        long totalDuration = 0;
        for (Benchmark benchmark : parts) {
            totalDuration += benchmark.nanosecondDuration();
        }
        return totalDuration;
    }

    /**
     * Prints the whole tree as indented XML to standard output.
     */
    public void report() {
        System.out.println(toString());
    }
}
