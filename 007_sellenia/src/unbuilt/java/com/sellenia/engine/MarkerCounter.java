package com.sellenia.engine;

import com.sellenia.math.util.Marker;

/**
 * Counts how often a marker was seen for one slot index.
 */
class MarkerCounter
{
    int hits;
    int index;
    Marker marker;
    final TerminalPlanner owner;

    MarkerCounter(TerminalPlanner terminalPlanner, int slot, Marker m)
    {
        owner = terminalPlanner;
        index = slot;
        // Starts at one because creation counts the first occurrence; increment ignores its slot
        // argument.
        hits = 1;
        marker = m;
    }

    void increment(int slot)
    {
        hits++;
    }
}
