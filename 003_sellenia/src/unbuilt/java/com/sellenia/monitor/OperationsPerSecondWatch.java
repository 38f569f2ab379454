/*
 * Keeps a running operation count that callers read and reset. Each live instance is registered in
 * a shared list and removed from it in die, before the parent's teardown.
 */
package com.sellenia.monitor;

import java.util.LinkedList;

public class OperationsPerSecondWatch extends WatchDog {

    static final LinkedList instances = new LinkedList();

    int operations = 0;

    public OperationsPerSecondWatch(String name, int low, int high, int step, int interval) {
        super(name, low, high, step, interval);

        synchronized(instances) {
            instances.add(this);
        }
    }

    public void die() {
        synchronized (instances) {
            instances.remove(this);
        }

        super.die();
    }

    public void addOperation() {
        operations++;
    }

    public void addOperation(int more) {
        operations += more;
    }

    public int getOperations() {
        return operations;
    }

    public void resetOperations() {
        operations = 0;
    }
}
