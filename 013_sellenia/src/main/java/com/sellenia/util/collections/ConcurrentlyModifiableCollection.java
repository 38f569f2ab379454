/*
 * Keeps a list that callers can add to and remove from while other code, on the same or other
 * threads, is walking it. Each read method brackets its walk with startIterating and
 * stopIterating. While any walk is open, add, remove and clear leave elements untouched and edit a
 * pending copy in newElements. The last stopIterating swaps the copy in and wakes threads waiting
 * to start a walk. The walks themselves read elements outside the lock, which is why elements must
 * not change while iterating is above zero.
 */
package com.sellenia.util.collections;

import java.util.ArrayList;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.Predicate;

public class ConcurrentlyModifiableCollection
{
    private ArrayList<Object> elements = new ArrayList<>(0);
    private ArrayList<Object> newElements = new ArrayList<>(0);
    
    /**
     * Count of open walks across all threads; changed says newElements holds the pending contents.
     */
    private int iterating = 0;
    private boolean changed = false;
    /**
     * Per-thread walk depth, so that a thread already inside a walk can start a nested one.
     */
    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() { return new int[1]; }
    };

    
    public boolean isEmpty()
    {
        return (size() == 0);
    }
    
    /**
     * While changes are pending, reports the pending size rather than the size of the list still
     * being walked.
     */
    public int size()
    {
        int s = 0;
        synchronized (this) {
            if (iterating > 0 && changed)
                s = newElements.size();
            else
                s = elements.size();
        }
        
        return s;
    }
    
    public int add(Object element)
    {
        int s = 0;
        
        synchronized (this) {
            // Example: during a walk over [a,b], add(x) first copies [a,b] into newElements, then
            // appends x and returns 3. The walk still sees [a,b] until the swap.
            if (iterating > 0) {
                // The list is being iterated. Add the element to the new list.
                // Also add all the existing elements from the current active
                // list.
                // From this moment on the new elements are added to the new_elements
                if (changed == false) {
                    newElements.addAll(elements);
                    changed = true;
                }
                newElements.add(element);
                s = newElements.size();
            }
            else {
                elements.add(element);
                s = elements.size();
            }
        }
        
        return s;
    }
    
    public int remove(Object element)
    {
        // Returns the new size, or -1 when the element was absent. Even an absent element triggers
        // the copy and sets changed.
        int s = -1;
        
        synchronized (this) {
            if (iterating > 0) {
                if (changed == false) {
                    newElements.addAll(elements);
                    changed = true;
                }
                if (newElements.remove(element))
                    s = newElements.size();
                    
            }
            else {
                if (elements.remove(element))
                    s = elements.size();
            }
        }

        return s;
    }
    
    public void clear()
    {
        synchronized (this) {
            // No copy is needed here: the pending list is simply emptied and marked changed, so
            // the swap leaves elements empty.
            if (iterating > 0) {
                newElements.clear();
                changed = true;
            }
            else
                elements.clear();
        }
    }
    
    public boolean contains(Object element)
    {
        startIterating();
        
        boolean found = false;
        
        try {
            found = elements.contains(element);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        stopIterating();
        
        return found;
    }
    
    public Object find(Predicate predicate)
    {
        startIterating();
        
        Object found = null;
        
        try {
            Object obj;
            for (int i = 0; i < elements.size(); i++) {
                obj = elements.get(i);
                if (predicate.evaluate(obj)) {
                    found = obj;
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        stopIterating();
        
        return found;
    }
    
    /**
     * Exceptions from the closure are printed and end the loop, but stopIterating is still
     * reached.
     */
    public void forEachElement(Closure closure)
    {
        startIterating();
        try {
            for (int i = 0; i < elements.size(); i++)
                closure.execute(elements.get(i));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        stopIterating();
    }
    
    public Object[] toArray(Object[] arr)
    {
        startIterating();
        try {
            arr = elements.toArray(arr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        stopIterating();
        return arr;
    }
    
    /**
     * Because startIterating raised iterating, the clear() inside takes its pending branch. The
     * stopIterating that follows then swaps in the empty list. Returns null rather than an empty
     * array when nothing was held.
     */
    public Object[] removeAll()
    {
        startIterating();
        
        Object[] arr = null;
        
        try {
            synchronized (this) {
                // Snapshots the pending contents when changes are already waiting; otherwise it
                // takes the live list.
                ArrayList<Object> cur = changed ? newElements : elements;
                arr = cur.isEmpty() ? null : cur.toArray();
                clear();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        stopIterating();
        
        return arr;
    }
    
    private void startIterating()
    {
        synchronized (this) {
            int[] d = depth.get();
            // A new outer walk waits until pending changes are swapped in. A thread with depth
            // above zero skips the wait, since the swap needs its own open walk to end first. wait
            // releases the lock, and the condition is checked again after every wake-up.
            while (changed && d[0] == 0) {
                // The list has been changed and nobody else
                // can iterate.
                // Until the iterating process is finished.
                try {
                    wait();
                }
                catch (Exception stopped) { }
            }
            
            iterating++;
            d[0]++;
        }
    }
    
    private void stopIterating()
    {
        synchronized (this) {
            iterating--;
            depth.get()[0]--;
            // Swaps only when the last walk on any thread ends. The old list is reused as the next
            // pending buffer after being cleared.
            if (iterating == 0 && changed) {
                ArrayList<Object> tmp = elements;
                elements = newElements;
                newElements = tmp;
                newElements.clear();
                changed = false;
                notifyAll();
            }
        }
    }
}
