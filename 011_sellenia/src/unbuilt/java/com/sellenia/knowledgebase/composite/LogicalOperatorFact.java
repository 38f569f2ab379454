/*
 * Composite fact joining its children with AND, OR or implication, which sets how the shared
 * backtracking search visits them. AND must satisfy every child unless on the consequent side, OR
 * takes children until one succeeds, and implication walks all children with only the last one
 * consequent. optimize rewrites the children by repeatedly factoring out the assignment found most
 * often across the children's assignment chains, turning the chains that share it into one smaller
 * implication, until the deadline passes or no assignment is common enough. toString prints the
 * children in parentheses joined by the operator symbol.
 */
package com.sellenia.knowledgebase.composite;

import com.sellenia.knowledgebase.Assignment;
import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;
import com.sellenia.knowledgebase.Fact;

import java.util.Iterator;

import org.apache.commons.collections.HashBag;
import org.apache.log4j.Logger;

public class LogicalOperatorFact extends CompositeFact {

    /**
     * Zero after the no-argument constructor, which getOperatorSymbol shows as "?" and which makes
     * getIterateAll and isConsequent throw.
     */
    private byte operator;

    public static final byte AND = 1;

    public static final byte OR = 2;

    public static final byte IMP = 3;

    /**
     * Indexed directly by the operator code, so index 0 stands for the unset state.
     */
    private static final String[] operSymbols = new String[] { "?", "&", "|", "->" };

    private static Logger logger = Logger.getLogger("com.sellenia.kb.optimize");

    public LogicalOperatorFact() {
    }

    public LogicalOperatorFact(byte operator) {
        this(operator, new FactList());
    }

    public LogicalOperatorFact(byte operator, FactCollection factSet) {
        super(factSet);
        this.operator = operator;
    }

    public byte getOperator() {
        return operator;
    }

    public String getOperatorSymbol() {
        return operSymbols[ operator ];
    }

    public void setOperator(byte operator) {
        this.operator = operator;
    }

    protected boolean getIterateAll(boolean consequent) {
        switch (operator) {
            case AND:
                return ! consequent;
            case OR:
                return false;
            case IMP:
                return true;
            default:
                throw new IllegalStateException();
        }
    }

    protected boolean isConsequent(int index, boolean consequent) {
        switch (operator) {
            case AND:
                return consequent;
            case OR:
                return consequent;
            case IMP:
                // Only the last child of an implication is consequent: with two children, index 1
                // is and index 0 is not.
                return index == size() - 1;
            default:
                throw new IllegalStateException();
        }
    }

    public int optimize(int fromIndex, final long deadline) {
        FactList optimized = new FactList();
        FactList nonOptimized = new FactList();
        int num = 0;
        Iterator iter = childIterator();
        while (iter.hasNext()) {
            Fact fact = (Fact)iter.next();
            // The first fromIndex children are taken as already optimized and kept in front
            // untouched.
            if (num++ < fromIndex)
                optimized.add(fact);
            else
                nonOptimized.add(fact);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Optimizing status: " + optimized.size() + " / " +
                    nonOptimized.size() + " (fromIndex: " + fromIndex + ")");
        }

        // Only the remaining children are seen by optimizeNext, which walks them through
        // forEachChain.
        setChildren(nonOptimized);

        while (size() > 0) {
            // A deadline of zero or below means no time limit.
            if (deadline > 0 && System.currentTimeMillis() > deadline) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Optimizing deadline exceeded (" + size() + " facts not optimized)");
                }
                break;
            }
            // Each success drops the chains it covers from the children and returns one
            // replacement fact.
            Fact fact = optimizeNext(deadline);
            if (fact == null)
                break;
            optimized.add(fact);
        }

        int optimizedCount = optimized.size();

        // Whatever optimizeNext left behind goes after the optimized facts.
        iter = childIterator();
        while (iter.hasNext()) {
            optimized.add((Fact)iter.next());
        }

        setChildren(optimized);
        // The count includes the fromIndex facts: with fromIndex 2 and one successful step, 3 is
        // returned.
        return optimizedCount;
    }

    private Fact optimizeNext(final long deadline) {
        // Counts how often each assignment occurs across all chains of the children.
        final HashBag bag = new HashBag();
        AssignmentChainOperation oper = new AssignmentChainOperation() {
            public boolean perform(AssignmentChain chain) {
                while (chain != null) {
                    bag.add(chain.getAssignment());
                    chain = chain.getNext();
                }
                return true;
            }
        };

        forEachChain(oper);

        AssignmentChain best = null;
        int hiscore = 0;

        Iterator iter = bag.uniqueSet().iterator();
        while (iter.hasNext()) {
            Assignment assignment = (Assignment)iter.next();
            int count = bag.getCount(assignment);
            // A higher count starts a new best chain.
            if (count > hiscore) {
                best = new AssignmentChain(assignment, null);
                hiscore = count;
            }
            else if (count == hiscore) {
                if (best == null)
                    best = new AssignmentChain(assignment, null);
                else if (best.findValue(assignment.getVariable()) == null)
                    best = new AssignmentChain(assignment, best);
            }
        }

        // Fewer than 3 occurrences are not rewritten; with an empty bag best stays null and
        // hiscore 0.
        if (hiscore < 3) {
            if (logger.isDebugEnabled())
                logger.debug("Most frequent item " + best + " occurs only " + hiscore + " times, no need to optimize");
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Optimizing by " + best + " (count: " + hiscore + ")");
        }

        final Assignment pruned = best.getAssignment();
        final FactList left = new FactList();
        final FactList right = new FactList();
        final FactList nonOptimized = new FactList();
        forEachChain(new AssignmentChainOperation() {
            public boolean perform(AssignmentChain chain) {
                // Chains are split three ways. With pruned at the head, the rest of the chain goes
                // to right. With pruned elsewhere, the chain without it goes to left. Chains
                // without pruned stay as children. A chain holding only pruned, or one whose
                // removal gives null, lands in none of them.
                if (chain.contains(pruned)) {
                    if (pruned.equals(chain.getAssignment())) {
                        if (chain.getNext() != null)
                            right.add(chain.getNext().asFact());
                    }
                    else {
                        AssignmentChain smaller = chain.remove(pruned);
                        if (smaller != null)
                            left.add(smaller.asFact());
                    }
                }
                else {
                    nonOptimized.add(chain.asFact());
                }
                return true;
            }
        });

        // No chain left a remainder, so nothing is rewritten and the children stay as they were.
        if (0 == left.size() && 0 == right.size()) {
            return null;
        }
        else if (left.size() > 0 && right.size() > 0) {
            // Both sides filled cannot form one implication; the details are printed and the
            // children stay as they were.
            System.err.println("Fact " + pruned + " both on left and right side of ->, cannot optimize");
            System.err.println("LEFT");
            Iterator it = left.iterator();
            while (it.hasNext()) {
                System.err.println("\t" + it.next());
            }
            System.err.println("RIGHT");
            it = right.iterator();
            while (it.hasNext()) {
                System.err.println("\t" + it.next());
            }
            System.err.println("ORIGINAL: " + this);
            it = chainIterator();
            while (it.hasNext()) {
                System.err.println("\t" + it.next());
            }
            return null;
        }

        // Only now are the covered chains dropped from the children.
        setChildren(nonOptimized);

        LogicalOperatorFact optimized;
        // Remainders of chains headed by pruned become an OR that implies pruned; otherwise pruned
        // implies an AND of the reduced chains, and each new group is optimized again from index 0
        // under the same deadline.
        if (right.size() > 0) {
            optimized = new LogicalOperatorFact(OR, right);
            optimized.optimize(0, deadline);
            return new LogicalOperatorFact(LogicalOperatorFact.IMP, new FactPair(optimized, pruned));
        }
        else {
            optimized = new LogicalOperatorFact(AND, left);
            optimized.optimize(0, deadline);
            return new LogicalOperatorFact(LogicalOperatorFact.IMP, new FactPair(pruned, optimized));
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Children a and b under AND print as (a&b); no children give ().
        buffer.append('(');
        boolean first = true;
        Iterator iter = childIterator();
        while (iter.hasNext()) {
            Fact child = (Fact)iter.next();
            if (! first)
                buffer.append(getOperatorSymbol());
            buffer.append(child);
            first = false;
        }
        buffer.append(')');
        return buffer.toString();
    }

}
