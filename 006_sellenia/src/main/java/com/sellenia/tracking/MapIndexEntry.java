/*
 * Holds a map together with an integer index in two public mutable fields.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Map;

public class MapIndexEntry 
{
    public Map map;
    public int index;
    
    public MapIndexEntry( Map map, int index ) 
    {
        super();
        this.map = map;
        this.index = index;
    }
}
