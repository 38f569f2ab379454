package com.sellenia.commons.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads whose names tell what they work on: the given name, and a number from the second
 * thread on. The threads are daemons, so an executor left running does not keep the program alive.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;

    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    public Thread newThread(Runnable runnable) {
        int number = count.getAndIncrement();
        Thread thread = new Thread(runnable, number == 0 ? name : name + "-" + number);
        thread.setDaemon(true);
        return thread;
    }
}
