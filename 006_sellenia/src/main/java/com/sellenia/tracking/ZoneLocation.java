package com.sellenia.tracking;

/**
 * A cell of a zone grid of the discrete topology: the zone and the cell's column and row.
 */
public class ZoneLocation {

    public final short zone;
    public final int column;
    public final int row;

    public ZoneLocation(short zone, int column, int row) {
        this.zone = zone;
        this.column = column;
        this.row = row;
    }

    @Override
    public String toString() {
        return "zone " + zone + " (" + column + "," + row + ")";
    }
}
