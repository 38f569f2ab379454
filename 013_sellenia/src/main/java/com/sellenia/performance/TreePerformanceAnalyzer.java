/*
 * Records nested timed steps as a tree. startTiming adds a child under the current step and
 * descends into it, endTiming stamps the current step and climbs back to its parent, and
 * stopTiming stamps the root, whose clock starts at construction. Calls must nest like brackets.
 * Results are read by post-order walks that pass each step's dotted path, key and delay in
 * milliseconds to a StatsOper, either for every step or only for leaves. The per-key totals, key
 * sets and XML output are built on those walks.
 */
package com.sellenia.performance;

import com.sellenia.util.DoubleCounter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TreePerformanceAnalyzer implements PerformanceAnalyzer, PerformanceStatistics
{
    private static final double NANOS_IN_MS = 1e6;
    private final Workstep root = new Workstep("", null, System.nanoTime());
    /**
     * This is the step the next startTiming nests under; it becomes null if the root itself is
     * ended through endTiming.
     */
    Workstep currentNode = root;

    @SuppressWarnings("WeakerAccess")
    public void startTiming(String key, long startTime)
    {
        Workstep node = new Workstep(key, currentNode, startTime);
        currentNode.addChild(node);
        currentNode = node;
    }

    public void startTiming(String key)
    {
        long startTime = System.nanoTime();
        startTiming(key, startTime);
    }

    @SuppressWarnings("WeakerAccess")
    public void endTiming(long endTime)
    {
        currentNode.done(endTime);
        // Because startTiming always descends, every child of the current step has already been
        // ended when this runs.
        currentNode = (Workstep) currentNode.getParent();
    }

    public void endTiming(String key)
    {
        // Catches mismatched nesting: after startTiming("a") and startTiming("b"), a call to
        // endTiming("a") throws because b is still open.
        if (currentNode == null || !currentNode.key.equals(key))
        {
            throw new IllegalStateException("current node key was " + (currentNode != null ? currentNode.key : "null") + " but end was called to " + key);
        }
        endTiming();
    }

    public void endTiming()
    {
        long endTime = System.nanoTime();
        endTiming(endTime);
    }

    @SuppressWarnings("WeakerAccess")
    public void stopTiming(long endTime)
    {
        // Stamps only the root and leaves currentNode where it is; steps still open keep a NaN
        // delay.
        root.done(endTime);
    }

    public void stopTiming()
    {
        long endTime = System.nanoTime();
        stopTiming(endTime);
    }

    public String getCurrentKey()
    {
        return currentNode.getKey();
    }

    public String getCurrentPath()
    {
        return currentNode.getPath();
    }

    public double getDelayMs()
    {
        return root.getDelay();
    }

    public double getTotalPlanningDelayMs(final String targetKey)
    {
        final DoubleCounter delayCounter = new DoubleCounter();
        forEachStep(new StatsOper()
        {
            public void perform(String path, String key, double stepDelayMs)
            {
                // Every step with this key counts, including one nested inside another step with
                // the same key.
                if (key.equals(targetKey)) delayCounter.update(stepDelayMs);
            }
        });
        return delayCounter.getValue();
    }

    public Set<String> getLeafKeys()
    {
        final Set<String> result = new HashSet<String>();
        forEachLeafStep(new StatsOper()
        {
            public void perform(String path, String key, double stepDelayMs)
            {
                result.add(key);
            }
        });
        return result;
    }

    public void forEachLeafStep(StatsOper oper)
    {
        doForEachStep(root, oper, true);
    }

    public void forEachStep(StatsOper oper)
    {
        doForEachStep(root, oper, false);
    }

    /**
     * Children are visited before their parent, in start order. With bOnlyLeafs set, the root is
     * reported only when nothing was ever started, and then its path and key are both empty.
     */
    private void doForEachStep(Workstep node, StatsOper oper, boolean bOnlyLeafs)
    {
        Iterator<TreeNode> children = node.iterator();
        boolean hasChildren = false;
        while (children.hasNext())
        {
            hasChildren = true;
            Workstep child = (Workstep) children.next();
            doForEachStep(child, oper, bOnlyLeafs);
        }
        if (!bOnlyLeafs || !hasChildren)
        {
            oper.perform(node.getPath(), node.getKey(), node.getDelay());
        }
    }

    public String toXML()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        toStreamAsXml(ps);
        return baos.toString();
    }
    public void toStreamAsXml(final PrintStream out)
    {
        // Only the root is checked, so an inner step left open is written with NaN as its delay.
        if (!root.isDone())
            throw new IllegalStateException("stopTiming must be called before accessing results");
        final double totalDelayMs = getDelayMs();
        out.println("<?xml version='1.0' encoding='UTF-8'?>");
        out.println("<performance total='"+totalDelayMs+"'>");
        forEachLeafStep(new StatsOper()
        {
            public void perform(String path, String key, double stepDelayMs)
            {
                out.println("<step path='"+path+"' key='"+key+"' stepDelayMs='"+stepDelayMs+"'/>");
            }
        });
        out.println("</performance>");
    }


    private abstract class TreeNode implements Iterable<TreeNode>
    {
        private final List<TreeNode> children;
        private final TreeNode parent;
        public TreeNode(TreeNode parent)
        {
            this.parent = parent;
            this.children = new ArrayList<TreeNode>();
        }
        @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
        public boolean addChild(TreeNode n)
        {
            return children.add(n);
        }
        public Iterator<TreeNode> iterator()
        {
            return children.iterator();
        }

        public TreeNode getParent()
        {
            return parent;
        }
    }

    private class Workstep extends TreeNode
    {
        private final long startTime;
        private long endTime;
        /**
         * NaN marks a step not yet ended; isDone and getDelay rely on this.
         */
        private double stepDelayMs = Double.NaN;
        private final String key;
        public Workstep(String key, Workstep parent, long startTime)
        {
            super(parent);
            this.key = key;
            this.startTime = startTime;
        }
        public void done(long endTime)
        {
            this.endTime = endTime;
            // Converts the nanoTime difference to milliseconds: 2,500,000 ns gives 2.5.
            stepDelayMs = (endTime - startTime) / NANOS_IN_MS;
        }
        public boolean isDone()
        {
            return !Double.isNaN(stepDelayMs);
        }
        public double getDelay()
        {
            return stepDelayMs;
        }
        public String getKey()
        {
            return key;
        }
        public String getPath()
        {
            Workstep parent = (Workstep) super.getParent();
            // The root key is empty, so a child "load" of the root has path ".load" and its child
            // "parse" has ".load.parse".
            if (parent != null) return parent.getPath() + "." + key;
            return key;
        }

        public String toString()
        {
            return getPath();
        }
    }
}
