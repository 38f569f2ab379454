package com.sellenia.visualization;

/**
 * How far, in metres, measured values are spread to fill the map; the visualization works in
 * slots of that size.
 */
public final class FillDistanceSetting {

    public static final FillDistanceSetting DEFAULT = valueOf(5.0);

    private final double fillDistanceM;

    public static FillDistanceSetting valueOf(double fillDistanceM) {
        return new FillDistanceSetting(fillDistanceM);
    }

    private FillDistanceSetting(double fillDistanceM) {
        this.fillDistanceM = fillDistanceM;
    }

    public double getFillDistanceM() {
        return fillDistanceM;
    }

    public double getSlotSize() {
        return fillDistanceM;
    }

    /**
     * Area of one slot, square metres.
     */
    public double getSlotArea() {
        return fillDistanceM * fillDistanceM;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FillDistanceSetting && Double.compare(((FillDistanceSetting) obj).fillDistanceM, fillDistanceM) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(fillDistanceM);
    }

    @Override
    public String toString() {
        return fillDistanceM + " m";
    }
}
