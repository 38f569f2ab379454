package com.sellenia.util.collections;

import java.util.LinkedList;

/**
 * A map implementation to store list values for specific key.
 */
public class ExpandingMapOfLinkedList<KEY> extends ExpandingMap<KEY, LinkedList>
{
    /**
     * The factory argument is not used. Every missing key gets a new empty LinkedList.
     */
    public ExpandingMapOfLinkedList(ValueFactory<KEY, LinkedList> factory)
    {
        super(new ValueFactory<KEY, LinkedList>() {
            public LinkedList createValueForKey(KEY key) {
                return new LinkedList();
            }
        });
    }
}
