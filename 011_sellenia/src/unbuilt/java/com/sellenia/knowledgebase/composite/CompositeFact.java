/*
 * Gives a fact built from child facts held in a FactCollection its sizing, tree measures, child
 * traversal and a resumable backtracking search over the children. iterate works in one of two
 * ways. It can require every child to yield an itinerary in turn, backtracking into earlier
 * children when a later one fails. Or it can try children one at a time until one succeeds.
 * Subclasses choose the mode through getIterateAll and mark consequent children through
 * isConsequent, while forEachChain starts the search with an operation carried in the iterate
 * state.
 */
package com.sellenia.knowledgebase.composite;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactIterateState;
import com.sellenia.knowledgebase.FactItinerary;
import com.sellenia.knowledgebase.FactOperation;
import com.sellenia.knowledgebase.FactPredicate;
import com.sellenia.knowledgebase.util.AtomicFactChainIterator;

import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;

public abstract class CompositeFact implements Fact  {

    /**
     * Null until set; size and childIterator treat null as no children, but addFact needs it
     * non-null.
     */
    protected FactCollection factSet;

    public CompositeFact() {
        factSet = null;
    }

    public CompositeFact(FactCollection factSet) {
        this.factSet = factSet;
    }

    protected void setChildren(FactCollection children) {
        factSet = children;
    }

    public Iterator chainIterator() {
        return new AtomicFactChainIterator(this);
    }

    public void addFact(Fact fact) {
        // Reassigned because an add may return a new collection (FactArray and FactPair do)
        // instead of changing this one.
        factSet = factSet.add(fact);
    }

    public int size() {
        return factSet != null ? factSet.size() : 0;
    }

    public int treeSize() {
        // Sums the children's tree sizes, so the composite adds nothing for itself and an empty
        // one counts 0.
        int count = 0;
        Iterator iter = childIterator();
        while (iter.hasNext()) {
            count += ((Fact)iter.next()).treeSize();
        }
        return count;
    }

    public int treeDepth() {
        // Starts at 1 and takes the deepest child without adding a level for this node: children
        // of depth 2 and 3 give 3, no children give 1.
        int deepest = 1;
        Iterator iter = childIterator();
        while (iter.hasNext()) {
            deepest = Math.max(deepest, ((Fact)iter.next()).treeDepth());
        }
        return deepest;
    }

    public Iterator childIterator() {
        return factSet != null ? factSet.iterator() : IteratorUtils.EMPTY_ITERATOR;
    }

    public Iterator childIterator(int index) {
        Iterator iter = childIterator();
        // Skips up to index children; an index at or past the size returns an exhausted iterator,
        // not an error.
        for (int i=0; i<index && iter.hasNext(); i++) {
            iter.next();
        }
        return iter;
    }

    public boolean forEachAtomicFact(FactOperation oper) {
        Iterator iter = childIterator();
        while (iter.hasNext()) {
            // Stops at the first child whose walk returns false and reports false, leaving later
            // children unvisited.
            if (!(((Fact)iter.next()).forEachAtomicFact(oper)))
                return false;
        }
        return true;
    }

    protected boolean getIterateAll(boolean consequent) {
        // By default all children must be iterated unless the search is on the consequent side.
        return ! consequent;
    }

    protected boolean isConsequent(int index, boolean consequent) {
        return consequent;
    }

    public FactItinerary iterate(FactItinerary itinerary) {
        return iterate(itinerary, new FactIterateState());
    }

    public FactItinerary iterate(FactItinerary factItinerary, FactIterateState state) {
        // No children or an aborted search yields null; the size check also keeps a null factSet
        // from being read below.
        if (size() == 0 || state.isAborted())
            return null;

        // Saved so each child can start from the assignments in force when this composite was
        // entered.
        final AssignmentChain stateChain = state.getChain();
        CompositeFactItinerary itinerary = (CompositeFactItinerary)factItinerary;
        final boolean consequent = state.isConsequent();
        final boolean iterateAll = getIterateAll(consequent);
        // A null itinerary starts a fresh search; a non-null one is an earlier result being
        // resumed for its next solution.
        boolean first = itinerary == null;
        FactItinerary subItinerary = null;
        Iterator subIter = null;
        boolean more = true;
        if (first)
            itinerary = new CompositeFactItinerary(factSet.asArray());

        // The body runs once, since more is cleared at its end.
        while (more) {
            if (iterateAll) {
                // a logical operator where all child elements must be iterated
                boolean backward = ! first;
                do {
                    // move either forward or backwards?
                    if (backward) {
                        // Backtracking past the first child means no combination is left.
                        if (itinerary.isEmpty())
                            return null;
                        subItinerary = itinerary.popItinerary();
                        if (subItinerary == null) {
                            System.err.println("subItinerary==null?");
                            continue;
                        }
                    }
                    else {
                        // move forward
                        subItinerary = null;
                    }

                    final Fact subFact = itinerary.getNextFact();

                    // Reset the the assignment state to stateChain unless there is currently
                    // at least one item in the itinerary. If there is, use the chain of the last
                    // item
                    if (itinerary.isEmpty())
                        state.setChain(stateChain);
                    else
                        state.setChain(itinerary.getLastChain());
                    // The child's position, taken as the count of sub-itineraries already pushed,
                    // decides whether it is on the consequent side.
                    state.setConsequent(isConsequent(itinerary.getItineraryCount(), consequent));
                    subItinerary = subFact.iterate(subItinerary, state);
                    if (state.isAborted())
                        return null;
                    // Success pushes and moves forward to the next child; failure goes back and
                    // retries the previous one.
                    if (subItinerary != null) {
                        backward = false;
                        itinerary.pushItinerary(subItinerary);
                    }
                    else {
                        backward = true;
                    }
                } while (!itinerary.isFull());
            }
            else {
                // a logical operator where at least one must be true (i.e. a OR)
                int last = itinerary.getItineraryCount();
                // On resume the last pushed sub-itinerary is popped so the same child can give its
                // next solution.
                if (! first) {
                    if (last == 0) {
                        System.err.println("last==0");
                        return null;
                    }
                    subItinerary = itinerary.popItinerary();
                }

                final Fact subFact = itinerary.getNextFact();
                // The position passed is last-1; the default, AND and OR versions of isConsequent
                // ignore the index.
                state.setConsequent(isConsequent(last-1, consequent));
                subItinerary = subFact.iterate(subItinerary, state);
                if (state.isAborted())
                    return null;
                itinerary.pushItinerary(subItinerary);

                // While the current child has no solution, each remaining child is tried from
                // scratch with the chain restored to stateChain; null results are pushed as well.
                while ((subItinerary == null) && (! itinerary.isFull())) {
                    Fact thisFact = itinerary.getNextFact();
                    assert thisFact != null;
                    // reset assignments state
                    state.setConsequent(isConsequent(itinerary.getItineraryCount(), consequent));
                    state.setChain(stateChain);
                    subItinerary = thisFact.iterate(null, state);
                    itinerary.pushItinerary(subItinerary);
                }

                // Every child is exhausted, so there is no further solution.
                if (subItinerary == null)
                    return null;
            }
            first = false;
            more = false;
        }
        return itinerary;
    }

    public boolean forEachChain(AssignmentChainOperation operation) {
        FactIterateState state = new FactIterateState();
        state.setOperation(operation);
        // The returned itinerary is dropped; only whether the state was aborted is reported, true
        // meaning the search ran to its end.
        iterate(null, state);
        return ! (state.isAborted());
    }

    public boolean forEachChain(AssignmentChainOperation operation, FactPredicate predicate) {
        return false;
    }
}
