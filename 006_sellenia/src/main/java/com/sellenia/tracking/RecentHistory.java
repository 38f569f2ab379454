package com.sellenia.tracking;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the most recently used items, up to a fixed capacity
 *
 */
public class RecentHistory  implements LocationContext 
{
    
    LinkedList items = new LinkedList();
    
    int capacity;
    
    private double value = Double.NaN;
    
    private boolean flag = false;
    
    /**
     * @param capacity
     */
    public RecentHistory( int capacity ) 
    {
        super();
        this.capacity = capacity;
    }

    /**
     * Moves the item to the front, dropping the oldest one when 
     * the capacity is exceeded
     * @param o
     */
    public void moveToFront( Object o ) 
    {
        // Removing first makes a repeated item move rather than appear twice; matching uses
        // equals. With capacity 3, adding A, B, C and then D leaves D, C, B.
        items.remove( o );
        items.addFirst( o );
        if( items.size() > capacity ) {
            items.removeLast();
        }
    }

    public Iterator iterator() 
    {
        return items.iterator();
    }

    /* 
     * get the result
     */
    @Override
    public double getValue() 
    {
        return value;
    }

    /*
     * set the result 
     */
    public void setValue( double result ) 
    {
        this.value = result;
    }

    public void setFlag( boolean b ) 
    {
        this.flag=b;
    }

    @Override
    public boolean isFlag() 
    {
        return this.flag;
    }



}
