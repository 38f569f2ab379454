package com.sellenia.gps;

/**
 * No GPS point yet: it has no coordinates.
 */
public final class NullGpsPoint extends GpsPoint {

    public static final NullGpsPoint INSTANCE = new NullGpsPoint();

    private NullGpsPoint() {
        super(null, null);
    }

    @Override
    public String getDescription() {
        return "-";
    }
}
