/*
 * Holds a map scale as pixels per metre and converts between pixel counts and Length values. The
 * clamp range runs from 0.1 to 1000 pixels per metre; limit applies it and checkLimit reports
 * where a scale falls against it. Instances are immutable.
 */
package com.sellenia.survey.model.map.scale;

import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

public class Scale {

    public static enum Limit {
        ABOVE, BELOW, WITHIN
    }

    public static final double UPPERLIMIT = 1000;
    public static final double LOWERLIMIT = 0.1;
    public static final Scale MAX = new Scale(UPPERLIMIT);
    public static final Scale MIN = new Scale(LOWERLIMIT);

    private final double pixelsPerMeter;

    /**
     * Rejects only negative values; zero is accepted, and NaN passes because NaN < 0 is false,
     * which is why the pixelsPerMeter factory screens NaN first.
     */
    public Scale(double pixelsPerMeter) {
        if (pixelsPerMeter < 0) {
            throw new IllegalArgumentException("pixelsPerMeter < 0");
        }
        this.pixelsPerMeter = pixelsPerMeter;
    }

    public static Scale pixelsPerMeter(double pixelsPerMeter) {
        if (Double.isNaN(pixelsPerMeter)) {
            return NullScale.getInstance();
        }
        return new Scale(pixelsPerMeter);
    }

    public static Scale pixelsPerLength(double pixels, Length length) {
        // Example: 300 pixels over a length of 2 metres gives 150 pixels per metre.
        return new Scale(pixels / length.toMetres());
    }

    /**
     * Example: 2000 becomes 1000, 0.05 becomes 0.1, and 5 returns this same instance.
     */
    public Scale limit() {
        if (pixelsPerMeter > UPPERLIMIT) {
            return new Scale(UPPERLIMIT);
        }
        if (pixelsPerMeter < LOWERLIMIT) {
            return new Scale(LOWERLIMIT);
        }
        return this;
    }

    public Length fromPixelsToMeter(double pixels) {
        // A zero scale would divide to infinity, so any pixel count maps to 0 metres instead.
        if (pixelsPerMeter == 0) {
            return Length.metres(0);
        }
        return Length.metres(pixels / pixelsPerMeter);
    }
    public int fromLengthToPixels(Length length) {
        // Rounds to the nearest pixel: 2.5 m at 3 pixels per metre is 7.5, giving 8.
        return (int)Math.round(length.toMetres() * pixelsPerMeter);
    }

    public double toPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public double toPixelsPerLengthUnit(LengthUnit lengthUnit) {
        return toPixelsPerMeter() * lengthUnit.getUnitInMeters();
    }

    /**
     * Uses the same thresholds as limit but reports the side instead of clamping; a value equal to
     * either limit counts as WITHIN.
     */
    public static Scale.Limit checkLimit(Scale scale){
            if (scale.toPixelsPerMeter() > Scale.UPPERLIMIT) {
                return Scale.Limit.ABOVE;
            }
            if (scale.toPixelsPerMeter() < Scale.LOWERLIMIT) {
                return Scale.Limit.BELOW;
            }
            return Scale.Limit.WITHIN;
    }


    @Override
    public int hashCode() {
        return new Double(pixelsPerMeter).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The class must match exactly, so a subclass instance never equals a plain Scale with the
        // same value.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        Scale that = (Scale) obj;
        return that.pixelsPerMeter == this.pixelsPerMeter;
    }

    @Override
    public String toString() {
        return "Scale<pixelsPerMeter=" + pixelsPerMeter + ">";
    }

    public boolean isDefined() {
        return true;
    }
}
