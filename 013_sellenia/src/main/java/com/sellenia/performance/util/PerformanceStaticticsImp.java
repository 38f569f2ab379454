/*
 * Stores performance timings as a tree of named work steps placed by dotted paths, with the total
 * delay kept on an unnamed root. addStep creates missing intermediate steps on demand, so steps
 * can arrive in any order, and the traversal helpers walk the tree children-first, either over
 * every node or only over leaves. Queries such as per-key delay totals and the set of leaf keys
 * are built on those walks through StatsOper callbacks.
 */
package com.sellenia.performance.util;

import com.sellenia.performance.PerformanceStatistics;
import com.sellenia.util.DoubleCounter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PerformanceStaticticsImp implements PerformanceStatistics {

    private double totalMs;
    /**
     * The root has an empty key and no parent, so its path is empty and every path built below it
     * starts with a dot.
     */
    private Workstep rootStep = new Workstep("" , null);

    public void setTotalMs(double value) {
        totalMs = value;
        rootStep.setDelayMs(totalMs);
    }

    public void addStep(String path, String key, double stepDelayMs) {
        Workstep step = getStepForPath(path);
        // The node's key is the last path segment; when the node already exists, its delay is
        // overwritten rather than added to.
        step.setDelayMs(stepDelayMs);
    }

    private Workstep getStepForPath(String path) {
        // Drops the first character, the leading dot, then splits on literal dots: ".plan.walls"
        // walks or creates "plan" under the root and then "walls" under it.
        String[] pathParts = path.substring(1).split(Pattern.quote("."));
        Workstep currentNode = rootStep;
        for (String pathPart : pathParts) {
            Workstep child = currentNode.getChild(pathPart);
            if (child == null) {
                child = new Workstep(pathPart, currentNode);
                currentNode.addChild(child);
            }
            currentNode = child;
        }
        return currentNode;
    }

    public double getDelayMs() {
        return totalMs;
    }

    /**
     * Visits every node, the root included, and feeds the delay of each node whose key matches
     * into the counter, so equal keys under different parents are combined.
     */
    public double getTotalPlanningDelayMs(final String targetKey) {
        final DoubleCounter delayCounter = new DoubleCounter();
        forEachStep(new StatsOper() {
            @Override
            public void perform(String path, String key, double stepDelayMs) {
                if (key.equals(targetKey))
                    delayCounter.update(stepDelayMs);
            }
        });
        return delayCounter.getValue();
    }

    public Set<String> getLeafKeys() {
        final Set<String> result = new HashSet<String>();
        forEachLeafStep(new StatsOper() {
            @Override
            public void perform(String path, String key, double stepDelayMs) {
                result.add(key);
            }
        });
        return result;
    }

    public void forEachLeafStep(StatsOper oper) {
        doForEachStep(rootStep, oper, true);
    }

    public void forEachStep(StatsOper oper) {
        doForEachStep(rootStep, oper, false);
    }

    private void doForEachStep(Workstep node, StatsOper oper, boolean bOnlyLeafs) {
        Iterator<TreeNode> children = node.iterator();
        boolean hasChildren = false;
        while (children.hasNext()) {
            hasChildren = true;
            Workstep child = (Workstep) children.next();
            doForEachStep(child, oper, bOnlyLeafs);
        }
        // With bOnlyLeafs a node is reported only when it had no children, so an empty tree
        // reports the root itself as a leaf; in both modes children are reported before their
        // parent.
        if (!bOnlyLeafs || !hasChildren)
            oper.perform(node.getPath(), node.getKey(), node.getDelay());
    }

    private abstract class TreeNode implements Iterable<TreeNode> {

        protected final List<TreeNode> children;
        private final TreeNode parent;

        public TreeNode(TreeNode parent) {
            this.parent = parent;
            this.children = new ArrayList<TreeNode>();
        }

        public boolean addChild(TreeNode n) {
            return this.children.add(n);
        }

        @Override
        public Iterator<TreeNode> iterator() {
            return this.children.iterator();
        }

        public TreeNode getParent() {
            return parent;
        }
    }

    private class Workstep extends TreeNode {

        private double stepDelayMs;
        private final String key;

        public Workstep(String key, Workstep parent) {
            super(parent);
            this.key = key;
        }

        public void setDelayMs(double delayMs) {
            this.stepDelayMs = delayMs;
        }

        /**
         * Linear search by key; keys stay unique among siblings because getStepForPath adds a
         * child only after this lookup fails.
         */
        public Workstep getChild(String childKey) {
            for (TreeNode child : children) {
                Workstep childStep = (Workstep) child;
                if (childStep.getKey().equals(childKey))
                    return childStep;
            }
            return null;
        }

        public double getDelay() {
            return stepDelayMs;
        }

        public String getKey() {
            return key;
        }

        /**
         * Builds the path recursively from the root: root gives "", its child ".plan" and a
         * grandchild ".plan.walls", the same format getStepForPath expects.
         */
        public String getPath() {
            Workstep parent = (Workstep) super.getParent();
            if (parent != null)
                return parent.getPath() + "." + key;
            return key;
        }

    }

}
