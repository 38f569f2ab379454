package com.sellenia.util.collections;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
   Specialized hash set that requires unique class instances and compares
   keys based on their unique class instances.

   Implemented with java hash map and linked list...
 */
public class InstanceSet
{
    /**
     * A node in a chain of instances that share one identity hash code.
     */
    public static class Entry
    {
        Object instance;
        Entry next;
        
        Entry(Object instance, Entry next)
        {
            this.instance = instance;
            this.next = next;
        }

        public Object getInstance()
        {
            return instance;
        }
    }

    /**
     * Returns the instances themselves, not Entry nodes, walking each chain in the order of the
     * inner map.
     */
    class InstanceIterator implements Iterator
    {
        Iterator iter;
        Entry nextEntry;
        
        public InstanceIterator()
        {
            iter = map.entrySet().iterator();
            nextEntry = null;
        }

        public boolean hasNext()
        {
            return nextEntry != null || iter.hasNext();
        }

        public Object next() throws NoSuchElementException
        {
            Object obj;
            
            if (nextEntry == null) {
                // A stored chain is never empty, because remove drops a bucket whose last instance
                // goes.
                Map.Entry e = (Map.Entry) iter.next();
                nextEntry = (Entry) e.getValue();
            }
            
            if (nextEntry != null) {
                obj = nextEntry.getInstance();
                nextEntry = nextEntry.next;
            }
            else
                throw new NoSuchElementException("No more entries");
            
            return obj;
        }

        public void remove() throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException("Cannot remove with EntryIterator");
        }
    }
    
    /**
       Maps hash code (Integer) to linked list items Entry.
       
       Hash code is calculated from System.identityHashCode().
       Key: Integer
       Value: Entry
     */
    HashMap map = new HashMap();
    
    /**
     * Counts instances across all chains, not the number of hash keys.
     */
    int size = 0;
    
    public InstanceSet()
    {
    }

    public int size()
    {
        return size;
    }

    public boolean isEmpty()
    {
        return size == 0;
    }
    
    /**
       Adds instance to this set.
     */
    public void add(Object instance)
    {
        // Adding an instance that is already present does nothing, so size is not counted twice.
        if (contains(instance) == true) {
            return;
        }
        
        // Keys by identity hash. Equal but distinct objects are separate members, and objects with
        // the same identity hash share one chain.
        Integer key = new Integer(System.identityHashCode(instance));
        Entry oldEntry = (Entry) map.get(key);
        Entry newEntry = new Entry(instance, null);

        // The new entry goes second in the chain, so the bucket head stays the same and the inner
        // map needs no update.
        if (oldEntry != null) {
            newEntry.next = oldEntry.next;
            oldEntry.next = newEntry;
        }
        else {
            map.put(key, newEntry);
        }

        size++;
    }

    /**
       Removes instance from this set.
       
       Returns true if the instance was found.
     */
    public boolean remove(Object instance)
    {
        // When the head is removed, the next entry becomes the bucket value, or the bucket is
        // dropped. No empty chain is kept.
        Integer key = new Integer(System.identityHashCode(instance));
        Entry prev = null;
        Entry entry = (Entry) map.get(key);

        while (entry != null) {
            if (entry.instance == instance) {
                if (prev != null) {
                    // Found the instance. Relink list
                    prev.next = entry.next;
                }
                else {
                    // No prev instance. Is also no next instance
                    if (entry.next != null) {
                        // Node after this Entry
                        map.put(key, entry.next);
                    }
                    else {
                        // This was only one in the group of hash code. 
                        map.remove(key);
                    }
                } 
                
                size--;
                return true;
            }
            else {
                prev = entry;
                entry = entry.next;
            }
        }
        
        return false;
    }

    /**
       Returns true if set contains given instance.
     */
    public boolean contains(Object instance)
    {
        // Matches by ==, not equals.
        Integer key = new Integer(System.identityHashCode(instance));
        Entry entry = (Entry) map.get(key);

        while (entry != null) {
            if (entry.instance == instance) {
                return true;
            }
            else {
                entry = entry.next;
            }
        }

        return false;
    }
    
    /**
       Clears this set from all instances.
     */
    public void clear()
    {
        map.clear();
        size = 0;
    }

    public Iterator iterator()
    {
        return new InstanceIterator();
    }
    
    /**
       Prints all instances to given PrintStream.
       
       Outputs identityHashCode of the instances.
     */
    public void print(PrintStream out)
    {
        Iterator iter = map.entrySet().iterator();
        Map.Entry e;
        Entry entry;
        
        while (iter.hasNext()) {
            e = (Map.Entry) iter.next();
            
            out.println("KEY=" + e.getKey());
            
            entry = (Entry) e.getValue();
            
            while (entry != null) {
                out.println("\t" + entry.instance +
                            "\tHASH=" +
                            System.identityHashCode(entry.instance));
                entry = entry.next;
            }
        }
    }
}
