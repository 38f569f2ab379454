package com.sellenia.commons.recent;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Most recently used list: the first element of the deque is the newest. The size never exceeds
 * the maximum after an add or a new maximum.
 */
public class RecentlyUsedElementsList<T>
{
    public static final int DEFAULT_MAXIMUM_ELEMENT_COUNT = 5;

    private Deque<T> elements = new LinkedList<>();

    private int maximumRememberedElementCount = DEFAULT_MAXIMUM_ELEMENT_COUNT;

    private UpdateSupport updateSupport = new UpdateSupport();

    public RecentlyUsedElementsList()
    {
    }

    /**
     * Returns a list holding the most recently used elements.
     * <p>
     * The element at index 0 in the list has been used most recently.
     *
     * @return A list.
     */
    public List<T> listRecentlyUsedElements()
    {
        // Returns a copy, so callers can change the returned list without touching this one.
        return new ArrayList<>(elements);
    }

    public void add( T element )
    {
        // Removing first (matched by equals) means re-adding an element moves it to the front
        // instead of storing it twice.
        elements.remove( element );
        elements.addFirst( element );
        // Drops from the oldest end. For example, a sixth distinct add with the default maximum of
        // 5 removes the oldest element.
        trimList();
        // Listeners are notified on every add, even when the element was already at the front.
        updateSupport.stateUpdated();
    }

    /**
     * Returns the maximum number of elements that the list holds. When the
     * number of elements exceeds the maximum, the least recently used are
     * removed.
     *
     * @return the maximumElementCount The maximum number of elements.
     */
    public int getMaximumElementCount()
    {
        return maximumRememberedElementCount;
    }

    /**
     * Sets the maximum number of elements that the list shall hold. When the
     * number of elements exceeds the maximum, the least recently used are
     * removed.
     *
     * @param count The maximum count, must be bigger than 0.
     */
    public void setMaximumElementCount( int count )
    {
        // Values below 1 are ignored and the old maximum is kept. Changing the maximum never
        // notifies listeners, even when elements are trimmed.
        if ( count < 1 )
        {
            return;
        }

        maximumRememberedElementCount = count;
        trimList();
    }

    private void trimList()
    {
        while ( elements.size() > maximumRememberedElementCount )
        {
            elements.removeLast();
        }
    }

    public void addUpdateListener( UpdateListener listener )
    {
        updateSupport.addUpdateListener( listener );
    }

}
