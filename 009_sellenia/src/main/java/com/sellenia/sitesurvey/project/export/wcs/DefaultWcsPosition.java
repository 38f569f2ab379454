/*
 * Immutable holder of three coordinates set once in the constructor; the getters return them
 * exactly as given, with no unit or conversion applied.
 */
package com.sellenia.sitesurvey.project.export.wcs;

/**
 * A fixed x, y, z position in the WCS export.
 */
public class DefaultWcsPosition implements WcsPosition {

    private final double x;
    private final double y;
    private final double z;

    public DefaultWcsPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public double getX() {
        return this.x;
    }

    @Override
    public double getY() {
        return this.y;
    }

    @Override
    public double getZ() {
        return this.z;
    }
}
