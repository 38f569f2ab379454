/*
 * Wraps the dump entry iterator for meta-data so that each entry returned by next() is also
 * recorded in lastValues under every element type it contains.
 */
package com.sellenia.dump.meta;

import com.sellenia.dump.AbstractEntryReaderIterator;
import com.sellenia.dump.EntryIterator;

import java.io.IOException;
import java.util.HashMap;

public class MetaEntryIterator extends EntryIterator<MetaEntry, MetaEntryReader>{

	private HashMap<Integer, MetaEntry> lastValues=new HashMap<Integer,MetaEntry>();
    
    MetaEntryIterator(AbstractEntryReaderIterator<MetaEntry, MetaEntryReader> pReaderIterator) throws IOException {
        super(pReaderIterator);
    }

    
    public MetaEntry next() throws IOException {
        MetaEntry next = super.next();
        updateLastValues(next);
        return next;
    }
    
    /**
     * A later entry overwrites an earlier one, so each type maps to the most recent returned entry
     * that contained it.
     */
    private void updateLastValues(MetaEntry entry) {
    	
        for (MetaEntry.MetaElementCapsule element : entry.getElements()) {
            Integer elementTypeKey = element.type;
            lastValues.put(elementTypeKey, entry);
        }
	}

    
}
