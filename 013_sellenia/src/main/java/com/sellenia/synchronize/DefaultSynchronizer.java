/*
 * Keeps a stack of nested block levels, each with a list of components waiting for that level to
 * end. endSynchronizedBlock snapshots the ended level's list and queues it on the one
 * FireBlockEnded runner. The runner calls each component's synchronizedBlockEnded inside a fresh
 * block of its own. The block methods lock the synchronizer itself, while the runner's queue has
 * its own lock.
 */
package com.sellenia.synchronize;

import com.sellenia.activity.ConcurrentWorker;
import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Tracks nested block levels. Components registered for a level are notified later, through the
 * worker, after that level ends; without a worker they are notified at once.
 */
public class DefaultSynchronizer implements Serviceable, Synchronizer {
    static class BlockEndedEntry {
        final Synchronized[] components;

        final int endedLevel;

        BlockEndedEntry(Synchronized[] components, int endedLevel) {
            this.components = components;
            this.endedLevel = endedLevel;
        }
    }

    /**
     * At most one run is pending at a time: scheduled is set when a run is requested and is
     * cleared only by run, once it finds the queue empty. Locks are taken as this, then entries,
     * and addEntry never holds both at once.
     */
    class FireBlockEnded implements Runnable {
        private boolean scheduled = false;

        private final LinkedList<BlockEndedEntry> entries = new LinkedList<BlockEndedEntry>();

        public void addEntry(Synchronized[] listeners, int endedLevel) {
            synchronized (entries) {
                if (entries.isEmpty()) {
                }
                entries.add(new BlockEndedEntry(listeners, endedLevel));
            }
            synchronized (this) {
                if (!scheduled) {
                    scheduled = true;
                    schedule();
                }
            }
        }

        /**
         * Without a worker, the run happens on the calling thread while it still holds the
         * synchronizer monitor taken by endSynchronizedBlock. The nested begin and end calls in
         * run reenter that monitor, and entries they add are picked up by the same while loop
         * because scheduled is still true.
         */
        private void schedule() {
            if (worker != null) {
                worker.perform(this, 100);
            } else {
                run();
            }
        }

        private BlockEndedEntry getNextEntry() {
            BlockEndedEntry entry = null;
            synchronized (entries) {
                if (!entries.isEmpty()) {
                    entry = entries.removeFirst();
                }
            }
            return entry;
        }

        public void run() {
            blockEndedRunsPerSecond.addOperation();
            BlockEndedEntry entry = null;
            // Each entry is handled inside its own block, so a component calling
            // notifyWhenCurrentBlockEnds during its callback is queued when that block closes,
            // instead of being refused at level 0.
            while ((entry = getNextEntry()) != null) {
                beginSynchronizedBlock();
                for (int i = 0; i < entry.components.length; i++) {
                    Synchronized component = entry.components[i];
                    try {
                        int spyID;
                        spyID = Spy.enter(
                                "DefaultSynchronizer.FireBlockEnded", component
                                        .getClass().getName());
                        component.synchronizedBlockEnded(
                                DefaultSynchronizer.this, entry.endedLevel);
                        Spy.exit(spyID);
                        blockEndedPerSecond.addOperation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                endSynchronizedBlock();
            }
            // Entries added after the loop's last poll saw scheduled as true, so addEntry did not
            // schedule them. The queue is therefore rechecked here, and another run is scheduled
            // if needed.
            synchronized (this) {
                synchronized (entries) {
                    scheduled = !entries.isEmpty();
                }
                if (scheduled) {
                    schedule();
                }
            }
        }

    }

    /**
     * Index i holds the components to notify when level i+1 ends.
     */
    private final ArrayList<List<Synchronized>> blocks;

    private int level;

    private Thread blockThread = null;

    private ConcurrentWorker worker;

    private final FireBlockEnded fireBlockEnded = new FireBlockEnded();

    private static final OperationsPerSecondWatch beginBlocksPerSecond = new OperationsPerSecondWatch(
            "Synchronizer:beginBlock/sec", 0, 1000, 1000, 2000);

    private static final OperationsPerSecondWatch endBlocksPerSecond = new OperationsPerSecondWatch(
            "Synchronizer:endBlock/sec", 0, 1000, 1000, 2000);

    private static final OperationsPerSecondWatch blockEndedRunsPerSecond = new OperationsPerSecondWatch(
            "Synchronizer:blockEnded.run/sec", 0, 1000, 1000, 2000);

    private static final OperationsPerSecondWatch blockEndedPerSecond = new OperationsPerSecondWatch(
            "Synchronizer:blockEnded/sec", 0, 1000, 1000, 2000);

    public DefaultSynchronizer() {
        blocks = new ArrayList<List<Synchronized>>();
        level = 0;
    }

    public void service(ServiceManager manager) throws ServiceException {
        if (manager.hasService(ConcurrentWorker.ROLE)) {
            worker = (ConcurrentWorker) manager
                    .lookup(ConcurrentWorker.ROLE);
        }
    }

    public synchronized int beginSynchronizedBlock() {
        beginBlocksPerSecond.addOperation();
        if (level == 0) {
            blockThread = Thread.currentThread();
        } else if (Thread.currentThread() != blockThread) {
        }
        level++;
        // Block lists are kept once created and reused by later blocks
        if (blocks.size() < level) {
            blocks.add(new LinkedList<Synchronized>());
        }
        return level;
    }

    /**
     * Must balance an earlier begin: at level 0, level drops to -1 before blocks.get(-1) throws.
     * Because the list is copied and cleared, components registered later for this level wait for
     * its next occurrence. For example, ending level 2 with [a, b] queues {a, b} with endedLevel 2
     * and leaves level at 1.
     */
    public synchronized int endSynchronizedBlock() {
        endBlocksPerSecond.addOperation();
        int endedLevel = level;
        level--;

        List<Synchronized> components = blocks.get(endedLevel - 1);
        if (!components.isEmpty()) {
            Synchronized[] todo = components.toArray(new Synchronized[components
                    .size()]);
            components.clear();
            fireBlockEnded.addEntry(todo, endedLevel);
        }

        if (level == 0) {
            blockThread = null;
        }

        return endedLevel;
    }

    public synchronized int getCurrentBlockLevel() {
        return level;
    }

    public synchronized boolean notifyWhenOutermostBlockEnds(
            Synchronized component) {
        boolean result = false;
        if (level > 0) {
            notifyWhenBlockEnds(component, 1);
            result = true;
        }
        return result;
    }

    public synchronized boolean notifyWhenCurrentBlockEnds(
            Synchronized component) {
        boolean result;
        if (level > 0) {
            notifyWhenBlockEnds(component, level);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Valid levels run from 1 to the current level; 0 or a level above it throws
     * IllegalArgumentException. A component already in the list (by equals) is not added twice,
     * though it can be registered at several levels at once.
     */
    public synchronized void notifyWhenBlockEnds(Synchronized component,
            int blockLevel) {
        if (blockLevel == 0 || blockLevel > level) {
            throw new IllegalArgumentException("No such block (" + blockLevel
                    + "), last level: " + level);
        }

        List<Synchronized> components = blocks.get(blockLevel - 1);
        if (!components.contains(component)) {
            components.add(component);
        }
    }

}
