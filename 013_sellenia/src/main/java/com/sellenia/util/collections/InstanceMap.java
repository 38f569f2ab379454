package com.sellenia.util.collections;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;

/**
   Specialized hash map that requires unique class instances and compares
   keys based on their unique class instances.

   Implemented with java hash map and linked list...
 */
public class InstanceMap
{
    /**
     * A node in a chain of entries whose instances share one identity hash code.
     */
    public static class Entry
    {
        Object instance;
        Object value;
        Entry next;
        
        Entry(Object instance, Object value, Entry next)
        {
            this.instance = instance;
            this.value = value;
            this.next = next;
        }

        public Object getKey()
        {
            return instance;
        }
        
        public Object getValue()
        {
            return value;
        }
    }
    
    /**
     * Walks each chain in the order of the inner map. nextEntry holds the rest of the current
     * chain.
     */
    class EntryIterator implements Iterator
    {
        Iterator iter;
        Entry nextEntry;
        
        public EntryIterator()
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
            Entry entry;
            
            if (nextEntry == null) {
                // A stored chain is never empty, because remove drops a bucket whose last entry
                // goes, so a fresh chain always yields an entry.
                Map.Entry e = (Map.Entry) iter.next();
                nextEntry = (Entry) e.getValue();
            }
            
            if (nextEntry != null) {
                entry = nextEntry;
                nextEntry = nextEntry.next;
            }
            else
                throw new NoSuchElementException("No more entries");
            
            return entry;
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
     * Counts entries across all chains, not the number of hash keys.
     */
    int size = 0;
    
    public InstanceMap()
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
       Puts pair of instance and value to this map.
     */
    public void put(Object instance, Object value)
    {
        // An instance already present keeps its old value. put does not replace it.
        if (containsKey(instance) == true) {
            return;
        }
        
        // Keys by identity hash. Equal but distinct objects get separate entries, and distinct
        // objects with the same identity hash share one chain.
        Integer key = new Integer(System.identityHashCode(instance));
        Entry oldEntry = (Entry) map.get(key);
        Entry newEntry = new Entry(instance, value, null);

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
       Return value for given class instance.
       Returns null if instance not found.
     */
    public Object get(Object instance)
    {
        // Matches by ==, not equals. A stored null value looks the same as a missing instance.
        Integer  key = new Integer(System.identityHashCode(instance));
        Entry entry = (Entry) map.get(key);

        while (entry != null) {
            if (entry.instance == instance) {
                return entry.value;
            }
            else {
                entry = entry.next;
            }
        }
        
        return null;
    }
    
    /**
       Removes instance and value pair from this map.
       
       Returns value of the removed instance.
     */
    public Object remove(Object instance)
    {
        // Returns the removed value, or null when the instance is absent.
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
                return entry.value;
            }
            else {
                prev = entry;
                entry = entry.next;
            }
        }
        
        return null;
    }

    /**
       Returns true if map contains given instance.
     */
    public boolean containsKey(Object instance)
    {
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
     * Checks only whether some instance with the same identity hash is stored. A true result does
     * not prove that this instance is present.
     */
    public boolean containsEntry(Object instance)
    {
        Integer key = new Integer(System.identityHashCode(instance));
        return map.containsKey(key);
    }

    
    /**
       Clears this map from all instance and value pairs.
     */
    public void clear()
    {
        map.clear();
        size = 0;
    }

    /**
       Returns iterator over the InstanceMap.Entry items of this map.
     */
    public Iterator entryIterator()
    {
        return new EntryIterator();
    }
    
    /**
       Prints all object and value pairs to given PrintStream.
       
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
                out.println("\t" + entry.instance + "\t" + entry.value +
                            "\tHASH=" +
                            System.identityHashCode(entry.instance));
                entry = entry.next;
            }
        }
    }
    
    /**
     * Times 100 rounds of 10000 puts. The printed nodes count is the size before each round: 0,
     * 10000, 20000, and so on.
     */
    public static void main(String argv[])
    {
        InstanceMap map = new InstanceMap();
        Double obj;
        long before, after;
        
        Random rand = new Random();
        
        for (int i = 0; i < 100; i++) {
            before = System.currentTimeMillis();
            for (int j = 0; j < 10000; j++) {
                obj = new Double(rand.nextDouble());
                map.put(obj, new Integer(System.identityHashCode(obj)));
            }
            
            after = System.currentTimeMillis();
            
            System.err.println("nodes=" + (i*10000) + " time=" + (after-before));
        }

        
    }
}
