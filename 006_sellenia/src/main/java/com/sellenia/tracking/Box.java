package com.sellenia.tracking;

/**
 * An axis-aligned rectangle of a floor's geometry: the extent along x and the cross range, which
 * is y for a horizontal box (seen from above) and altitude z for a vertical one (seen from the
 * side).
 */
public class Box {

    private final double extentStart;
    private final double extentEnd;
    private final double crossStart;
    private final double crossEnd;
    private final boolean horizontal;

    public Box(double extentStart, double extentEnd, double crossStart, double crossEnd, boolean horizontal) {
        this.extentStart = Math.min(extentStart, extentEnd);
        this.extentEnd = Math.max(extentStart, extentEnd);
        this.crossStart = Math.min(crossStart, crossEnd);
        this.crossEnd = Math.max(crossStart, crossEnd);
        this.horizontal = horizontal;
    }

    public double getExtentStart() {
        return extentStart;
    }

    public double getExtentEnd() {
        return extentEnd;
    }

    public double getCrossStart() {
        return crossStart;
    }

    public double getCrossEnd() {
        return crossEnd;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * @return the smallest box of the same orientation that holds both boxes
     */
    public Box union(Box other) {
        return new Box(Math.min(extentStart, other.extentStart), Math.max(extentEnd, other.extentEnd),
                Math.min(crossStart, other.crossStart), Math.max(crossEnd, other.crossEnd), horizontal);
    }
}
