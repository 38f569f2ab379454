package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;

/**
 * The position of something that is placed nowhere: the origin of the null map. It is unknown and
 * stays where it is when moved.
 */
public final class NullPosition extends Position {

    public static final NullPosition INSTANCE = new NullPosition();

    private NullPosition() {
        super(NullMap.INSTANCE, new Point<Double>(0.0, 0.0));
    }

    @Override
    public boolean isUnknown() {
        return true;
    }

    @Override
    public Position offset(double xOffset, double yOffset) {
        return this;
    }

    @Override
    public Position createPositionOnSameMap(Point<Double> point) {
        return this;
    }

    @Override
    public String toString() {
        return "NullPosition";
    }
}
