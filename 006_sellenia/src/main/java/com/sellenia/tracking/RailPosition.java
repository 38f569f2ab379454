package com.sellenia.tracking;

/**
 * A place on a rail of the discrete topology: the rail (segment) and the part index along it.
 */
public class RailPosition {

    public final short segment;
    public final int offset;

    public RailPosition(short segment, int offset) {
        this.segment = segment;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "rail " + segment + " @" + offset;
    }
}
