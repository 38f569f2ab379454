/*
 * Maps short ids to Transmitters through an array filled once from the data store's segment
 * iterator, each entry stored at its own index.
 */
package com.sellenia.tracking;

import java.util.Iterator;

// Written from its caller (SlotContext); the zone counterpart of ModelTable.

public class ZoneTable
{
    private Transmitter[] entries;

    public ZoneTable(PositioningDataStore source)
    {
        entries = new Transmitter[source.getMapCount()];
        for(Iterator iter = source.iterateSegments(); iter.hasNext();)
        {
            Transmitter entry = (Transmitter)iter.next();
            // An index at or above getMapCount throws, a repeated index keeps the later entry, and
            // unclaimed slots stay null.
            entries[entry.getIndex()] = entry;
        }
    }

    public Transmitter getTransmitter(short id)
    {
        // A negative id or one past the array throws ArrayIndexOutOfBoundsException.
        return entries[id];
    }
}
