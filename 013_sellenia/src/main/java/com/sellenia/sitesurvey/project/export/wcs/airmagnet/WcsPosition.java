/*
 * Immutable value of three lengths, with equality over all three axes, so positions can be
 * compared and used as hash keys.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.wifi.physics.Length;

/**
 * An access point's position in the AirMagnet export, as lengths.
 */
public class WcsPosition {

    private final Length x;
    private final Length y;
    private final Length z;

    public WcsPosition(Length x, Length y, Length z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Length getX() {
        return this.x;
    }

    public Length getY() {
        return this.y;
    }

    public Length getZ() {
        return this.z;
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes: equal positions get equal hashes, but swapped coordinates such
        // as (1,2,3) and (2,1,3) produce the same hash.
        return this.x.hashCode() ^ this.y.hashCode() ^ this.z.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match keeps equals symmetric when subclasses exist.
        if (obj.getClass() != getClass()) {
            return false;
        }
        WcsPosition other = (WcsPosition) obj;
        return other.x.equals(this.x) && other.y.equals(this.y) && other.z.equals(this.z);
    }
}
