/*
 * Tracks operations in progress and reports any still running SPY_TIMEOUT ms after they entered.
 * Static enter claims a slot under the shared lock, records the operation, target, thread and
 * handler, links the slot into the active ring and appends it to a deadline queue. Static exit
 * cancels the queue entry, returns the slot to the free ring and gives the time relative to the
 * deadline. A thread started by start waits on the same lock for the head deadline, then logs
 * TIMEOUT and runs the handler. Static calls return -1 while no instance is started.
 */
package com.sellenia.monitor;

import java.io.PrintStream;
import java.util.Date;
import java.util.Random;

import org.apache.avalon.framework.activity.Startable;

public class Spy implements Runnable, Startable {

    public static final boolean ENABLED = true;

    public static final long SPY_TIMEOUT = 30000;

    private static final OperationsPerSecondWatch enterWatch =
            new OperationsPerSecondWatch("Spy.enter", 0, 10000, 10000, 2000);

    private static final OperationsPerSecondWatch exitWatch =
            new OperationsPerSecondWatch("Spy.exit", 0, 10000, 10000, 2000);

    public static int enter(Object operation) {
        return enter(operation, null);
    }

    public static int enter(Object operation, Object target) {
        return enter(operation, target, null);
    }

    public static int enter(Object operation, Object target,
                            Runnable timeoutHandler) {

        // The returned id is the slot index, or 0 when capacity is exhausted, or -1 when no
        // instance is started; pass it unchanged to exit.
        if (instance != null)
            return instance.doEnter(operation, target, timeoutHandler);
        else
            return -1;
    }

    /**
     * Negative ids are ignored, but id 0 still reaches doExit so that the concurrent count drops
     * back.
     */
    public static long exit(int enterID) {
        if (instance != null && enterID >= 0)
            return instance.doExit(enterID);
        else
            return -1;
    }

    public static void printReport(PrintStream out) {
        if (instance != null)
            instance.doPrintReport(out);
    }

    private static Spy instance = null;

    /**
     * Sets the capacity of every parallel array; slot 0 heads the active ring and slot 1 the free
     * ring, which leaves size-2 usable slots.
     */
    private int size = 1000;
    private long[] times = new long[size];
    private Object[] operations = new Object[size];
    private Object[] targets = new Object[size];
    private Thread[] threads = new Thread[size];
    private Runnable[] timeoutHandlers = new Runnable[size];
    // doubly linked ring lists: node "used" heads the active entries, node "free" the free ones
    private int[] next = new int[size];
    private int[] prev = new int[size];
    private int used = 0;
    private int free = 1;
    
    private int concurrentOperations = 0;
    /**
     * The cap of size-2 means the queue holds at most this many entries in size cells, so it never
     * fills and first==last always means empty.
     */
    private int maxConcurrent = size-2;
    
    /**
     * Holds each slot's position in queue, or -1 once the slot has timed out or exited.
     */
    private int[] queuePos = new int[size];
    
    // circular queue of entry indices in deadline order, from first up to (not including) last
    private int[] queue = new int[size];
    private int first = 0;
    private int last = 0;

    private Object lock = new Object();

    private boolean active = true;
    
    private String UNKNOWN_TARGET = "";

    /**
     * Makes slot 0 a ring of its own and links slots 1 to size-1 into one ring headed by 1; with
     * size 1000, next[999]=1 and next[1]=2, so the first enter gets slot 2.
     */
    public Spy() {
        next[used] = used;
        prev[used] = used;

        for (int i=1; i<size; i++) {
            int j = (i==1 ? size-1 : i-1);
            next[j] = i;
            prev[i] = j;
        }
    }

    private int doEnter(Object operation, Object target,
                        Runnable timeoutHandler) {

        enterWatch.addOperation();

        synchronized(lock) {

            // The count is raised even when the call is rejected with 0, so the matching exit(0)
            // decrement keeps it balanced.
            if (++concurrentOperations>maxConcurrent)
                return 0;

            int index = next[free];

            // Stores the deadline, not the start time, so doExit's result is the elapsed time
            // minus SPY_TIMEOUT.
            times[index] = System.currentTimeMillis() + SPY_TIMEOUT;
            operations[index] = operation;

            targets[index] = target != null ? target : UNKNOWN_TARGET;
            threads[index] = Thread.currentThread();

            timeoutHandlers[index] = timeoutHandler;

            moveBefore(index, used);

            schedule(index);

            return index;
        }
    }

    private long doExit(int index) {

        exitWatch.addOperation();

        synchronized(lock) {
            concurrentOperations--;

            // Slot 0 is the sentinel handed out on rejection, and nothing was recorded for it.
            if (index==0)
                return 0;

            // Cancels before the fields are cleared, because the false-alarm message reads the
            // thread, operation and target.
            cancel(index);
            moveBefore(index, free);
            
            queuePos[index] = -1;
            operations[index] = null;
            targets[index] = null;
            timeoutHandlers[index] = null;
            threads[index] = null;

            // Example: exiting 2000 ms after enter returns 2000-30000 = -28000; a positive value
            // means the deadline had passed.
            return System.currentTimeMillis() - times[index];
        }
    }

    /**
     * Unlinks index from whichever ring holds it and splices it in just before node, which is the
     * tail of node's ring; e.g. moveBefore(2, 0) on an empty active ring leaves next[0]=2 and
     * next[2]=0.
     */
    private void moveBefore(int index, int node) {
        next[prev[index]] = next[index];
        prev[next[index]] = prev[index];

        next[prev[node]] = index;
        prev[index] = prev[node];

        prev[node] = index;
        next[index] = node;
    }

    /**
     * Appends at the tail without comparing times; since each deadline is the entry time plus the
     * same SPY_TIMEOUT, appending keeps the queue in deadline order.
     */
    private void schedule(int index) {
        synchronized(lock) {
            long t = times[index];

            int j = last;
            queue[j] = index;
            queuePos[index] = j;

            if (++last>=size)
                last = 0;
            
            // If the queue was empty, the watchdog is in an untimed wait, so it is woken to pick
            // up this deadline.
            if (j == first)
                lock.notify();
        }
    }
    
    private void cancel(int index) {
        synchronized(lock) {
            int pos = queuePos[index];
            
            // A value of -1 means run already popped and reported this slot; adding SPY_TIMEOUT
            // back turns the stored deadline into the real duration.
            if (pos < 0) {
                System.err.println("SPY: " + new Date() + "\t" +
                        "Sorry, false alarm! " + threads[index].getName() +
                        "/" + operations[index] +
                        "(" + targets[index] + ") finished in " +
                        ((System.currentTimeMillis()-times[index])+SPY_TIMEOUT) + " ms.");

                return;
            }
            
            if (pos == first) {
                boolean moveLast = (first == last);
                
                if (++first>=size)
                    first = 0;
                
                if (moveLast)
                    last = first;

                // Wakes the watchdog so it stops waiting on the removed head's deadline and reads
                // the new head.
                lock.notify();
            } else {
                // Shifts every later entry one cell back and updates its queuePos; e.g. with
                // first=3, last=6 and slots a, b, c at 3, 4, 5, cancelling b moves c to 4 and sets
                // last to 5.
                int j=pos;
                int k=(j+1>=size ? 0 : j+1);
                while (k != last) {
                    queue[j] = queue[k];
                    queuePos[queue[j]] = j;

                    j = k;
                    k=(j+1>=size ? 0 : j+1);
                }

                if (--last<0)
                    last = size-1;
            }
        }
    }

    public void doPrintReport(PrintStream out) {
        synchronized(lock) {
            int index = next[used];

            out.println("Active:");
            while (index != used) {
                out.print(" " + operations[index]);
                // Each node must be the prev of its next and the next of its prev.
                if (prev[next[index]] != index ||
                        next[prev[index]] != index) {
                    System.err.println("Ring list broken!");
                }

                index = next[index];
            }

            out.println();


            out.print("Queue " + first + "-" + last + ":");

            // Queue deadlines are printed relative to the head's deadline.
            long t0 = times[queue[first]];
            for (int i=first; i != last; i=(i+1>=size?0:i+1)) {
                out.print(" " + queuePos[queue[i]]+"/" + queue[i] +"/"+operations[queue[i]] + "/" + (times[queue[i]]-t0));
            }

            out.println();
        }
    }

    public void run() {
        try {
            // Each pass either sleeps until the head's deadline or pops an expired head. Because
            // wait releases the lock, exits can cancel entries meanwhile, and the loop rechecks
            // after every wake.
            while (active) {
                int pos = -1;
                long nextTime = 0;
                long now = System.currentTimeMillis();

                synchronized(lock) {
                    if (first != last) {
                        pos = first;
                        nextTime = times[queue[pos]];

                        if (nextTime > now) {
                            try { lock.wait(nextTime-now); } catch (Exception e) {}
                        } else {
                            first++;
                            if (first>=size)
                                first = 0;
                            
                            int index = queue[pos];
                            
                            if (queuePos[index] != pos) {
                                System.err.println("ERROR: queue pos mismatch, pos=" + pos + " qpos=" + queuePos[index] + " index=" + index);
                                printReport(System.err);
                            } else {
                                // Setting -1 leaves the slot in the active ring but makes the
                                // later exit report a false alarm instead of touching the queue.
                                queuePos[index] = -1;
                                
                                int operIndex = queue[pos];
                                System.err.println("SPY: " + new Date() + "\t" +
                                                   threads[operIndex].getName() +
                                                   "/"+ operations[operIndex] +
                                                   "(" + targets[index] + ") TIMEOUT");
                                
                                // The handler runs on this thread while lock is held, so enter and
                                // exit from other threads block until it returns.
                                if (timeoutHandlers[operIndex] != null)
                                    timeoutHandlers[operIndex].run();
                            }
                        }
                    } else {
                        // With an empty queue, waits without a timeout until schedule or stop
                        // notifies.
                        try { lock.wait(); } catch (Exception e) {}
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            doPrintReport(System.err);
        }
    }

    /**
     * Runs a stress test that drives enter and exit at random over 50 names, then prints the names
     * still entered.
     */
    public static final void main(String[] args) {
        try {
            Spy spy = new Spy();
            spy.start();

            Random random = new Random();

            int MAXOPER = 50;
            String[] opers = new String[MAXOPER];
            int[] codes = new int[MAXOPER];
            int[] used = new int[MAXOPER];
            int[] idle = new int[MAXOPER];
            int usedCount = 0;
            int idleCount = 0;
            for (int i=0; i<MAXOPER; i++) {
                opers[i] = "A" + i;
                idle[idleCount++] = i;
            }

            int rounds = 10000000;

            long t1 = System.currentTimeMillis();
            for (int r=0; r<rounds; r++) {
                // The chance of entering equals the idle share, so with all 50 idle it always
                // enters and with none idle it always exits, which keeps nextInt's bound positive.
                double probMore = 1.0*idleCount/MAXOPER;
                if (random.nextDouble() < probMore) {
                    int pos = random.nextInt(idleCount);
                    int index = idle[pos];

                    idleCount--;
                    // Removes by swapping: the last idle entry fills the hole in constant time.
                    idle[pos] = idle[idleCount];

                    used[usedCount++] = index;

                    codes[index] = enter(opers[index]);
                } else {
                    int pos = random.nextInt(usedCount);
                    int index = used[pos];

                    usedCount--;
                    used[pos] = used[usedCount];

                    idle[idleCount++] = index;

                    exit(codes[index]);
                }
            }
            long t2 = System.currentTimeMillis();

            printReport(System.err);
            // Adding 1 avoids dividing by zero when the loop takes under 1 ms.
            System.err.println("Doing " + rounds + " rounds took " +
                               (t2-t1) + " ms, i.e., " +
                               (rounds/(t2-t1+1)) + " opers/ms");

            System.err.println("The following operations should have TIMEOUT:");
            printOperations(used, usedCount, opers);

            Thread.sleep(10000);

            spy.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printOperations(int[] used, int count, String[] opers) {
        for (int i=0; i<count; i++) {
            System.err.print(opers[used[i]] + " ");

            if ((i+1)%10==0 || i==count-1)
                System.err.println();
        }
    }

    public void start() {
        active = true;
        new Thread(this, Spy.class.getName()).start();

        // instance is set only after the thread starts, and static enter returns -1 until then.
        instance = this;
    }

    public void stop() {
        // Clearing instance first makes new static calls return -1; notifyAll then wakes run from
        // either wait so it sees active false and ends.
        instance = null;
        active = false;

        synchronized(lock) {
            lock.notifyAll();
        }
    }
}
