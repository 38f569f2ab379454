/*
 * Holds one collection element while it is read or written, using a sentinel to tell an unset item
 * from a null one. As a pending action it adds its item to the collection once, then drops the
 * reference so a later perform does nothing.
 */
package com.sellenia.io.attribute;

import com.sellenia.io.Action;
import com.sellenia.io.IOFlags;

import java.util.Collection;

public class CollectionEntry
    implements Action
{
    static final Object MISSING = new Object();
        
    Object item = MISSING;
    Collection collection;

    CollectionEntry(Collection collection) {
        this.collection = collection;
        item = MISSING;
    }
        
    public void perform() {
        if (! isOK()) {
            if (! IOFlags.recoveryMode) {
                new Exception("CollectionEntry not ready!").printStackTrace(System.err);
            } else {
                collection = null;
            }
        } else if (collection != null) {
            collection.add(item);
            collection = null;
        }
    }

    public boolean isOK() {
        return item != MISSING;
    }
}
