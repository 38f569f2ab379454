package com.sellenia.engine;

import com.sellenia.math.util.Marker;

/**
 * Keeps one marker per spot on a floor, each sized for setSize ids, so each spot can record a set
 * of ids by marking them.
 */
class MarkerGrid
{
    final long id;
    final Marker[] markers;
    final TerminalPlanner owner;

    MarkerGrid(
            TerminalPlanner terminalPlanner, long floorID, int totalSpotCount, int setSize)
    {
        owner = terminalPlanner;
        id = floorID;
        markers = new Marker[totalSpotCount];
        for (int i = 0; i < markers.length; i++)
        {
            markers[i] = new Marker(setSize);
        }
    }

    void setMark2(int spotID, int tpID)
    {
        // A spotID outside 0 to totalSpotCount - 1 throws ArrayIndexOutOfBoundsException.
        markers[spotID].setMark(tpID);
    }

    Marker getMarker(int slot)
    {
        return markers[slot];
    }
}
