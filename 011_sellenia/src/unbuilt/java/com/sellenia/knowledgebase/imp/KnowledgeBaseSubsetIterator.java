/*
 * Flattens a sequence of KnowledgeBaseSubset objects into one iterator over their assignment
 * chains, optionally filtered by a FactDomain. It walks each subset's facts through the
 * iterate(itinerary, state) protocol, where each call returns the next position or null at the
 * end. It looks one item ahead: the constructor and every next() call move to the next accepted
 * chain, so hasNext only checks whether a position is held.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.FactIterateState;
import com.sellenia.knowledgebase.FactItinerary;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class KnowledgeBaseSubsetIterator
    implements Iterator {

    private Iterator factsIter;
    private KnowledgeBaseSubset current;
    private FactIterateState state;
    /**
     * Position inside the current subset's facts; null means there are no more chains, and hasNext
     * relies on that.
     */
    private FactItinerary itenary;
    private FactDomain domain;

    public KnowledgeBaseSubsetIterator(Iterator factsIter) {
        this(factsIter, null);
    }

    public KnowledgeBaseSubsetIterator(Iterator factsIter,
                                       FactDomain domain) {
        this.factsIter = factsIter;
        this.state = new FactIterateState();
        this.domain = domain;

        if(domain != null) {
            // The domain is set as the state's predicate and is also checked in findNext on every
            // chain returned.
            state.setPredicate(domain);
        }

        findNext();
    }

    private FactIterateState getIterateState() {
        // Clears the chain and sets consequent to true before every iterate call, so no state left
        // from the previous step is passed along.
        state.setChain(null);
        state.setConsequent(true);
        return state;
    }

    private boolean findNext() {
        boolean ok;

        do {
            ok = false;
            if(itenary != null) {
                // Advances within the current subset; once its facts run out, the next subset is
                // looked for below.
                itenary =
                    current.getFacts().iterate(itenary,
                                               getIterateState());
                if(itenary == null) {
                    current = null;
                }
            }

            if(itenary == null) {
                boolean found = false;

                while(!found && factsIter.hasNext()) {
                    current = (KnowledgeBaseSubset)factsIter.next();
                    // Skips null entries and subsets with no facts.
                    if(current != null &&
                       current.getFacts().size() > 0) {
                        found = true;
                    }
                }

                if(!found) {
                    itenary = null;
                    return false;
                }

                // Starts at the beginning of the new subset; if iterate returns null here, ok
                // stays false and the loop moves on to the next subset.
                itenary =
                    current.getFacts().iterate(null,
                                               getIterateState());
            }

            if(itenary != null) {
                // Chains outside the domain are skipped by looping again.
                ok = (domain != null ?
                      domain.contains(itenary.getChain()) :
                      true);
            } else {
                ok = false;
            }
        } while(!ok);

        return true;
    }


    public boolean hasNext() {
        return itenary != null;
    }

    public Object next() {
        if(itenary == null) {
            throw new NoSuchElementException();
        }

        // The chain is read before findNext moves the position on.
        AssignmentChain chain = itenary.getChain();

        findNext();
        return chain;
    }

    public void remove() {
        throw new UnsupportedOperationException("Method remove() not yet implemented.");
    }
}
