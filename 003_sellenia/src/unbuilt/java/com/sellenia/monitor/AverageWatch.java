/*
 * Counts operations and the calls that reported them, and gives the integer average per call.
 * Every live instance is registered in a shared list until die.
 */
package com.sellenia.monitor;

import java.util.LinkedList;

public class AverageWatch extends WatchDog {

    static final LinkedList instances = new LinkedList();

    static boolean active;

    int operations;
    int updates = 0;

    public AverageWatch(String name, int low, int high, int step, int interval) {
        super(name, low, high, step, interval);
        operations = 0;
        updates = 0;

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
    
    public static void shutdown() {
        active = false;
    }

    public void addOperation() {
        operations++;
        updates++;
    }

    /**
     * One call counts as one update, whatever the value of more; e.g. addOperation(5) then
     * addOperation() gives 6 operations, 2 updates and an average of 3.
     */
    public void addOperation(int more) {
        operations += more;
        updates++;
    }

    public int getOperations() { return operations; }
    public int getUpdates() { return updates; }
    
    public void resetOperations() {
        operations = 0;
        updates = 0;
    }

    /**
     * Integer division truncates the average, and zero updates yields 0 instead of dividing by
     * zero.
     */
    public int getAverage() {
        return updates>0 ? (operations/updates) : 0;
    }

}
