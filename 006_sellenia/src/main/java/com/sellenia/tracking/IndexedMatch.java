/*
 * Immutable holder pairing an index and a position with a SpeedDirection connection.
 */
package com.sellenia.tracking;

public class IndexedMatch {
    public final int index;
    public final int position;
    public final SpeedDirection connection;

    public IndexedMatch(int index, int position, SpeedDirection connection) {
        this.index=index;
        this.position=position;
        this.connection=connection;
    }
}
