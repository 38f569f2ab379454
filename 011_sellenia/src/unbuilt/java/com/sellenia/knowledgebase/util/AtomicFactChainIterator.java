/*
 * Walks the assignment chains of a fact by repeatedly asking the root fact for the itinerary after
 * the current one, reusing one iterate state throughout.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactIterateState;
import com.sellenia.knowledgebase.FactItinerary;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class AtomicFactChainIterator implements Iterator {

    private Fact rootFact;
    private FactItinerary itinerary;
    private FactIterateState state;

    public AtomicFactChainIterator(Fact fact) {
        rootFact = fact;
        state = new FactIterateState();
        itinerary = fact.iterate(null, state);
    }

    public boolean hasNext() {
        return itinerary != null;
    }

    public Object next() {
        if (itinerary == null)
            throw new NoSuchElementException();

        // The chain is read before advancing, so next returns the current chain while already
        // fetching the following itinerary, whose null ends iteration.
        AssignmentChain chain = itinerary.getChain();
        state.reset();
        itinerary = rootFact.iterate(itinerary, state);
        return chain;
    }

    public void remove() {
        throw new UnsupportedOperationException
            ("Method remove() not yet implemented.");
    }

}
