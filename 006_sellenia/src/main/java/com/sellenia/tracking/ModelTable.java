/*
 * Indexes a store's nodes by rail type in an array sized by the store's segment count, so getById
 * is a direct lookup; a later node with a repeated type replaces the earlier one.
 */
package com.sellenia.tracking;

import java.util.Iterator;

public class ModelTable
{
    private RailView[] entries;

    public ModelTable(PositioningDataStore source)
    {
        entries = new RailView[source.getSegmentCount()];
        for(Iterator iter = source.iterateNodes(); iter.hasNext();)
        {
            RailView entry = (RailView)iter.next();
            entries[entry.getRailType()] = entry;
        }
    }

    public RailView getById(short id)
    {
        return entries[id];
    }
}
